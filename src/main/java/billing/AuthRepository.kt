package billing

import app.user.UserDataStore
import logging.AppLogger

/**
 * The user's authentication with the backend. Only the part that consent needs is here (the
 * sign-in work brings the rest): the signed-in user's token carries their consent, so a consent
 * change refreshes it; without a signed-in user there is none to refresh.
 */
open class AuthRepository(private val userDataStore: UserDataStore) {
    open suspend fun refreshUserToken() {
        if (userDataStore.userStateFlow.value.refreshToken.isEmpty()) {
            AppLogger.info("No signed-in user: no token to refresh.")
        }
    }
}
