package tv.accedo.one.app.authentication.pages.login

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

/** The sign-in screen's form: loads it from the backend and sends it. */
class LoginViewModel(
    private val authRepository: AuthRepository,
    private val userDataStore: UserDataStore,
) : ViewModel() {
    sealed class Event {
        object Init : Event()

        /** form: each input's key and value. */
        data class Submit(val form: Map<String, String>) : Event()
    }

    private val mutableState = MutableLiveData<ViewState<FormResponse>>()
    val state: LiveData<ViewState<FormResponse>> = mutableState

    fun dispatch(event: Event) {
        mutableState.value = ViewState.Loading
        viewModelScope.launch {
            val response = when (event) {
                is Event.Init -> authRepository.getLoginForm()
                is Event.Submit -> authRepository.login(event.form)
            }
            mutableState.value = when (response) {
                is ApiResponse.Success -> ViewState.Success(response.data)
                is ApiResponse.Error -> ViewState.Error(response)
            }
        }
    }

    /** Whether the signed-in user is to be asked for preferences. */
    fun shouldShowPersonalisation() = userDataStore.currentUserState.preferencesPrompt

    /** The signed-in user, for the login event. */
    fun data(): BindingContext = bindingContextOf(bindingContextOf("user", mapOf("id" to userDataStore.currentUserState.userId)))
}
