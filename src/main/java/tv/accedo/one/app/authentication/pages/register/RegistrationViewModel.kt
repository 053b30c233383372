/*
 * Drives the registration form through one state stream. Construction starts loading the form, and
 * each Submit action sends the inputs through the same loader. The screen therefore sees Loading,
 * then either Success with the backend's form response or Error with the failed response. Both
 * calls go through load, which sets Loading synchronously before the request runs in
 * viewModelScope.
 */
package tv.accedo.one.app.authentication.pages.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.binding.bindingContextOf
import app.user.UserDataStore
import billing.AuthRepository
import kotlinx.coroutines.launch
import network.ApiResponse
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.FormResponse
import viewstate.ViewState

/** The registration screen's form: loaded from the backend at once, then sent. */
class RegistrationViewModel(
    private val authRepository: AuthRepository,
    private val userDataStore: UserDataStore,
) : ViewModel() {
    sealed class Action {
        /** params: each input's key and value. */
        data class Submit(val params: Map<String, String>) : Action()
    }

    private val mutableState = MutableLiveData<ViewState<FormResponse>>()
    val state: LiveData<ViewState<FormResponse>> = mutableState

    /**
     * Runs once per ViewModel instance, so a screen rebuilt after a configuration change gets the
     * kept state instead of fetching the form again.
     */
    init {
        load { authRepository.getRegistrationForm() }
    }

    /**
     * The when is an expression over the sealed Action, so an Action added without a branch here
     * fails to compile.
     */
    fun runAction(action: Action) = when (action) {
        is Action.Submit -> load { authRepository.register(action.params) }
    }

    /** Whether the new user is to be asked for preferences. */
    fun shouldShowPersonalisation() = userDataStore.currentUserState.preferencesPrompt

    /** The registered user, for the register event. */
    fun getBindingContext(): BindingContext = bindingContextOf(bindingContextOf("user", mapOf("id" to userDataStore.currentUserState.userId)))

    /**
     * Loading is set on the caller's thread before the coroutine starts, so observers never keep
     * showing the previous result while a call is pending. The request is cancelled with the
     * ViewModel.
     */
    private fun load(call: suspend () -> ApiResponse<FormResponse>) {
        mutableState.value = ViewState.Loading
        viewModelScope.launch {
            mutableState.value = when (val response = call()) {
                is ApiResponse.Success -> ViewState.Success(response.data)
                is ApiResponse.Error -> ViewState.Error(response)
            }
        }
    }
}
