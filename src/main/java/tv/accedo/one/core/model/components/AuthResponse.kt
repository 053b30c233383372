package tv.accedo.one.core.model.components

import kotlinx.serialization.Serializable

/**
 * A sign-in's result: the signed-in principal (and pay-TV provider), the tokens and their
 * expiration (ISO date), and whether to ask for the user's preferences.
 */
@Serializable
data class AuthResponse(
    val principal: Principal = Principal(),
    val token: String = "",
    val refreshToken: String = "",
    val expiration: String = "",
    val preferences: Preferences = Preferences(),
) {
    @Serializable
    data class Principal(val userId: String = "", val mvpd: Mvpd? = null)

    @Serializable
    data class Mvpd(val id: String = "", val name: String = "", val logoUrl: String = "")

    @Serializable
    data class Preferences(val prompt: Boolean = false)
}
