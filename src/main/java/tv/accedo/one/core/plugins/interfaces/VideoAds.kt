package tv.accedo.one.core.plugins.interfaces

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

    interface Listener {
        fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: AdInfo)
        /** position: within the ad, in seconds. */
        fun onAdPositionUpdate(position: Int)
    }
}
