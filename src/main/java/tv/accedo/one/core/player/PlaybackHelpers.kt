package tv.accedo.one.core.player

import android.os.Handler
import android.os.Looper
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Reports the shares of a video (percentages) that playback has reached, checking every second
 * while the player plays: the listener gets the current share and all shares reported so far.
 */
class VideoCompletionHelper(private val player: VideoPlayer, private val percentages: List<Int>) {
    private val handler = Handler(Looper.getMainLooper())
    private val reported = mutableListOf<Int>()
    private var listener: ((Int, List<Int>) -> Unit)? = null
    private val check = object : Runnable {
        override fun run() {
            val duration = player.duration
            if (duration > 0) {
                val current = (player.currentPosition * 100 / duration).toInt()
                percentages.filter { it <= current && it !in reported }.sorted().forEach {
                    reported += it
                    listener?.invoke(it, reported.toList())
                }
            }
            handler.postDelayed(this, 1000)
        }
    }

    fun setListener(listener: (current: Int, reported: List<Int>) -> Unit) {
        this.listener = listener
    }

    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        handler.removeCallbacks(check)
        if (playWhenReady && playbackState == 3) handler.post(check)
    }

    fun stopReporting() {
        handler.removeCallbacks(check)
        listener = null
    }
}

/** Tells the direction of the last seek: 1 forward, -1 backward, 0 unknown. */
class VideoSeekHelper(private val player: VideoPlayer) {
    private var positionBeforeSeek = 0
    var lastSeekDirection = 0
        private set

    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            5 -> positionBeforeSeek = player.currentPosition
            6 -> lastSeekDirection = Integer.signum(player.currentPosition - positionBeforeSeek)
        }
    }
}
