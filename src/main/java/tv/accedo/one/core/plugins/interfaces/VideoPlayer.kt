package tv.accedo.one.core.plugins.interfaces

/**
 * A player as the app's analytics and playback features see it. playbackState: 1 idle, 2
 * buffering, 3 ready, 4 ended, 5 seek started, 6 seek ended.
 */
interface VideoPlayer {
    val isPlaying: Boolean
    /** In milliseconds. */
    val currentPosition: Long
    /** In milliseconds; 0 while unknown. */
    val duration: Long

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    interface Listener {
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onPlayerError(exception: Exception) {}

        /** Timed ID3 metadata of the stream, as text. */
        fun onId3DataReceived(id3Data: String) {}
    }
}
