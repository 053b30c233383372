/*
 * Plays a generated AAC clip from a local web server through the container's ExoVideoView. It
 * checks the event codes the view reports, its errors, audio focus handling and the licence
 * checks. Each test gets a fresh server and container: events collects the view's integer codes,
 * and errors collects the container's error callbacks. runUntil drives the main looper on the fake
 * clock while other threads run in real time. stop clears the licence manager's static values and
 * the process-wide cookie handler so one test's state does not reach the next.
 */
package app.player

import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import com.akamai.amp.license.manager.AMPLicenseManager
import com.akamai.amp.media.VideoPlayerContainer
import com.akamai.amp.media.errors.ErrorType
import licenseservice.LicenseServiceStandIn
import model.AdBreakInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.CookieHandler
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerEngineTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Only /clip.aac exists, 40 frames long. Every other path, such as /gone.aac, gets a
            // 404.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/clip.aac" -> MockResponse().setBody(Buffer().write(adtsClip(40)))
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Started while the test instance is built, so server.url works in every test; stop shuts
        // it down.
        start()
    }
    private val container = VideoPlayerContainer(context, null)
    private val events = mutableListOf<Int>()
    private val errors = mutableListOf<Pair<ErrorType, Exception?>>()

    @After
    fun stop() {
        server.shutdown()
        // These licence manager values are static and outlive the test instance, so each is
        // cleared here.
        AMPLicenseManager.setApiKey(null)
        AMPLicenseManager.serviceUrl = null
        AMPLicenseManager.f = AMPLicenseManager.LICENSE_TYPE.NONE
        // The player installs its cookie manager for the whole process.
        CookieHandler.setDefault(null)
    }

    /** AAC frames in ADTS (LC, 44.1 kHz, stereo) with silent payloads. */
    private fun adtsClip(frames: Int): ByteArray {
        val length = 7 + 32
        // The header is built once and the payload bytes stay zero, so every frame is the same 39
        // bytes. Only bytes 3 to 5 depend on length.
        val frame = ByteArray(length).also {
            it[0] = 0xFF.toByte(); it[1] = 0xF1.toByte(); it[2] = 0x50; it[3] = (0x80 or (length shr 11)).toByte()
            it[4] = (length shr 3).toByte(); it[5] = ((length and 7) shl 5 or 0x1F).toByte(); it[6] = 0xFC.toByte()
        }
        // The frame is repeated back to back, so 40 frames make a 1,560-byte clip.
        return ByteArray(frames * length) { frame[it % length] }
    }

    /** Runs the main looper on the fake clock until the condition holds, for at most ten seconds of it. */
    private fun runUntil(condition: () -> Boolean) {
        val end = SystemClock.uptimeMillis() + 10_000
        while (!condition() && SystemClock.uptimeMillis() < end) {
            // idleFor moves the fake clock 20 ms and runs due main-looper tasks, and the real
            // sleep lets other threads, such as the server's, progress. After ten fake seconds the
            // loop just returns and the test's asserts report the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun exoView(): ExoVideoView {
        container.createExoPlayer()
        // Each code the view reports is appended to events in arrival order.
        return (container.videoPlayer as ExoVideoView).also { view -> view.addPlayerEventsListener { events += it; true } }
    }

    @Test
    fun streamPlaysToItsEndAndTheViewReportsEachState() {
        val view = exoView()
        // Behind the licence check: the controller plays without the view's playMedia.
        view.playerController.play(AdBreakInfo(server.url("/clip.aac").toString(), null), 0)
        runUntil { 2 in events }

        // Codes 5, 3 and 2 must arrive in that order; the message prints the whole list when they
        // don't.
        assertTrue(events.toString(), events.indexOf(5) < events.indexOf(3) && events.indexOf(3) < events.indexOf(2))
        assertNull("ended playback releases the engine", view.playerController.getPlayer())
        assertFalse(4 in events)
        // Once the view has released its controller, it has no bitrates to tell.
        view.releasePlayer()
        assertEquals(0, view.bitratesCount)
        assertTrue(view.availableBitrates.isEmpty())
    }

    @Test
    fun theSameControllerPlaysAStreamAgainAfterItsEnd() {
        val view = exoView()
        view.playerController.play(AdBreakInfo(server.url("/clip.aac").toString(), null), 0)
        runUntil { 2 in events }
        view.playerController.play(AdBreakInfo(server.url("/clip.aac").toString(), null), 0)
        // The second run is awaited by its own 2, so events holds both runs.
        runUntil { events.count { it == 2 } == 2 }

        // Two 3s show that the second play on the same controller reached that code too.
        assertEquals(events.toString(), 2, events.count { it == 3 })
    }

    @Test
    fun audioFocusLossPausesAndOnlyATransientLossResumesOnGain() {
        val view = exoView()
        view.playerController.play(AdBreakInfo(server.url("/clip.aac").toString(), null), 0)
        runUntil { 3 in events }
        // A transient loss pauses and the gain after it resumes; a permanent loss then pauses
        // again.
        view.handleAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(view.isPlaying)
        view.handleAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(view.isPlaying)
        view.handleAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(view.isPlaying)
    }

    /** Records the container's errors in errors. */
    private fun recordErrors() = container.addListener(object : VideoPlayerContainer.VideoPlayerContainerCallback {
        override fun onResourceError(type: ErrorType, throwable: Exception?) { errors += type to throwable }
        override fun onResourceReady(resource: AdBreakInfo?) {}
        override fun onVideoPlayerCreated() {}
    })

    @Test
    fun missingStreamIsReportedWithItsHttpStatus() {
        recordErrors()
        val view = exoView()
        // The dispatcher has no route for this path, so the server answers 404.
        view.playerController.play(AdBreakInfo(server.url("/gone.aac").toString(), null), 0)
        runUntil { errors.isNotEmpty() }

        assertTrue(4 in events)
        // The view keeps the HTTP status of the failed request, and the container reports a source
        // error caused by an IOException.
        assertEquals(404, view.lastHttpErrorCode)
        assertEquals(ErrorType.TYPE_SOURCE, errors.single().first)
        assertTrue(errors.single().second is IOException)
        assertFalse(3 in events)
    }

    @Test
    fun mediaWithoutDataIsReportedAndNothingPlays() {
        recordErrors()
        // Empty media data and null media each give one container error, two in all, and the
        // server never gets a request.
        container.setMediaData("")
        container.setMedia(null)

        assertEquals(List(2) { ErrorType.VIDEO_PLAYER_CONTAINER_ERROR }, errors.map { it.first })
        assertEquals(0, server.requestCount)
    }

    @Test
    fun containerRefusesToPlayWhenTheLicenceServiceRefusesTheKey() {
        // use closes the licence service when the block ends, even if an assert fails.
        LicenseServiceStandIn().use { service ->
            AMPLicenseManager.serviceUrl = service.url() + "license"
            // Unlike exoView, this listener plays each resource the container reports ready. It
            // records events only once the container creates its player.
            container.addListener(object : VideoPlayerContainer.VideoPlayerContainerCallback {
                override fun onResourceError(type: ErrorType, throwable: Exception?) { errors += type to throwable }
                override fun onResourceReady(resource: AdBreakInfo) = container.videoPlayer.playMedia(resource, 0)
                override fun onVideoPlayerCreated() = container.videoPlayer.addPlayerEventsListener { events += it; true }
            })
            // The service refuses this key, so the container has to stop before any media request.
            container.setApiKey("app-key")
            container.playUrl(server.url("/clip.aac").toString())
            val view = container.videoPlayer as ExoVideoView
            // Straight after playUrl, neither code 9 nor a player exists.
            assertFalse("playback starts only past the check", 9 in events)
            assertNull(view.playerController.getPlayer())

            // After code 23 arrives, the view has no controller at all, no 3 was seen, and the
            // media server got no request.
            runUntil { 23 in events }
            assertFalse(AMPLicenseManager.g().i())
            assertNull(view.playerController)
            assertFalse(3 in events)
            assertEquals(0, server.requestCount)
        }
    }

    @Test
    fun localLicenceThatDoesNotDecryptIsRefused() {
        val view = exoView()
        // A licence string that does not decrypt leaves playback disallowed. The later playMedia
        // therefore sends no 9 and creates no player.
        view.setLicense("bm90IGEgbGljZW5jZQ==")
        assertFalse(view.isPlaybackAllowed)
        view.playMedia(AdBreakInfo(server.url("/clip.aac").toString(), null), 0)
        assertFalse(9 in events)
        assertNull(view.playerController.getPlayer())
    }
}
