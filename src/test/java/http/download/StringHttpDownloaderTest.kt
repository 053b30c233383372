/*
 * Tests a text downloader against a local MockWebServer whose dispatcher answers four paths: /text
 * sets two cookies and sends a CRLF body, /cookie echoes the request's Cookie header, /moved
 * redirects to /text, and anything else gets a 404. Each test makes its own downloader, and
 * cookies stored from one response are expected on that downloader's next request, so the order of
 * calls within a test matters. The server starts in the field initializer and is shut down after
 * each test.
 */
package http.download

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.MalformedURLException

@RunWith(RobolectricTestRunner::class)
class StringHttpDownloaderTest {
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/text" -> MockResponse().addHeader("Set-Cookie", "session=s1; Path=/").addHeader("set-cookie", "theme=dark").setBody("first\r\nsecond")
                "/cookie" -> MockResponse().setBody(request.getHeader("Cookie") ?: "none")
                "/moved" -> MockResponse().setResponseCode(302).addHeader("Location", "/text")
                else -> MockResponse().setResponseCode(404).setBody("missing")
            }
        }
        start()
    }
    /**
     * The trailing slash is dropped so that paths join as "$base/text".
     */
    private val base = server.url("/").toString().trimEnd('/')

    @After
    fun stop() = server.shutdown()

    @Test
    fun textIsFetchedAndItsCookiesAreSentBack() {
        val downloader = StringHttpDownloader()
        // A URL wrapped in double quotes still downloads, and the CRLF body comes back as lines
        // that each end in \n, so "first\r\nsecond" becomes "first\nsecond\n".
        assertEquals("first\nsecond\n", downloader.download("\"$base/text\"", null, true))
        assertEquals(mapOf("session" to "s1", "theme" to "dark"), downloader.cookies)
        // The order of cookies in the header is not fixed, so the header is split on "; " and
        // compared as a set.
        assertEquals(setOf("session=s1", "theme=dark"), downloader.download("$base/cookie", null, false)!!.trim().split("; ").toSet())
    }

    @Test
    fun aDownloadTimedAtNoMillisecondsStillHasABandwidth() {
        // With 10 and 0 the expected 80 is 10 times 8, so a duration of zero still yields a value
        // instead of a division by zero.
        assertEquals(80, StringHttpDownloader().computeBandwidth(10, 0))
    }

    @Test
    fun redirectIsFollowedAndRecorded() {
        val downloader = StringHttpDownloader()
        assertEquals("first\nsecond\n", downloader.download("$base/moved", null, false))
        // After the 302, mProcessedURL holds the absolute address that was finally fetched.
        assertEquals("$base/text", downloader.mProcessedURL)
    }

    @Test
    fun errorStatusOrBadUrlGivesNoText() {
        val downloader = StringHttpDownloader()
        // An error status gives no text, but the status code stays readable.
        assertNull(downloader.download("$base/nothing", null, false))
        assertEquals(404, downloader.responseCode)
        // A malformed URL also gives null, and its exception is kept for
        // HttpDownloader.takeLastException.
        assertNull(downloader.download("not a url", null, false))
        assertEquals(MalformedURLException::class.java, HttpDownloader.takeLastException()!!.javaClass)
    }
}
