/*
 * Drives the player screen through its controls under Robolectric against the shared test backend:
 * the captions menu, the overlay's buttons, media keys and, on televisions, the remote's effect on
 * the overlay. Each test opens movie-1 through PlaybackTest's helpers and lets playback past the
 * licence check. Seeks and track changes land asynchronously, so the tests poll with
 * TestBackend.idleUntil instead of asserting at once.
 */
package tv.accedo.one.app.playback

import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest.Companion.open
import tv.accedo.one.app.playback.PlaybackTest.Companion.playBehindTheLicenceCheck

@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {

    @Test
    fun aSubtitleChosenInTheMenuIsChosenAgainInTheNextPlayback() {
        val fragment = open("movie-1")
        // Waits until getTrackCount(3) reports a track, so the captions menu has a row to pick.
        playBehindTheLicenceCheck(fragment) { fragment.player.getTrackCount(3) > 0 }
        fragment.player.ccButton!!.performClick()
        val menu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Its rows: Off, then the stream's one subtitle track.
        shadowOf(menu).performItemClick(1)
        // Row 1 maps to track index 0, because Off takes row 0.
        TestBackend.idleUntil { fragment.player.getSelectedTrack(3) == 0 }

        // A second open of the same item must come up with track 0 already selected and no menu
        // touched, so the choice has to outlive the first fragment.
        val next = open("movie-1")
        playBehindTheLicenceCheck(next) { next.player.getSelectedTrack(3) == 0 }
    }

    @Test
    fun thePlayButtonAndKeyPauseAndPlayAndSkipAndReplayMoveThePosition() {
        val fragment = open("movie-1")
        val player = fragment.player
        val overlay = player.playerControlsOverlay
        fun tap(id: Int) = overlay.findViewById<View>(id).performClick()
        // Playback must have run at least a second, so the paused position is past zero.
        playBehindTheLicenceCheck(fragment) { player.isPlaying && player.currentPosition >= 1000 }
        tap(R.id.play_pause_button)
        assertFalse(player.isPlaying)
        val paused = player.currentPosition
        // The seek bar counts whole seconds, so its progress times 1000 must equal the millisecond
        // position: a pause at 3000 ms waits for progress 3.
        TestBackend.idleUntil { overlay.seekBar.progress * 1000 == paused }
        tap(R.id.skip_button)
        TestBackend.idleUntil { player.currentPosition == paused + 10_000 }
        tap(R.id.replay_button)
        // Skip goes forward 10 s and replay back 5 s from there: from 3000 ms that is 13000, then
        // 8000, which is paused plus 5000.
        TestBackend.idleUntil { player.currentPosition == paused + 5_000 }
        tap(R.id.play_pause_button)
        TestBackend.idleUntil { player.currentPosition > paused + 5_000 }

        // The media key toggles the same state as the button, once per ACTION_DOWN.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        assertFalse(player.isPlaying)
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        assertTrue(player.isPlaying)
    }

    @Test
    @Config(qualifiers = "television")
    fun onTelevisionsTheRemoteShowsTheOverlayAndBackHidesIt() {
        val fragment = open("movie-1")
        val overlay = fragment.player.playerControlsOverlay
        fragment.player.hide()
        // On a television the key on a hidden player is consumed, shows the overlay and puts focus
        // on play/pause.
        assertTrue(fragment.player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        assertEquals(View.VISIBLE, overlay.visibility)
        assertTrue(overlay.findViewById<View>(R.id.play_pause_button).isFocused)
        // While the overlay is up, BACK is consumed to hide it.
        assertTrue(fragment.player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertTrue(overlay.visibility != View.VISIBLE)
        // With the overlay hidden, BACK is left to the screen, so it leaves the player.
        assertFalse(fragment.player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(fragment.player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertTrue(overlay.visibility != View.VISIBLE)
    }

    companion object {
        /**
         * Starts the backend once for the class, before any test opens a screen.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
