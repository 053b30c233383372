/*
 * Runs a second-screen login: it fetches a config holding an entry code, publishes it through
 * LiveData, then polls the status endpoint until the flow completes, is canceled, fails, or the
 * code expires. startSecondScreenFlow stores the fetched config in secondScreenConfig, which
 * startSecondScreenPolling reads. Polling restarts the flow on expiry or cancelation, and each
 * restart spends one of retriesLeft. When retries run out the state becomes ExpiredCode, and
 * resetAndStartFlow refills the counter. Both coroutines run in viewModelScope and write state on
 * its main dispatcher.
 */
package tv.accedo.one.app.authentication.pages.prinetia

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Provider
import app.user.UserDataStore
import billing.AuthRepository
import network.ApiResponse
import tv.accedo.one.core.model.prinetia.CodeEntry
import tv.accedo.one.core.model.prinetia.SecondScreenConfig
import tv.accedo.one.core.model.prinetia.SecondScreenStatusResponse.SecondScreenAuthStatus
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrineTiaViewModel(
    private val authRepository: AuthRepository,
    private val userDataStore: UserDataStore,
    private val networkTimeProvider: Provider<Long>,
) : ViewModel() {
    /**
     * States the UI observes; Loading is the initial value and is set again before each config
     * fetch and before syncing user contents.
     */
    sealed class ViewState {
        object Loading : ViewState()

        data class EntryCodeArrived(val data: SecondScreenConfig) : ViewState()

        object LoggedIn : ViewState()

        object ExpiredCode : ViewState()

        data class Error(val error: ApiResponse.Error<*>? = null) : ViewState()
    }

    /**
     * Last successfully fetched config; polling has nothing to work on until it is set.
     */
    private var secondScreenConfig: SecondScreenConfig? = null
    /**
     * Kept so that starting a new poll cancels the old loop, and so cancelPolling can stop it.
     */
    private var pollingJob: Job? = null

    private val state = MutableLiveData<ViewState>(ViewState.Loading)
    val stateLiveData: LiveData<ViewState> = state

    /**
     * With MAX_ACTIVATION_CODE_ATTEMPT at 5, flow starts one to five each fetch a config; the
     * sixth start without a reset finds 0 and sets ExpiredCode.
     */
    private var retriesLeft = MAX_ACTIVATION_CODE_ATTEMPT

    /**
     * Must stay below the state and retriesLeft declarations, because the launched coroutine may
     * read them before construction finishes.
     */
    init {
        startSecondScreenFlow()
    }

    fun isUserDataAvailable(): Boolean {
        return userDataStore.currentUserState.preferencesPrompt
    }

    /**
     * A code counts as expired at its exact expiry instant: expiresAtTimestamp 1000 with now 1000
     * returns false.
     */
    fun isCodeStillValid(entry: CodeEntry): Boolean {
        val now = networkTimeProvider.get()
        return entry.expiresAtTimestamp > now
    }

    /**
     * Refills the retry budget so a flow that ended in ExpiredCode can run again.
     */
    fun resetAndStartFlow() {
        this.retriesLeft = MAX_ACTIVATION_CODE_ATTEMPT
        startSecondScreenFlow()
    }

    /**
     * A failed fetch sets Error and stops there; it neither polls nor retries on its own.
     */
    fun startSecondScreenFlow(): Job =
        viewModelScope.launch {
            if (retriesLeft <= 0) {
                AppLogger.info("No more auto-retry attempt. Set status to expired code.")
                // All retries are used. Stop and set status to ExpiredCode
                state.value = ViewState.ExpiredCode
                return@launch
            }

            // Spent before the fetch, so failed fetches use up a retry too.
            --retriesLeft

            // Reset ui to start loading state.
            state.value = ViewState.Loading

            // Fetch the second screen config.
            val result =
                withContext(Dispatchers.IO) {
                    authRepository.getSecondScreenConfig()
                }
            if (result is ApiResponse.Success) {
                secondScreenConfig = result.data
                state.value = ViewState.EntryCodeArrived(result.data)
                startSecondScreenPolling()
            } else if (result is ApiResponse.Error) {
                state.value = ViewState.Error(result)
            }
        }

    fun startSecondScreenPolling() {
        // Returns quietly when no config has been fetched, since there is no code to poll for.
        val config = secondScreenConfig ?: return
        val codeEntry = config.codeEntry
        val validation = config.validation
        AppLogger.info("Start second screen polling, configured to every ${validation.pollingIntervalSeconds}s, code = ${codeEntry.code}, expire at = ${codeEntry.expiresAt}.")

        // Only one poll loop runs at a time.
        pollingJob?.cancel()
        pollingJob =
            viewModelScope.launch {
                while (isActive) {
                    // Check for the expired code and request a new one:
                    if (!isCodeStillValid(codeEntry)) {
                        AppLogger.info("Expired code: ${codeEntry.code}. Get a new code.")
                        // This cancels the current coroutine itself; startSecondScreenFlow still
                        // works afterwards because it launches a separate job in viewModelScope.
                        cancelPolling()
                        startSecondScreenFlow()
                        return@launch
                    }

                    AppLogger.info("Code ${codeEntry.code} is still valid. Checking flow status.")

                    // Check the flow status.
                    val flowStatusResult =
                        withContext(Dispatchers.IO) {
                            authRepository.getSecondScreenStatus(validation, codeEntry.code)
                        }

                    if (flowStatusResult is ApiResponse.Success) {
                        when (flowStatusResult.data.status) {
                            SecondScreenAuthStatus.FLOW_COMPLETED -> {
                                AppLogger.info("Second screen flow completed. Synchronize user contents: profile, watchlist, purchases, etc...")
                                // Loading state while getting user contents.
                                state.value = ViewState.Loading

                                val syncResult = authRepository.syncUserContents()
                                // Both outcomes end polling, and a sync error is reported without
                                // starting a new flow.
                                when (syncResult) {
                                    is ApiResponse.Success -> {
                                        AppLogger.info("Second screen login successfully finished.")
                                        cancelPolling()
                                        state.value = ViewState.LoggedIn
                                    }

                                    is ApiResponse.Error -> {
                                        AppLogger.warn("Failure when synchronize user contents during second screen login.")
                                        cancelPolling()
                                        state.value = ViewState.Error(syncResult)
                                    }
                                }

                                return@launch
                            }

                            // Falls through to the delay below and polls again.
                            SecondScreenAuthStatus.PENDING_SECOND_SCREEN_ACTION -> {
                                AppLogger.info("Pending second screen authentication. Wait and let's check it again.")
                            }

                            // Canceled and expired codes both fetch a fresh code, each spending
                            // one retry.
                            SecondScreenAuthStatus.CANCELED -> {
                                AppLogger.info("Canceled second screen authentication.")
                                cancelPolling()
                                startSecondScreenFlow()
                                return@launch
                            }

                            SecondScreenAuthStatus.EXPIRED -> {
                                AppLogger.warn("Entry code expired.")
                                cancelPolling()
                                startSecondScreenFlow()
                                return@launch
                            }
                        }
                    } else if (flowStatusResult is ApiResponse.Error) {
                        AppLogger.warn("Unexpected error when getting second screen result.")
                        cancelPolling()
                        state.value = ViewState.Error(flowStatusResult)
                        return@launch
                    }

                    // Delay for the next call
                    delay(validation.pollingIntervalSeconds.coerceAtLeast(3) * 1000L)
                }
            }
    }

    /**
     * Does nothing when no poll is running; clearing the field keeps a later cancel from touching
     * a finished job.
     */
    fun cancelPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    companion object {
        /**
         * Number of config fetches allowed before the flow ends in ExpiredCode.
         */
        private const val MAX_ACTIVATION_CODE_ATTEMPT = 5
    }
}
