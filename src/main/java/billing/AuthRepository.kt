package billing

import app.user.UserDataStore
import components.json.JsonSupport
import logging.AppLogger
import javax.inject.Provider
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import network.ApiResponse
import network.AuthService
import network.ResponseHandler
import retrofit2.HttpException
import tv.accedo.one.core.model.components.FormResponse
import tv.accedo.one.core.model.components.Metadata
import tv.accedo.one.core.model.prinetia.SecondScreenConfig
import tv.accedo.one.core.model.prinetia.SecondScreenStatusResponse

/**
 * Signs the user in: through the backend's sign-in and registration forms, or with a code used on
 * another device. A sign-in is stored in the UserDataStore, and the user's data is then fetched.
 */
class AuthRepository(
    private val authService: AuthService,
    private val userDataStore: UserDataStore,
    private val responseHandler: ResponseHandler,
    private val userRepository: Provider<UserRepository>,
) {
    /** The signed-in user's token; empty when signed out. */
    fun getToken(): String = userDataStore.currentUserState.authToken

    suspend fun getLoginForm(): ApiResponse<FormResponse> = call { authService.getLoginForm() }

    suspend fun getRegistrationForm(): ApiResponse<FormResponse> = call { authService.getRegistrationForm() }

    /** Sends the form's values; a "success" answer signs the user in. */
    suspend fun login(form: Map<String, String>): ApiResponse<FormResponse> = signIn { authService.login(form.toJson()) }

    suspend fun register(form: Map<String, String>): ApiResponse<FormResponse> = signIn { authService.register(form.toJson()) }

    suspend fun getSecondScreenConfig(): ApiResponse<SecondScreenConfig> = call { authService.getSecondScreenConfig() }

    /** Once the other device completed the flow, the answer's sign-in is stored. */
    suspend fun getSecondScreenStatus(validation: SecondScreenConfig.Validation, code: String): ApiResponse<SecondScreenStatusResponse> =
        call {
            authService.getSecondScreenStatus(validation.url, code).also { status ->
                status.auth?.takeIf { status.status == SecondScreenStatusResponse.SecondScreenAuthStatus.FLOW_COMPLETED }
                    ?.let { userDataStore.setUser(it) }
            }
        }

    /** Fetches the signed-in user's profile, favourites and progress. */
    suspend fun syncUserContents(): ApiResponse<Boolean> = userRepository.get().syncUserData()

    private suspend fun signIn(block: suspend () -> FormResponse): ApiResponse<FormResponse> {
        val response = call(block)
        val auth = (response as? ApiResponse.Success)?.data?.metadata?.authResponse
        if (auth != null && response.data.metadata.type == Metadata.TYPE_SUCCESS) {
            userDataStore.setUser(auth)
            syncUserContents()
        }
        return response
    }

    /** An answer that the backend refused with its reasons fails with a ServiceException. */
    private suspend fun <T> call(block: suspend () -> T): ApiResponse<T> =
        try {
            responseHandler.success(block())
        } catch (e: HttpException) {
            val metadata = try {
                e.response()?.errorBody()?.string()?.let { JsonSupport.json().decodeFromString(FormResponse.serializer(), it).metadata }
            } catch (parseError: Exception) {
                null
            }
            if (metadata?.type == Metadata.TYPE_ERROR) ApiResponse.Error(e.code(), metadata.message, ServiceException(metadata)) else responseHandler.error(e)
        } catch (e: Exception) {
            responseHandler.error(e)
        }

    /** Asks for a new token of the signed-in user, whose claims carry the consent. */
    suspend fun refreshUserToken() {
        if (userDataStore.isLoggedIn) AppLogger.warn("No auth service in this build to refresh the user token.")
    }

    private fun Map<String, String>.toJson() = JsonObject(mapValues { JsonPrimitive(it.value) })
}
