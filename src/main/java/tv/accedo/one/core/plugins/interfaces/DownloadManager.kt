package tv.accedo.one.core.plugins.interfaces

import androidx.lifecycle.LiveData
import kotlinx.serialization.Serializable
import network.ApiResponse
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.VideoStream

/** The offline downloads plugin: downloads items to watch without a connection. */
interface DownloadManager {
    fun download(contentItem: ContentItem)
    fun pauseDownload(itemId: String)
    fun resumeDownload(itemId: String)
    suspend fun deleteDownload(itemId: String)
    suspend fun clear()
    suspend fun isDownloaded(itemId: String): Boolean
    suspend fun getDownload(itemId: String): LiveData<OneDownload?>
    suspend fun getDownloads(): LiveData<List<OneDownload>>
    fun getLatestErrorEvent(): LiveData<ErrorEvent>

    enum class DownloadState { INITIALIZING, QUEUED, DOWNLOADING, PAUSED, DOWNLOADED, EXPIRED, FAILED }

    /** A download that failed for contentItem, with the backend's error. */
    data class ErrorEvent(val contentItem: ContentItem, val error: ApiResponse.Error<*>)

    /** progress: the downloaded share in percent, or -1 while unknown. */
    data class OneDownload(val metadata: Metadata, val state: DownloadState, val progress: Float = -1f) {
        val details: Metadata get() = metadata

        /**
         * What is kept of a download: the item, the show it belongs to (itemRef), the stream that
         * was downloaded and the descriptor it came from.
         */
        @Serializable
        data class Metadata(
            val contentItem: ContentItem,
            val itemRef: ContentItem? = null,
            val stream: VideoStream = VideoStream(),
            val descriptor: DownloadDescriptor = DownloadDescriptor(),
            val failed: Boolean = false,
        )
    }
}
