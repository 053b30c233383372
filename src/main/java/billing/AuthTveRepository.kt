package billing

import app.user.UserDataStore
import network.ApiResponse
import network.AuthService
import network.ResponseHandler
import tv.accedo.one.core.model.tve.MetaSuccess
import tv.accedo.one.core.model.tve.TveResponse

/** Pay-TV provider sign-in: a successful step's sign-in is stored in the UserDataStore. */
class AuthTveRepository(
    private val authService: AuthService,
    private val userDataStore: UserDataStore,
    private val responseHandler: ResponseHandler,
) {
    /** Without a code the backend issues one to enter on the provider's portal; with it, tells whether it was. */
    suspend fun fetchAuth(authorizationCode: String?): ApiResponse<TveResponse> = store { authService.fetchTveAuth(authorizationCode) }

    /** Whether the user's session signed in with a provider. */
    suspend fun checkAuthentication(): ApiResponse<TveResponse> =
        store { authService.checkTveAuth("Bearer ${userDataStore.currentUserState.authToken}") }

    private suspend fun store(block: suspend () -> TveResponse): ApiResponse<TveResponse> =
        try {
            val response = block()
            if (response._meta is MetaSuccess) response.auth?.let { userDataStore.setUser(it) }
            responseHandler.success(response)
        } catch (e: Exception) {
            responseHandler.error(e)
        }
}
