/*
 * Loads a user-assets page (favorites or watch history) and publishes the result through two
 * LiveData streams, one for the parsed page and one for errors. getPage runs on the IO dispatcher
 * and checks connectivity first. It then looks up a page id in the static config. With an id it
 * fetches from the dynamic UI repository; without one it parses a bundled raw JSON resource.
 * Results are delivered with postValue, so observers receive them on the main thread. Success and
 * error use separate streams, so a later success leaves an earlier error value in place.
 */
package tv.accedo.one.app.user

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ext.isOnline
import app.ext.readRawResource
import billing.ConfigRepository
import billing.DynamicUiRepository
import com.hallmarkchannel.awe.R
import components.json.OneParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ApiResponse
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.network.NetworkErrorCodes

class UserAssetsViewModel(
    app: Application,
    private val configRepository: ConfigRepository,
    private val dynamicUiRepository: DynamicUiRepository,
    private val oneParser: OneParser,
) : AndroidViewModel(app) {

    private val mutableErrorState: MutableLiveData<ApiResponse.Error<*>?> = MutableLiveData()
    val errorState: LiveData<ApiResponse.Error<*>?> = mutableErrorState

    private val mutablePageState: MutableLiveData<ApiResponse.Success<PageResponse>> = MutableLiveData()
    val pageState: LiveData<ApiResponse.Success<PageResponse>> = mutablePageState

    /**
     * Returns the launched Job, and each call starts its own coroutine, so overlapping calls can
     * post their results in either order.
     */
    fun getPage(type: UserAssetsType) = viewModelScope.launch(Dispatchers.IO) {
        if (!getApplication<Application>().isOnline()) {
            mutableErrorState.postValue(ApiResponse.Error<Nothing>(NetworkErrorCodes.NO_CONNECTION))
            return@launch
        }

        val staticConfig = configRepository.configOrDefault
        // The config key is the enum constant's name, for example "FAVORITES" or "WATCH_HISTORY".
        when (val pageId = staticConfig.pages[type.name]) {
            // If this page was not defined in the static config, fall back to parsing the bundled fallback page.
            null -> try {
                val pageRawResId = when (type) {
                    UserAssetsType.FAVORITES -> R.raw.fallback_favorites
                    UserAssetsType.WATCH_HISTORY -> R.raw.fallback_watch_history
                }
                // Both reading the raw resource and parsing it sit inside the try, so either
                // failure ends up in the catch below.
                val pageJsonStr = getApplication<Application>().readRawResource(pageRawResId)

                mutablePageState.postValue(ApiResponse.Success(oneParser.parsePage(pageJsonStr)))
            } catch (e: Exception) {
                // The error carries NO_CODE and keeps the caught exception as its cause for
                // observers to inspect.
                mutableErrorState.postValue(ApiResponse.Error<Nothing>(NetworkErrorCodes.NO_CODE, cause = e))
            }
            else -> when (val response = dynamicUiRepository.getPage(pageId, 0)) {
                is ApiResponse.Success -> mutablePageState.postValue(response)
                else -> mutableErrorState.postValue(response as? ApiResponse.Error<*>)
            }
        }
    }
}
