/*
 * Runs one restore as a small state machine. restore sets RESTORING at once, then in
 * viewModelScope reads the store's purchases through the billing plugin and sends them to the
 * backend.
 */
package tv.accedo.one.app.iap.restore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.BillingRepository
import kotlinx.coroutines.launch
import logging.AppLogger
import network.ApiResponse

/** Restores the user's store purchases: the backend validates them again and grants what they bought. */
class RestorePurchaseViewModel(private val billingRepository: BillingRepository) : ViewModel() {

    enum class State { RESTORING, RESTORED, NOTHING_TO_RESTORE, FAILED }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    fun restore() {
        // Set synchronously, so an observer sees RESTORING before the coroutine starts.
        mutableState.value = State.RESTORING
        viewModelScope.launch {
            val purchases = try {
                billingRepository.getPlugin()?.queryPurchases()
            } catch (e: Exception) {
                AppLogger.error(e, "The store's purchases could not be read.")
                null
            }
            // No plugin or a failed read gives null and so FAILED. An empty list skips the backend
            // and gives NOTHING_TO_RESTORE. Otherwise only a Success from restorePurchases gives
            // RESTORED.
            mutableState.value = when {
                purchases == null -> State.FAILED
                purchases.isEmpty() -> State.NOTHING_TO_RESTORE
                billingRepository.restorePurchases(purchases) is ApiResponse.Success -> State.RESTORED
                else -> State.FAILED
            }
        }
    }
}
