package tv.accedo.one.app.playback

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.ext.isAiringAt
import app.factory.ItemView
import app.mediasession.PlayerEventType
import app.player.ExoVideoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import kotlinx.coroutines.runBlocking
import model.AdBreakInfo
import network.ApiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.player.akamai.OneAkamaiPlayerView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playingAPageItemLoadsItsStreamAndStopsAtTheLicenceCheck() {
        val main = LauncherTest.launch() as AppCompatActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(main) }
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation_view)
        menu.selectedItemId = menu.menu.getItem(1).itemId
        TestBackend.idleUntil { "Movie 1" in TestBackend.shownTexts(main) }
        views(main.window.decorView).filterIsInstance<ItemView>().first { it.isShown }.performClick()

        TestBackend.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        val fragment = showPlayer(Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup())
        TestBackend.idleUntil { "Invalid Akamai Player license key." in errorText(fragment) }
        assertEquals("movie-1", fragment.viewModel.playback.value!!.contentItem.id)
        assertTrue(fragment.player.currentVideoStream!!.url.endsWith("/playback/stream/movie-1.m3u8"))
    }

    @Test
    fun anItemWithoutPlaybackShowsWhyItCantPlay() {
        val fragment = open("movie-3")
        TestBackend.idleUntil { "(404)" in errorText(fragment) }
        assertEquals(null, fragment.player.currentVideoStream)
    }

    @Test
    fun leavingMidwayResumesTheNextPlaybackThereAndAWatchedItemStartsOver() {
        val first = openController("movie-2")
        val fragment = showPlayer(first)
        playBehindTheLicenceCheck(fragment) { (fragment.playbackProgress?.progress?.value ?: 0) >= 4000 }
        first.pause().stop()
        TestBackend.idleUntil { watchedSeconds("movie-2") >= 4 }

        val resumed = open("movie-2")
        assertTrue(resumed.player.startTime in 4000..5999)
        playBehindTheLicenceCheck(resumed) { resumed.playbackProgress?.ended?.value == true }
        TestBackend.idleUntil { watchedSeconds("movie-2") == 11 }
        assertEquals(0L, open("movie-2").player.startTime)
    }

    @Test
    fun onMobileDataPlaybackWaitsWhenTheUserTurnedItOff() {
        app.getSharedPreferences("${app.packageName}:preferences", Context.MODE_PRIVATE).edit().putBoolean("play_over_cellular", false).commit()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED),
        )
        val fragment = open("movie-2")
        assertEquals("Playback over mobile data is turned off.", errorText(fragment))
        TestBackend.idle(300)
        assertEquals(null, fragment.player.currentVideoStream)
    }

    @Test
    fun anEpisodesEndCountsDownToTheNextEpisodeAndPlaysIt() {
        val fragment = open("s1e1")
        playBehindTheLicenceCheck(fragment) { "Next episode in 3" in TestBackend.shownTexts(fragment.requireActivity()) }
        assertTrue("The Long Road" in TestBackend.shownTexts(fragment.requireActivity()))
        // The countdown runs past the stream's end, and the next episode starts once it has shown 1.
        val counts = mutableListOf<String>()
        TestBackend.idleUntil {
            TestBackend.shownTexts(fragment.requireActivity()).filter { it.startsWith("Next episode in") && it !in counts }.forEach { counts += it }
            fragment.viewModel.playback.value?.contentItem?.id == "s1e2"
        }
        assertEquals(listOf("Next episode in 3", "Next episode in 2", "Next episode in 1"), counts)
        // The next episode counts down at its own end only: the first episode's parts no longer act on it.
        playBehindTheLicenceCheck(fragment) { (fragment.playbackProgress?.progress?.value ?: 0) >= 5000 || "Next episode in 3" in TestBackend.shownTexts(fragment.requireActivity()) }
        assertTrue(TestBackend.shownTexts(fragment.requireActivity()).none { it.startsWith("Next episode in") })
        assertEquals("s1e2", fragment.viewModel.playback.value?.contentItem?.id)
    }

    @Test
    fun aMoviesEndShowsWhatPlaysNext() {
        val fragment = open("movie-1")
        playBehindTheLicenceCheck(fragment) { fragment.playbackProgress?.ended?.value == true }
        TestBackend.idleUntil { TestBackend.shownTexts(fragment.requireActivity()).containsAll(listOf("Up next", "Movie 2", "Movie 3")) }
    }

    @Test
    fun playbackHasItsNotificationMediaSessionAndPictureInPicture() {
        val service = Robolectric.setupService(PlaybackNotificationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackNotificationService::class.java), service.onBind(null))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val fragment = open("movie-2")
        playBehindTheLicenceCheck(fragment) { fragment.player.mediaSession.controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        // A rebuffering that ends while the player plays leaves the session playing.
        fragment.player.videoPlayerView!!.notifyPlayerEvent(PlayerEventType.PLAYER_EVENT_TYPE_END_REBUFFERING)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, fragment.player.mediaSession.controller.playbackState.state)
        TestBackend.idleUntil { shadowOf(service).lastForegroundNotification != null }
        assertEquals("Movie 2", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        // The notification's seek actions are the media session's custom actions.
        val session = fragment.player.mediaSession.controller
        TestBackend.idleUntil { session.playbackState.customActions.isNotEmpty() }
        assertEquals(listOf(MediaActionReceiver.ACTION_REWIND, MediaActionReceiver.ACTION_FAST_FORWARD), session.playbackState.customActions.map { it.action })
        // The notification's buttons (rewind, pause, forward) are broadcasts that the player's MediaActionReceiver takes; it
        // hands them to the media session, whose transport controls reach the player through the system's session service.
        val notification = { shadowOf(service).lastForegroundNotification }
        TestBackend.idleUntil { notification().actions.any { it.title == app.getString(R.string.cast_pause) } }
        assertTrue(notification().actions.all { action ->
            shadowOf(app).getReceiversForIntent(shadowOf(action.actionIntent).savedIntent).any { it is MediaActionReceiver }
        })

        val activity = fragment.requireActivity() as VideoPlayerActivity
        activity.pictureInPictureWindow.enter()
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun anItemWhoseImageFailsToLoadStillGetsTheSessionInItsNotification() {
        val service = Robolectric.setupService(PlaybackNotificationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackNotificationService::class.java), service.onBind(null))
        val fragment = open("s1e3")
        playBehindTheLicenceCheck(fragment) { fragment.player.mediaSession.controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        TestBackend.idleUntil { shadowOf(service).lastForegroundNotification?.extras?.containsKey(Notification.EXTRA_MEDIA_SESSION) == true }
    }

    @Test
    fun aLiveChannelShowsTheProgrammeOnAirAndItsOnNowList() {
        val fragment = open("channel-1")
        TestBackend.idleUntil { "On now" in TestBackend.shownTexts(fragment.requireView()) }
        val now = System.currentTimeMillis()
        val programme = fragment.onAir!!.schedule.first { it.isAiringAt(now) }
        assertTrue(programme.title in TestBackend.shownTexts(fragment.requireView()))
        // This ExoPlayer's HLS windows carry no wall-clock time: the test stands in for the player's clock.
        @Suppress("UNCHECKED_CAST")
        (fragment.playbackProgress!!.timestamp as MutableLiveData<Long>).value = now
        assertEquals(programme.title, fragment.requireView().findViewById<TextView>(R.id.on_air_title).text.toString())
        // A time the player can't tell leaves the programme as it was.
        (fragment.playbackProgress!!.timestamp as MutableLiveData<Long>).value = 0L
        assertEquals(programme.title, fragment.requireView().findViewById<TextView>(R.id.on_air_title).text.toString())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** Opens the player screen on the item, as the play action does, and waits until it can't play on (the licence check). */
        fun open(id: String): VideoPlayerFragment = showPlayer(openController(id))

        /** Starts the app (its config) unless it runs, then the player screen on the item. */
        fun openController(id: String): ActivityController<VideoPlayerActivity> {
            val context = RuntimeEnvironment.getApplication()
            if (!(context as OneApplication).graph.configRepository.isInitialized()) {
                val main = LauncherTest.launch()
                TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(main) }
            }
            return Robolectric.buildActivity(VideoPlayerActivity::class.java, VideoPlayerActivity.createIntent(context, id, "Vod")).setup()
        }

        fun showPlayer(controller: ActivityController<VideoPlayerActivity>): VideoPlayerFragment {
            val manager = controller.get().supportFragmentManager
            TestBackend.idleUntil { manager.findFragmentById(R.id.player_fragment_container)?.view != null }
            val fragment = manager.findFragmentById(R.id.player_fragment_container) as VideoPlayerFragment
            TestBackend.idleUntil { errorText(fragment).isNotEmpty() }
            return fragment
        }

        /**
         * Behind the licence check: plays the stream that the player was given from where it was
         * to start, as it would past the check, until the condition holds.
         */
        fun playBehindTheLicenceCheck(fragment: VideoPlayerFragment, until: () -> Boolean) {
            TestBackend.idleUntil { fragment.player.currentVideoStream != null && "licen" in errorText(fragment) }
            val view = fragment.player.videoPlayerView as ExoVideoView
            // What the player does past the check: its captions, then the stream.
            OneAkamaiPlayerView::class.java.getDeclaredMethod("initCaptions").apply { isAccessible = true }.invoke(fragment.player)
            view.playerController.play(AdBreakInfo(fragment.player.currentVideoStream!!.url, null), (fragment.player.startTime / 1000).toInt())
            val end = SystemClock.uptimeMillis() + 30_000
            while (!until()) {
                check(SystemClock.uptimeMillis() < end) { "Timed out playing: " + TestBackend.shownTexts(fragment.requireActivity()) }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(5)
            }
        }

        /** Where the backend says the user stopped watching the item. */
        fun watchedSeconds(id: String): Int = runBlocking {
            val graph = (RuntimeEnvironment.getApplication() as OneApplication).graph
            (graph.playbackRepository.getPlaybackDescriptor("playback/$id") as? ApiResponse.Success)?.data?.watched?.progress?.seconds ?: -1
        }

        fun errorText(fragment: VideoPlayerFragment): String =
            fragment.requireView().findViewById<TextView>(R.id.error_text).takeIf { it.isShown }?.text?.toString().orEmpty()

        fun views(root: View): Sequence<View> =
            sequenceOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())
    }
}
