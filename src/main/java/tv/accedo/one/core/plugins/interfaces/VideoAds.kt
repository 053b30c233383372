package tv.accedo.one.core.plugins.interfaces

import kotlinx.serialization.json.JsonObject
import tv.accedo.one.core.model.content.ContentItem

/** The ads of a playback. */
interface VideoAds {
    val isAdsBeingPlayed: Boolean
    val isOverlayShowing: Boolean

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    enum class AdEvent { AD_POD_START, AD_POD_COMPLETE, AD_START, AD_COMPLETE, AD_SKIPPED }

    /** duration in milliseconds. */
    data class AdInfo(
        val id: String = "",
        val title: String = "",
        val type: String = "",
        val duration: Long = 0,
        val podId: String = "",
        val system: String = "",
        val creativeId: String = "",
    )

    /**
     * What the ads are placed around: the item, its duration (seconds), rating, genres, the
     * position to start from and the item's ad descriptions.
     */
    data class MediaMetadata(
        val id: String = "",
        val title: String = "",
        val duration: Int = 0,
        val parentalRating: String = "",
        val metadataTags: List<*> = emptyList<Any>(),
        val progress: Long = 0,
        val content: ContentItem? = null,
        val advertisements: List<JsonObject> = emptyList(),
    )

    interface Listener {
        fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: AdInfo)
        /** position: within the ad, in seconds. */
        fun onAdPositionUpdate(position: Int) {}
    }
}
