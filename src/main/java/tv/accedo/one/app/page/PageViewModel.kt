package tv.accedo.one.app.page

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.PageArgs
import kotlinx.coroutines.launch
import localization.Dictionary
import network.ApiResponse
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.content.ContentItem

/**
 * Loads a page for PageFragment: the page, the item it is about and the up-next values, if any.
 */
class PageViewModel(application: Application) : AndroidViewModel(application) {
    private val dynamicUiRepository = (application as OneApplication).graph.dynamicUiRepository
    private val state = MutableLiveData<ApiResponse<Triple<PageResponse, ContentItem?, Dictionary?>>>()

    fun pageState(): LiveData<ApiResponse<Triple<PageResponse, ContentItem?, Dictionary?>>> = state

    /**
     * loading: a fresh load; otherwise a page loaded before is delivered again as it is.
     */
    fun load(args: PageArgs, loading: Boolean) {
        val loaded = state.value
        if (!loading && loaded is ApiResponse.Success) {
            state.value = loaded
            return
        }
        viewModelScope.launch {
            state.value = when (val response = dynamicUiRepository.getPage(args.pageId, RETRY_ATTEMPTS)) {
                is ApiResponse.Success -> ApiResponse.Success(Triple(response.data, args.contentItem, null))
                is ApiResponse.Error -> ApiResponse.Error(response.code, response.message, response.cause)
            }
        }
    }

    companion object {
        private const val RETRY_ATTEMPTS = 2
    }
}
