package tv.accedo.one.app.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.ApiResponse
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.model.components.complex.PageResponse

/**
 * Loads the search page of the config ("SEARCH") for a query; its feeds take the query from the
 * binding context ("search.query").
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val graph = (application as OneApplication).graph
    private val mutableResults = MutableLiveData<Pair<ApiResponse<PageResponse>, String>>()

    /** The page for the query, with the query it was loaded for. */
    val results: LiveData<Pair<ApiResponse<PageResponse>, String>> = mutableResults

    fun search(query: String) = viewModelScope.launch {
        val pageId = graph.configRepository.configOrDefault.pages["SEARCH"].orEmpty()
        mutableResults.value = graph.dynamicUiRepository.getPage(pageId, RETRY_ATTEMPTS) to query
    }

    companion object {
        private const val RETRY_ATTEMPTS = 2
    }
}
