package tv.accedo.one.app.personalisation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.UserRepository
import kotlinx.coroutines.launch
import network.ApiResponse
import tv.accedo.one.core.model.personalisation.MultiSelectComponent
import tv.accedo.one.core.model.personalisation.MultiSelectItem

/**
 * The user's preferences: the backend's multi-select question with the options that the user chose,
 * loaded and saved through the UserRepository. The More row's preview and the personalisation
 * dialog share it (the activity's), so a saved choice shows in the row.
 */
class PersonalisationViewModel(private val userRepository: UserRepository) : ViewModel() {
    enum class State { LOADING, LOADED, SAVED, ERROR }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /** The question and its options, once loaded. */
    var component: MultiSelectComponent? = null
        private set

    /** The keys of the options that the user chose. */
    var selectedKeys: Set<String> = emptySet()
        private set

    /** Why the last load or save failed. */
    var error: ApiResponse.Error<*>? = null
        private set

    fun load() = viewModelScope.launch {
        mutableState.value = State.LOADING
        val componentResponse = userRepository.getUserPreferencesComponent()
        val preferencesResponse = userRepository.getUserPreferences()
        if (componentResponse is ApiResponse.Success && preferencesResponse is ApiResponse.Success) {
            component = componentResponse.data
            selectedKeys = (preferencesResponse.data[componentResponse.data.key] as? List<*>).orEmpty().map { it.toString() }.toSet()
            mutableState.value = State.LOADED
        } else {
            error = componentResponse as? ApiResponse.Error ?: preferencesResponse as ApiResponse.Error
            mutableState.value = State.ERROR
        }
    }

    /** The chosen options, in the question's order; null until loaded. */
    fun currentSelection(): List<MultiSelectItem>? = component?.let { component ->
        component.options.filter { it.key in selectedKeys }.map { MultiSelectItem(it.title, it.imageUrl) }
    }

    /** Saves the options of these keys as the user's answer; a failed save keeps the loaded choice. */
    fun save(keys: Set<String>) = viewModelScope.launch {
        val component = component ?: return@launch
        mutableState.value = State.LOADING
        when (val response = userRepository.saveUserPreferences(hashMapOf(component.key to component.options.map { it.key }.filter { it in keys }))) {
            is ApiResponse.Success -> {
                selectedKeys = keys
                mutableState.value = State.SAVED
            }
            is ApiResponse.Error -> {
                error = response
                mutableState.value = State.ERROR
                mutableState.value = State.LOADED
            }
        }
    }
}
