package tv.accedo.one.app.downloads

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.download.DownloadManagerHolder
import app.download.DownloadManagerProvider
import com.akamai.amp.downloader.AmpDownloadService
import kotlinx.coroutines.runBlocking
import network.ApiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.app.playback.VideoPlayerActivity
import tv.accedo.one.core.imageloader.ResourceLoader
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val application get() = RuntimeEnvironment.getApplication() as OneApplication

    @Before
    fun startOnTheFirstPage() {
        // The download cache is a static of the app; each test has its own files.
        DownloadManagerProvider.downloadCache = null
        // The device's network is up and has reached the internet.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) },
        )
        val activity = LauncherTest.launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
    }

    private fun download(manager: DownloadManager, id: String) {
        val item = runBlocking { application.graph.contentRepository.getItem(id) } as ApiResponse.Success
        manager.download(item.data)
    }

    private fun state(manager: DownloadManager, id: String) = runBlocking { manager.getDownload(id).value?.state }

    @Test
    fun downloadIsStoredAndListedOffline() {
        val manager = application.graph.downloadManager!!
        download(manager, "movie-1")
        download(manager, "movie-2")
        // The service that Android starts for each request runs the download against the backend.
        val service = Robolectric.buildService(AmpDownloadService::class.java).create()
        repeat(2) {
            var intent: Intent? = null
            TestBackend.idleUntil { nextDownloadIntent()?.also { intent = it } != null }
            service.withIntent(intent).startCommand(0, it)
        }
        TestBackend.idleUntil { state(manager, "movie-1") == DownloadState.DOWNLOADED }
        // movie-2's descriptor is valid for no time: stored, but expired.
        TestBackend.idleUntil { state(manager, "movie-2") == DownloadState.EXPIRED }
        val stored = DownloadManagerHolder.downloadManager.downloadIndex.getDownload(
            runBlocking { manager.getDownload("movie-1").value!!.metadata.stream.url }
        )!!
        assertEquals(4549, stored.bytesDownloaded)
        assertTrue(ResourceLoader.resourceFile(application, "movie-1_en_vtt").readText().startsWith("WEBVTT"))
        val movie1 = runBlocking { manager.getDownload("movie-1").value!!.metadata.contentItem }
        service.destroy()

        TestBackend.down {
            // The next start, offline: the page's no-connection view leads to the downloads.
            application.onCreate()
            val activity = LauncherTest.launch()
            TestBackend.idleUntil { "Go to downloads" in TestBackend.shownTexts(activity) }
            // A renewal that can't reach the backend keeps the finished download.
            val offline = application.graph.downloadManager!!
            TestBackend.idleUntil { state(offline, "movie-1") == DownloadState.DOWNLOADED }
            offline.download(movie1)
            TestBackend.idleUntil { offline.getLatestErrorEvent().value?.contentItem?.id == "movie-1" }
            assertEquals(DownloadState.DOWNLOADED, state(offline, "movie-1"))
            click(activity.window.decorView, "Go to downloads")
            TestBackend.idleUntil {
                TestBackend.shownTexts(activity).containsAll(listOf("Downloads", "Movie 1", "Downloaded", "Movie 2", "Expired"))
            }
            // The downloaded row plays the stream that was stored (its descriptor lists an HD one first).
            click(activity.window.decorView, "Movie 1")
            val player = PlaybackTest.showPlayer(Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup())
            assertEquals(stored.request.uri.toString(), player.player.currentVideoStream!!.url)
            PlaybackTest.playBehindTheLicenceCheck(player) { player.playbackProgress?.ended?.value == true }
        }
    }

    @Test
    fun downloadsThatCantStartAreFailedOrDropped() {
        val manager = application.graph.downloadManager!!
        // movie-3 needs an entitlement, movie-4 has no download.
        download(manager, "movie-3")
        TestBackend.idleUntil { manager.getLatestErrorEvent().value?.contentItem?.id == "movie-3" }
        assertEquals(NetworkErrorCodes.ENTITLEMENT_REQUIRED, manager.getLatestErrorEvent().value!!.error.code)
        assertNull(state(manager, "movie-3"))

        download(manager, "movie-4")
        TestBackend.idleUntil { manager.getLatestErrorEvent().value?.contentItem?.id == "movie-4" }
        assertEquals(DownloadState.FAILED, state(manager, "movie-4"))
        assertEquals(NetworkErrorCodes.NOT_FOUND, manager.getLatestErrorEvent().value!!.error.code)
        assertNull(nextDownloadIntent())
    }

    /** The next request that the app sent to the download service, skipping its other services'. */
    private fun nextDownloadIntent(): Intent? = generateSequence { shadowOf(application).nextStartedService }
        .firstOrNull { it.component?.className == AmpDownloadService::class.java.name }

    /** Clicks the view that shows text, or the row around it that takes the click. */
    private fun click(view: View, text: String) {
        if (view is TextView && view.text.toString() == text) generateSequence<View>(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        if (view is ViewGroup) (0 until view.childCount).forEach { click(view.getChildAt(it), text) }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
