package app.user

import tv.accedo.one.core.model.Entitlements

/** The signed-in user as UserDataStore last read it; expiration in milliseconds since the epoch. */
data class UserState(
    val userId: String = "",
    val email: String = "",
    val authToken: String = "",
    val refreshToken: String = "",
    val expiration: Long = 0,
    val favoriteItemIds: List<String> = emptyList(),
    val entitlements: Entitlements = Entitlements(),
    val preferencesPrompt: Boolean = false,
)
