/*
 * Loads a video for playback, either from a finished download or from the network through
 * fetchVideo, and publishes the result, errors, up-next items, meta and ad info as LiveData.
 * setVideo has to run first, because the interrupt, progress, resume and play-next calls all read
 * the current playback value and quietly do nothing while it is null. Each accepted progress
 * report is saved to the user data store, then sent to the server on TV or as a resolved beacon
 * payload on other devices. Network work runs on IO, so values set there are posted, while values
 * set on Main are assigned directly.
 */
package tv.accedo.one.app.playback

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ext.AdInfo
import app.ext.getAdInfo
import app.ext.isLargeScreen
import app.ext.isTablet
import app.ext.isTv
import app.user.UserDataStore
import billing.BeaconRepository
import billing.ContentRepository
import billing.PlaybackItem
import billing.PlaybackRepository
import billing.fetchVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.AppLogger
import network.ApiResponse
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.Meta
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager

class VideoPlayerViewModel(
    application: Application,
    private val playbackRepository: PlaybackRepository,
    private val contentRepository: ContentRepository,
    private val userDataStore: UserDataStore,
    private val downloadManager: DownloadManager?,
    private val beaconRepository: BeaconRepository,
) : AndroidViewModel(application) {

    val appContext: Context get() = getApplication<Application>().applicationContext

    private var videoId: String? = null
    private var contentType: String? = null
    private var searchParams: ItemSearchParams? = null

    private val mutableErrors = MutableLiveData<ApiResponse.Error<*>>()
    val errors: LiveData<ApiResponse.Error<*>> = mutableErrors

    private val mutablePlayback = MutableLiveData<PlaybackItem>()
    val playback: LiveData<PlaybackItem> = mutablePlayback

    private val mutableMeta = MutableLiveData<Meta>()
    val meta: LiveData<Meta> = mutableMeta

    private val mutableUpNext = MutableLiveData<List<ContentItem>>()
    val upNext: LiveData<List<ContentItem>> = mutableUpNext

    private val mutableAdInfo = MutableLiveData<AdInfo>()
    val adInfo: LiveData<AdInfo> = mutableAdInfo

    /**
     * This is null when nothing is playing or when the content item has no next reference, and in
     * that case fetchPlayNext stops early.
     */
    val refsNext get() = playback.value?.contentItem?.refsNext

    /**
     * Reports an interrupt at the end marker, not at the current position.
     */
    fun sendInterruptAtEnd() {
        playback.value?.let { sendPlaybackInterrupt(it.markers.end) }
    }

    /**
     * GlobalScope is not cancelled when the ViewModel is cleared, so the launched call is not
     * stopped by that.
     */
    fun sendPlaybackInterrupt(seconds: Int) = GlobalScope.launch(Dispatchers.IO) {
        val refs = playback.value?.refs ?: return@launch
        playbackRepository.sendInterrupt(refs.interrupt, seconds)
    }

    fun sendPlaybackProgress(
        positionSeconds: Int,
        durationSeconds: Int,
        progressEvent: Map<String, Any>?,
        bindingContext: BindingContext?,
    ) = GlobalScope.launch(Dispatchers.IO) {
        // This guard avoids a division by zero in the percentage below.
        if (durationSeconds <= 0) return@launch
        val playback = playback.value ?: return@launch
        val endReached = positionSeconds >= playback.markers.end
        // The percentage uses integer division, so position 45 with duration 600 gives 4500 / 600
        // = 7. The end counts as reached once the position is at or past the end marker, even
        // before the stream's full duration.
        val progress = PlaybackDescriptor.Watched.Progress(
            positionSeconds * 100 / durationSeconds,
            positionSeconds,
            endReached,
        )

        // Persist locally
        userDataStore.setPlaybackProgress(playback.contentItem.id, progress)

        // On TV the seconds go to the beacon reference. On other devices a beacon is sent only
        // when both progressEvent and bindingContext are given, otherwise the progress is stored
        // only locally.
        if (appContext.isTv) {
            val refs = playback.refs ?: return@launch
            AppLogger.debug("updatePlaybackProgress. position(s): $positionSeconds, ref: ${refs.beacon}")
            // send via API to update server side
            playbackRepository.sendProgress(refs.beacon, progress.seconds)
        } else if (progressEvent != null && bindingContext != null) {
            // send via Beacons
            beaconRepository.updateBeacon(
                resolvePayload(progressEvent, bindingContext),
            )
        }
    }

    /**
     * The coroutine runs on IO, so an error is posted rather than assigned.
     */
    fun sendPlaybackResume() = viewModelScope.launch(Dispatchers.IO) {
        val refs = playback.value?.refs ?: return@launch
        playbackRepository.sendResume(refs.resume).let {
            if (it is ApiResponse.Error<*>) mutableErrors.postValue(it)
        }
    }

    fun setVideo(id: String, type: String, searchParams: ItemSearchParams?) =
        viewModelScope.launch(Dispatchers.Main) {
            videoId = id
            contentType = type
            this@VideoPlayerViewModel.searchParams = searchParams
            // Try local first when Offline Viewing is available (no download on TV)
            if (!appContext.isTv && downloadManager != null && downloadManager.isDownloaded(id)) {
                // If the download has no value, a NO_CODE error is published and no playback is
                // set. Otherwise the stored stream replaces the descriptor's stream list, and the
                // watched progress comes from the local store, falling back to a default
                // Progress().
                val download = downloadManager.getDownload(id).value
                if (download == null) {
                    mutableErrors.value = ApiResponse.Error<Any>(NetworkErrorCodes.NO_CODE)
                    return@launch
                }
                // play the stored stream of the download
                mutablePlayback.value = PlaybackItem(
                    playbackInfo = download.details.descriptor.downloadInfo.copy(videoStreams = listOf(download.details.stream)),
                    markers = download.details.descriptor.markers,
                    watched = PlaybackDescriptor.Watched(
                        "", userDataStore.getPlaybackProgress(id)
                            ?: PlaybackDescriptor.Watched.Progress(),
                    ),
                    null,
                    events = download.details.descriptor.events,
                    contentItem = download.details.contentItem,
                    null,
                )
            } else {
                // This runs on Main, so results are assigned directly. A response that is neither
                // Success nor Error changes nothing.
                val playback = fetchVideo(
                    contentRepository, playbackRepository, id, type, searchParams,
                )
                if (playback is ApiResponse.Success) {
                    mutablePlayback.value = playback.value
                } else if (playback is ApiResponse.Error<*>) {
                    mutableErrors.value = playback
                }
            }
        }

    fun fetchPlayNext() = viewModelScope.launch(Dispatchers.Main) {
        val next = refsNext ?: return@launch
        val nextPage = withContext(Dispatchers.IO) {
            contentRepository.load(next)
        }
        (nextPage as? ApiResponse.Success)?.value?.let {
            // Meta is set before meta.value is read below, so the type checks see this page's
            // meta. Any type other than BINGE or UP_NEXT leaves upNext unchanged.
            mutableMeta.value = it.meta
            (it.data).let { data ->
                if (meta.value?.type == "BINGE") { // Binge content
                    // Binge shows only the next item. An empty list stays empty.
                    mutableUpNext.value = data.take(1)
                } else if (meta.value?.type == "UP_NEXT") { // UpNext content
                    // isTablet is checked first, so a device that is both a tablet and a large
                    // screen gets 4 items, not 5.
                    val maxUpnextCount = when {
                        appContext.isTablet -> 4
                        appContext.isLargeScreen -> 5
                        else -> 3
                    }
                    mutableUpNext.value = data.take(maxUpnextCount)
                }
            }
        }
    }

    /**
     * The callback runs on the IO thread. An item without a videoPlayback reference produces
     * neither a callback nor an error.
     */
    fun fetchPlaybackDescriptor(
        contentItem: ContentItem,
        callback: (PlaybackDescriptor) -> Unit,
    ) = viewModelScope.launch(Dispatchers.IO) {
        val playbackRef = contentItem.videoPlayback ?: return@launch
        playbackRepository.getPlaybackDescriptor(playbackRef).let {
            if (it is ApiResponse.Success) callback(it.value)
            else if (it is ApiResponse.Error<*>) mutableErrors.postValue(it)
        }
    }

    fun requestAdvertisingTrackInfo() = viewModelScope.launch(Dispatchers.Main) {
        // If fetching the ad info takes longer than 5000 ms, the block is cancelled and adInfo
        // keeps its earlier value.
        withTimeout(5_000) {
            val info = appContext.getAdInfo()
            AppLogger.info("Advertising track info: $info")
            mutableAdInfo.value = info
        }
    }

    // Resolves every String value of the payload through the binding context
    private fun resolvePayload(payload: Map<String, Any>, bindingContext: BindingContext) =
        mutableMapOf<String, Any>()
            .also { newPayload ->
                payload.keys.forEach {
                    val newValue =
                        if (payload[it] is String) {
                            bindingContext.resolve(payload[it] as String)
                        } else {
                            payload[it]!!
                        }
                    // Every key is kept. The result is a new map, so the caller's payload is not
                    // changed.
                    newPayload[it] = newValue
                }
            }
}
