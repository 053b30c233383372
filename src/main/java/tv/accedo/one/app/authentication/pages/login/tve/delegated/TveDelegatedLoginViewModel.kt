/*
 * Drives a TV-provider login done on a second device by polling an auth repository and publishing
 * each stage as LiveData. startSecondScreenPolling launches one coroutine that calls fetchAuth
 * over and over, first with no code and then with the authorization code from the last
 * second-screen reply, until a success reply, an early error, a timeout or cancellation.
 * stopSecondScreenPolling cancels that coroutine and leaves the last state in place.
 */
package tv.accedo.one.app.authentication.pages.login.tve.delegated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.user.UserDataStore
import billing.AuthTveRepository
import billing.ConfigRepository
import network.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import tv.accedo.one.core.model.tve.MetaSecondScreen
import tv.accedo.one.core.model.tve.MetaSuccess

class TveDelegatedLoginViewModel(
    configRepository: ConfigRepository,
    private val authTveRepository: AuthTveRepository,
    private val userDataStore: UserDataStore,
) : ViewModel() {
    /**
     * The first enabled account with key "tve"; when none exists, polling reports Error at once
     * and never calls the repository.
     */
    private val account = configRepository.s3ConfigOrDefault.features.accounts.firstOrNull { it.enabled && it.key == "tve" }

    /**
     * At most one polling coroutine is kept; a new start cancels the old one first.
     */
    private var pollingJob: Job? = null

    private val mutableState = MutableLiveData<LoginState>(LoginState.Loading)
    val state: LiveData<LoginState>
        get() = mutableState

    sealed class LoginState {
        object Loading : LoginState()
        object Success : LoginState()
        data class PrineTia(val secondScreen: MetaSecondScreen.SecondScreen) : LoginState()
        /**
         * A null error means either no usable account or the timeout ran out.
         */
        data class Error(val error: ApiResponse.Error<*>? = null) : LoginState()
    }

    fun isLoggedIn() = userDataStore.isLoggedIn

    fun startSecondScreenPolling() {
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            if (account == null || account.enabled == false) {
                mutableState.value = LoginState.Error()
                return@launch
            }
            mutableState.value = LoginState.Loading
            // Give up polling after 10 minutes and report an error
            try {
                @Suppress("MagicNumber")
                withTimeout(10 * 60 * 1000L) {
                    var authorizationCode: String? = null
                    var shouldPoll = true
                    // An early stop turns off only shouldPoll, so the loop ends after the current
                    // reply with no extra delay.
                    while (isActive && shouldPoll) {
                        val response = withContext(Dispatchers.IO) {
                            authTveRepository.fetchAuth(authorizationCode = authorizationCode)
                        }
                        when (response) {
                            is ApiResponse.Success -> {
                                val meta = response.data._meta
                                if (meta is MetaSecondScreen) {
                                    authorizationCode = meta.secondScreen.authorizationCode
                                    mutableState.value = LoginState.PrineTia(meta.secondScreen)
                                } else if (meta is MetaSuccess) {
                                    shouldPoll = false
                                    mutableState.value = LoginState.Success
                                }
                            }
                            is ApiResponse.Error -> if (authorizationCode == null) {
                                shouldPoll = false
                                mutableState.value = LoginState.Error(response)
                            }
                        }

                        if (shouldPoll) {
                            // Waits at least 15 seconds: pollingSeconds 5 gives 15 s, 30 gives 30
                            // s.
                            val waitSeconds = maxOf(account.properties.pollingSeconds, 15)
                            delay(waitSeconds * 1000L)
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                mutableState.value = LoginState.Error()
            }
        }
    }

    fun stopSecondScreenPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    companion object
}
