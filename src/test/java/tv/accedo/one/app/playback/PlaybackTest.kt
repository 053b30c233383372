package tv.accedo.one.app.playback

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.factory.ItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.TestBackend

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    @Test
    fun playingAPageItemLoadsItsStreamAndStopsAtTheLicenceCheck() {
        val main = LauncherTest.launch() as AppCompatActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(main) }
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation_view)
        menu.selectedItemId = menu.menu.getItem(1).itemId
        TestBackend.idleUntil { "Movie 1" in TestBackend.shownTexts(main) }
        views(main.window.decorView).filterIsInstance<ItemView>().first { it.isShown }.performClick()

        val intent = shadowOf(main).nextStartedActivity
        val fragment = showPlayer(Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get())
        TestBackend.idleUntil { "Invalid Akamai Player license key." in errorText(fragment) }
        val playback = fragment.viewModel.playback.value!!
        assertEquals("movie-1", playback.contentItem.id)
        assertTrue(fragment.player.currentVideoStream!!.url.endsWith("/playback/stream/movie-1.m3u8"))
    }

    @Test
    fun anItemWithoutPlaybackShowsWhyItCantPlay() {
        val fragment = open("movie-3")
        TestBackend.idleUntil { "(404)" in errorText(fragment) }
        assertEquals(null, fragment.player.currentVideoStream)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** Opens the player screen on the item, as the play action does. */
        fun open(id: String): VideoPlayerFragment {
            val context = RuntimeEnvironment.getApplication()
            return showPlayer(Robolectric.buildActivity(VideoPlayerActivity::class.java, VideoPlayerActivity.createIntent(context, id, "Vod")).setup().get())
        }

        private fun showPlayer(activity: VideoPlayerActivity): VideoPlayerFragment {
            TestBackend.idleUntil { activity.supportFragmentManager.findFragmentById(R.id.player_fragment_container)?.view != null }
            return activity.supportFragmentManager.findFragmentById(R.id.player_fragment_container) as VideoPlayerFragment
        }

        fun errorText(fragment: VideoPlayerFragment): String =
            fragment.requireView().findViewById<android.widget.TextView>(R.id.error_text).takeIf { it.isShown }?.text?.toString().orEmpty()

        fun views(root: View): Sequence<View> =
            sequenceOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())
    }
}
