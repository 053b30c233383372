/*
 * Opens the player for movie-1 through PlaybackTest.open and checks its cast view model. The init
 * message is built from the config's hashes, and without the Cast framework there is no delegate,
 * so initCast and loadMedia leave the connected and playing states unset. Playback stays on the
 * device and ends in an error whose text contains "licen".
 */
package tv.accedo.one.app.cast

import com.google.android.gms.cast.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.playback.PlaybackTest

@RunWith(RobolectricTestRunner::class)
class CastTest {
    /** Here, as on a device without Google Play services, the Cast framework can't start. */
    @Test
    fun thePlayerScreenTakesCastFromTheConfigAndWithoutTheCastFrameworkPlaysHere() {
        val fragment = PlaybackTest.open("movie-1")
        val cast = fragment.castViewModel
        assertEquals("""{"type":"init","data":{"orgHash":"org-stand-in","apiHash":"api-stand-in"}}""", cast.buildInitMessage())
        // With no delegate, the cast calls below can't reach a receiver.
        assertNull(cast.castDelegate)
        cast.initCast()
        cast.loadMedia(MediaInfo.Builder("movie-1").build(), 0)
        // Both LiveData values stay unset after initCast and loadMedia.
        assertNull(cast.getConnectedState().value)
        assertNull(cast.getPlayingState().value)
        // Matching "licen" covers both spellings of licence.
        assertTrue("licen" in PlaybackTest.errorText(fragment))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
