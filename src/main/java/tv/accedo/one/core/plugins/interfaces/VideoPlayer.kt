package tv.accedo.one.core.plugins.interfaces

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.util.Size
import android.view.View
import kotlinx.serialization.json.JsonElement
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.Subtitle
import tv.accedo.one.core.model.content.VideoStream

/**
 * A player as the app's analytics and playback features see it. playbackState: 1 idle, 2
 * buffering, 3 ready, 4 ended, 5 seek started, 6 seek ended. Track types: 1 audio, 3 text.
 */
interface VideoPlayer {
    val name: String
    val view: View
    val version: String
    val isPlaying: Boolean
    val isLive: Boolean
    /** In milliseconds. */
    val currentPosition: Int
    /** In milliseconds; 0 while unknown. */
    val duration: Int
    val bufferPercentage: Int
    val size: Size
    val frameRate: Float
    /** The largest zoom of the video that still fits the view. */
    val maxScaleFactor: Float
    val audioSessionId: Int
    /** In kbps. */
    val averageBitrate: Long
    val bitrate: Long
    /** The wall-clock time of the position and of the window's start (live streams), in ms. */
    val currentUnixTimeMs: Long
    val windowStartTimeMs: Long
    val mediaSession: MediaSessionCompat?

    val contentItem: ContentItem?
    val playbackInfo: PlaybackDescriptor.PlaybackInfo?
    val videoStream: VideoStream?

    /** Ads that the player brings itself. */
    val builtInVideoAds: List<VideoAds>

    val playerListeners: MutableSet<Listener>

    fun addListener(listener: Listener) {
        playerListeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        playerListeners.remove(listener)
    }

    fun getPlayerConfiguration(): Any?
    fun setPlayerConfiguration(playerConfig: JsonElement)
    fun setVideoAds(ads: List<VideoAds>?)

    /** Loads the item's stream; startTime in milliseconds. */
    suspend fun setMedia(
        playbackInfo: PlaybackDescriptor.PlaybackInfo?,
        contentItem: ContentItem?,
        autoplay: Boolean,
        startTime: Long,
        mediaMetadata: VideoAds.MediaMetadata?,
    )

    fun clearMedia()
    fun start()
    fun pause()
    fun canPause(): Boolean
    fun canSeekBackward(): Boolean
    fun canSeekForward(): Boolean
    /** In milliseconds. */
    fun seekTo(timeMs: Int)
    fun seekToLive()
    fun setMediaVolume(volume: Float)

    fun getTrackCount(trackType: Int): Int
    fun getTracks(trackType: Int): List<TrackFormat>
    fun getSelectedTrack(trackType: Int): Int
    fun setSelectedTrack(trackType: Int, trackIndex: Int)

    fun setMediaSessionCustomActions(actions: List<MediaSessionAction>)

    interface Listener {
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onPlayerError(exception: Exception) {}
        /** The DRM licence ran out while the app was hidden; playback may start again at position. */
        fun onDrmSessionExpired(contentItem: ContentItem, sourceIndex: Int) {}

        /** Timed ID3 metadata of the stream, as text. */
        fun onId3DataReceived(id3Data: String) {}
    }

    fun interface VideoPlayerFactory {
        fun createPlayer(context: Context): VideoPlayer
    }

    /**
     * An audio or text track. language: the upper-case code, "" when unknown; displayText: the
     * label shown to the user; format: the player's own description of the track.
     */
    data class TrackFormat(
        val index: Int,
        val id: String,
        val trackType: Int,
        val language: String,
        val label: String,
        val mimeType: String = "",
        val format: Any? = null,
        val externalSubtitle: Subtitle? = null,
    ) {
        var displayText: String = label

        companion object {
            /** Codes that name no language; a track's own code counts only outside them. */
            val supportedLanguages = listOf("und", "mul", "zxx", "mis")
        }
    }

    /** A custom action of the media session: its id, title, icon and what it does. */
    data class MediaSessionAction(
        val action: String,
        val name: String,
        val icon: Int,
        val onPerformAction: () -> Unit,
    )
}
