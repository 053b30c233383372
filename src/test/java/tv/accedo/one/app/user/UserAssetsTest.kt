/*
 * Tests the signed-in user's favourites and watch history against the test backend. Before each
 * test the app is launched and logged in through its own auth repository, and screens are then
 * opened through the app's navigation listener as a menu action would open them. Backend state is
 * written and read over plain HTTP at the user paths under the API URL system property, apart from
 * the app's code.
 */
package tv.accedo.one.app.user

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.hallmarkchannel.awe.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.app.playback.VideoPlayerFragment
import tv.accedo.one.core.model.OneActionNavigateInternal

@RunWith(RobolectricTestRunner::class)
class UserAssetsTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun signInAUser() {
        activity = LauncherTest.launch() as AppCompatActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        // Signed in as the app signs in: with the accounts feature on, user feeds wait for a session.
        runBlocking { graph().authRepository.login(mapOf("email" to "viewer@example.com", "password" to "secret123")) }
    }

    /**
     * The cast holds only when the running application is a OneApplication.
     */
    private fun graph() = (activity.application as OneApplication).graph

    /** Opens the screen as a menu or More item's action does. */
    private fun open(destination: String) {
        // Uses the primary navigation fragment's controller; the cast throws if that fragment is
        // not a NavHostFragment.
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        graph().navigationListenerFactory.create(activity, host.navController)
            .onSubmitAction(OneActionNavigateInternal.instance(destination))
    }

    @Test
    fun favouritesShowTheItemsThatTheUserHasAdded() {
        // movie-7 goes in before movie-3, so movie-3 is the latest added.
        record("favorites", "movie-7")
        record("favorites", "movie-3")
        open("FAVORITES")
        TestBackend.idleUntil { TestBackend.shownTexts(activity).containsAll(listOf("Favourites", "Movie 3", "Movie 7")) }
        val texts = TestBackend.shownTexts(activity)
        // The order is read only after the wait, so neither indexOf can return -1.
        assertTrue("The latest first: $texts", texts.indexOf("Movie 3") < texts.indexOf("Movie 7"))
    }

    @Test
    fun aPlayedItemJoinsTheWatchHistory() {
        val player = PlaybackTest.openController("movie-2")
        // Waits until the player fragment in the controller's activity presents a player, so there
        // is a playback to stop.
        TestBackend.idleUntil { (player.get().supportFragmentManager.findFragmentById(R.id.player_fragment_container) as? VideoPlayerFragment)?.presentedPlayer != null }
        // Leaving the player reports where it stopped, which the backend records in the user's history.
        player.pause().stop()
        // Polls the backend's history directly, matching the quoted id so that an id like movie-20
        // doesn't count.
        TestBackend.idleUntil { URL("${System.getProperty(AppGraph.API_URL_PROPERTY)}user/$USER/history").readText().contains("\"movie-2\"") }
        open("WATCH_HISTORY")
        TestBackend.idleUntil { TestBackend.shownTexts(activity).containsAll(listOf("Watch history", "Movie 2")) }
    }

    @Test
    fun withoutAConnectionTheScreenSaysSo() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric's connectivity shadow now reports a disconnected Wi-Fi network as the active
        // one.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED),
        )
        open("WATCH_HISTORY")
        TestBackend.idleUntil {
            // The chain is null until a dialog with a window exists, so comparing with true keeps
            // waiting until a dialog shows No connection.
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { "No connection" in TestBackend.shownTexts(it) } == true
        }
    }

    /** Records an item in the user's list on the backend, as the app's user repository does. */
    private fun record(list: String, itemId: String) {
        val connection = URL("${System.getProperty(AppGraph.API_URL_PROPERTY)}user/$USER/$list").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // doOutput must be set before the output stream is opened for the POST body.
        connection.doOutput = true
        connection.outputStream.use { it.write("{\"id\": \"$itemId\"}".toByteArray()) }
        // check throws IllegalStateException on any other status, failing the test at its setup
        // step.
        check(connection.responseCode == 200)
    }

    companion object {
        /**
         * User id in the backend paths that record and the history check build.
         */
        private const val USER = "user-1"

        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
