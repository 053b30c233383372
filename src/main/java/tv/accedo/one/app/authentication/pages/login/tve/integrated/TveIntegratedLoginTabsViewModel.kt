/*
 * Tracks whether the login for the "tve" account has completed, and writes Success or Error into
 * the inherited baseMutableState. checkAuthentication makes one check, while startPolling repeats
 * the check until it succeeds, fails or ten minutes pass. Both share the inherited job, so
 * starting either one cancels whichever call was running. Repository calls run on Dispatchers.IO
 * and state is written back from viewModelScope.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import androidx.lifecycle.viewModelScope
import app.user.UserDataStore
import billing.AuthTveRepository
import billing.ConfigRepository
import network.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tv.accedo.one.core.model.tve.MetaSuccess
import kotlin.math.max

class TveIntegratedLoginTabsViewModel(
    authTveRepository: AuthTveRepository,
    configRepository: ConfigRepository,
    userDataStore: UserDataStore,
) : TveIntegratedLoginViewModel(authTveRepository, userDataStore) {
    /**
     * Null when the config has no enabled account with key "tve"; startPolling then reports an
     * error without calling the repository.
     */
    private val tveAccount =
        configRepository.s3ConfigOrDefault
            .features.accounts.find { it.enabled && it.key == "tve" }

    fun checkAuthentication() {
        job?.cancel()
        job =
            viewModelScope.launch {
                val response =
                    withContext(Dispatchers.IO) {
                        authTveRepository.checkAuthentication()
                    }

                when (response) {
                    is ApiResponse.Success -> {
                        // A successful response counts as authenticated only when its _meta is
                        // MetaSuccess; otherwise the cast to ApiResponse.Error yields null, so
                        // State.Error carries no response.
                        when (response.data._meta) {
                            is MetaSuccess -> baseMutableState.value = State.Success
                            else -> baseMutableState.value = State.Error(response as? ApiResponse.Error)
                        }
                    }

                    else -> baseMutableState.value = State.Error(response as? ApiResponse.Error)
                }
            }
    }

    fun startPolling() {
        job?.cancel()
        job =
            viewModelScope.launch {
                // The find above already required enabled, so in practice only a null account
                // fails this check.
                if (tveAccount == null || tveAccount.enabled.not()) {
                    baseMutableState.value = State.Error()
                    return@launch
                }
                // After 600_000 ms the block is cancelled and returns null, leaving the state as
                // it was.
                withTimeoutOrNull(TEN_MINUTE) {
                    if (!isActive) return@withTimeoutOrNull
                    var next = true
                    var response =
                        withContext(Dispatchers.IO) {
                            authTveRepository.checkAuthentication()
                        }
                    // MetaSuccess ends polling with Success and ApiResponse.Error ends it with
                    // Error; any other response keeps polling.
                    do {
                        when (response) {
                            is ApiResponse.Success -> {
                                when (response.data._meta) {
                                    is MetaSuccess -> {
                                        baseMutableState.value = State.Success
                                        next = false
                                    }

                                    // Keep polling until the account is authenticated
                                    else -> {}
                                }
                            }

                            is ApiResponse.Error -> {
                                baseMutableState.value = State.Error(response)
                                next = false
                            }

                            else -> {}
                        }
                        if (next) {
                            // The wait is never under 15 seconds: pollingSeconds 5 gives 15000 ms,
                            // and 30 gives 30000 ms.
                            delay(max(tveAccount.properties.pollingSeconds, 15) * 1000L)
                        }
                        // Exits before another request once a final result is set or the coroutine
                        // was cancelled.
                        if (!isActive || !next) return@withTimeoutOrNull
                        response =
                            withContext(Dispatchers.IO) { authTveRepository.checkAuthentication() }
                    } while (next)
                }
            }
    }

    companion object {
        private const val TEN_MINUTE = 600_000L
    }
}
