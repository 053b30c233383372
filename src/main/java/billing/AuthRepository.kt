package billing

import app.user.UserDataStore
import logging.AppLogger

/**
 * The user's tokens. Only what the consent plugin factory calls is here so far; the sign-in job,
 * with the auth service that issues tokens, fills in the rest.
 */
class AuthRepository(private val userDataStore: UserDataStore) {

    /** Asks for a new token of the signed-in user, whose claims carry the consent. */
    suspend fun refreshUserToken() {
        if (userDataStore.isLoggedIn) AppLogger.warn("No auth service in this build to refresh the user token.")
    }
}
