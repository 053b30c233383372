/*
 * Checks the terms dialog at start against a test backend whose config shows the terms at app
 * start. The test agrees once and checks the stored version, then relaunches to see that the
 * dialog stays away. It then clears the stored version, relaunches, and cancels the dialog, which
 * must finish the activity. The stored version persists across the launches inside the test, which
 * is what makes the second launch skip the dialog.
 */
package tv.accedo.one.app.dialogs

import androidx.fragment.app.DialogFragment
import android.widget.TextView
import backend.BackendServer
import com.hallmarkchannel.awe.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.MainActivity
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend

/** The terms at the start, with a backend stand-in whose config shows them there. */
@RunWith(RobolectricTestRunner::class)
class TermsTest {

    @Test
    fun termsShownAtTheStartAreAgreedToOnceAndCancellingThemLeavesTheApp() {
        val activity = LauncherTest.launch() as MainActivity
        // Waits for the dialog's view, not just the fragment, because its texts are read next.
        TestBackend.idleUntil { activity.supportFragmentManager.findFragmentByTag("terms")?.view != null }
        val terms = activity.supportFragmentManager.findFragmentByTag("terms") as OneLegalDialogFragment
        assertTrue(terms.requireView().findViewById<TextView>(R.id.content_text).text.startsWith("Terms of use"))
        // The config's title and the button are translation keys, shown translated.
        assertTrue(TestBackend.shownTexts(terms.requireView()).containsAll(listOf("Terms", "Agree")))
        terms.requireView().findViewById<TextView>(R.id.agree_button).performClick()
        TestBackend.idle(50)
        assertNull(activity.supportFragmentManager.findFragmentByTag("terms"))
        // Agreeing stores the terms version, which is "1" with this backend's config.
        assertEquals("1", (activity.application as OneApplication).graph.preferencesDataStore.termsAndConditionsVersion())

        // Agreed once, they don't show again; not agreed, cancelling them finishes the app.
        val again = LauncherTest.launch() as MainActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(again) }
        assertNull(again.supportFragmentManager.findFragmentByTag("terms"))
        (again.application as OneApplication).graph.preferencesDataStore.saveTermsAndConditionsVersion("")
        // With the stored version emptied, the terms count as not agreed and show again.
        val notAgreed = LauncherTest.launch() as MainActivity
        TestBackend.idleUntil { notAgreed.supportFragmentManager.findFragmentByTag("terms")?.view != null }
        (notAgreed.supportFragmentManager.findFragmentByTag("terms") as DialogFragment).requireDialog().cancel()
        TestBackend.idle(50)
        // Cancelling the dialog finishes the activity.
        assertTrue(notAgreed.isFinishing)
    }

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The edit applies only on an exact match of the empty list; otherwise the terms don't
            // show at start and the waits time out.
            backend = TestBackend.startWithConfig { it.replace("\"displayLocations\": []", "\"displayLocations\": [\"appStart\"]") }
        }

        /**
         * Stops the edited server and points the app back at the shared backend for the classes
         * that follow.
         */
        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.restore(backend)
    }
}
