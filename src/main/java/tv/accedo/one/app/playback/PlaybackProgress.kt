/*
 * Publishes a player's position and Unix time as LiveData while it plays, plus a flag once media
 * ends. The instance registers itself as a listener on construction. Player state changes then
 * start or stop a main-thread Handler loop that samples the player every intervalMillis. Each
 * sample posts only values that differ from the ones already held. Calling release drops the
 * listener and any pending tick.
 */
package tv.accedo.one.app.playback

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import presenter.PlayerPresenter
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

class PlaybackProgress(
    val player: PlayerPresenter.Player,
    val intervalMillis: Long = 1000
) : VideoPlayer.Listener {

    private val _progress = MutableLiveData<Long>()
    val progress: LiveData<Long> = _progress

    private val _timestamp = MutableLiveData<Long>()
    val timestamp: LiveData<Long> = _timestamp

    private val _ended = MutableLiveData<Boolean>(false)
    val ended: LiveData<Boolean> = _ended

    private val handler = Handler(Looper.getMainLooper())

    private val progressRunnable = object : Runnable {
        override fun run() {
            reportProgress()

            // The runnable reschedules itself, so a single start keeps it sampling, by default
            // every 1000 ms, until removeCallbacks runs.
            handler.postDelayed(this, intervalMillis)
        }
    }

    private fun reportProgress() {
        player.videoPlayer.currentPosition.toLong().let { position ->
            if (_progress.value != position)
                _progress.postValue(position)
        }
        player.videoPlayer.currentUnixTimeMs.let { timestamp ->
            if (_timestamp.value != timestamp)
                _timestamp.postValue(timestamp)
        }
    }

    private fun start() {
        // Clearing pending callbacks first stops repeated starts, such as state 3 followed by 6,
        // from running two loops at once.
        handler.removeCallbacks(progressRunnable)
        progressRunnable.run()
    }

    private fun stop() {
        handler.removeCallbacks(progressRunnable)
        // Stopping still takes one last sample, so the final position is published.
        reportProgress()
    }

    init {
        player.videoPlayer.addListener(this@PlaybackProgress)
    }

    /** Stops listening to the player, whose next item has its own progress. */
    fun release() {
        player.videoPlayer.removeListener(this)
        handler.removeCallbacks(progressRunnable)
    }

    //region VideoPlayerListener override

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Keep reporting while playing, otherwise report once and stop.
        when {
            playbackState == 3 && playWhenReady -> start()
            playbackState == 3 && !playWhenReady -> stop()
            playbackState == 6 -> start()
            playbackState == 2 -> {
                stop()
            }
            // MEDIA END
            playbackState == 4 -> {
                _ended.postValue(true)

                stop()
            }
        }
    }
    //endregion
}
