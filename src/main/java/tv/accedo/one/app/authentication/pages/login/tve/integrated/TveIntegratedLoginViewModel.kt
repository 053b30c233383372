package tv.accedo.one.app.authentication.pages.login.tve.integrated

import androidx.lifecycle.ViewModel
import app.user.UserDataStore
import billing.AuthTveRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import network.ApiResponse

/** Pay-TV provider sign-in on the device itself: whether the user's session signed in with a provider. */
open class TveIntegratedLoginViewModel(
    protected val authTveRepository: AuthTveRepository,
    protected val userDataStore: UserDataStore,
) : ViewModel() {
    sealed class State {
        object Loading : State()
        object Success : State()
        data class Error(val error: ApiResponse.Error<*>? = null) : State()
    }

    /** The running check or poll. */
    protected var job: Job? = null

    protected val baseMutableState = MutableStateFlow<State>(State.Loading)
    val baseState: StateFlow<State> = baseMutableState
}
