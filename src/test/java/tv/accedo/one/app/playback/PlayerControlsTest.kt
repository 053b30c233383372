package tv.accedo.one.app.playback

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest.Companion.open
import tv.accedo.one.app.playback.PlaybackTest.Companion.playBehindTheLicenceCheck

@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {

    @Test
    fun aChosenSubtitleTrackIsChosenAgainInTheNextPlayback() {
        val fragment = open("movie-1")
        playBehindTheLicenceCheck(fragment) { fragment.player.getTrackCount(3) > 0 }
        var tracks = emptyList<VideoPlayer.TrackFormat>()
        fragment.lifecycleScope.launch { tracks = fragment.trackManager.getTracks(3) }
        TestBackend.idleUntil { tracks.isNotEmpty() }
        fragment.trackManager.selectTrack(3, tracks.last().index)

        val next = open("movie-1")
        playBehindTheLicenceCheck(next) { next.player.getSelectedTrack(3) == tracks.last().index }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
