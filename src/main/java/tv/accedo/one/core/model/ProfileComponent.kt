package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

/** The signed-in user's profile as the backend gives it, with what the user may watch. */
@Serializable
data class ProfileComponent(
    val userId: String = "",
    val profile: Profile = Profile(),
    val entitlements: Entitlements = Entitlements(),
)
