package tv.accedo.one.core.plugins.interfaces

import androidx.lifecycle.LiveData
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.DownloadDescriptor

/** The offline downloads: the player plays an item from here when it has been downloaded. */
interface DownloadManager {
    suspend fun isDownloaded(itemId: String): Boolean

    suspend fun getDownload(itemId: String): LiveData<OneDownload?>

    /** A download and what it was made from: the item and its download descriptor. */
    class OneDownload(val details: Metadata) {
        data class Metadata(val contentItem: ContentItem, val descriptor: DownloadDescriptor = DownloadDescriptor())
    }
}
