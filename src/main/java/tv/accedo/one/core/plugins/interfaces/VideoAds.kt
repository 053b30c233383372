package tv.accedo.one.core.plugins.interfaces

import android.view.View
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.Advertisement
import tv.accedo.one.core.model.content.ContentItem

/** The ads of a playback: a plugin with the view it shows its ads in, and listeners of its ads. */
interface VideoAds : Plugin {
    fun isAdsBeingPlayed(): Boolean
    fun isOverlayShowing(): Boolean

    val view: View
    val listeners: MutableSet<Listener>

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** The item that the ads are placed around. */
    suspend fun setMediaMetadata(mediaMetadata: MediaMetadata)

    /** The player that the ads play in, and the config they follow. */
    fun setVideoPlayer(videoPlayer: VideoPlayer?, s3Config: S3Config)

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
        val advertisements: List<Advertisement> = emptyList(),
    )

    interface Listener {
        fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: AdInfo)
        /** position: within the ad, in seconds. */
        fun onAdPositionUpdate(position: Int) {}
    }
}
