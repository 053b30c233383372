/*
 * Checks pay-TV provider sign-in against a test backend whose config account key is changed from
 * "one" to "tve" for this class and restored afterwards. The first test reads the code from the
 * screen, confirms it with a POST, lets the polling find it, then answers the preferences dialog
 * before the activity finishes. The second starts the app again with the backend unreachable, and
 * checks that dismissing the error dialog ends the flow. The third drives
 * TveIntegratedLoginTabsViewModel directly, with no config loaded.
 */
package tv.accedo.one.app.authentication

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import bo.MessageDialogFragment
import com.hallmarkchannel.awe.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.TestBackend.idleUntil
import tv.accedo.one.app.TestBackend.shownTexts
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginTabsViewModel
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginViewModel.State

/** Pay-TV provider sign-in, with the backend stand-in's config giving a "tve" account. */
@RunWith(RobolectricTestRunner::class)
class TveLoginTest {

    @Test
    fun signInWithTheProviderByTheCodeThatThePortalConfirms() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        // The length of 11 counts the spaces inside the shown code, which are removed below before
        // the code is confirmed.
        idleUntil { activity.findViewById<TextView>(R.id.text_code).text.length == 11 }
        assertTrue(shownTexts(activity).containsAll(listOf("Go to", "and enter the code")))
        // Only the end of the activation address is checked, so its host doesn't matter.
        assertTrue(shownTexts(activity).any { it.endsWith("/tve/activate") })
        val code = activity.findViewById<TextView>(R.id.text_code).text.toString().replace(" ", "")

        // PrineTiaTest.post sends the request to the backend the app currently points at, which
        // here is the edited one.
        assertEquals(200, PrineTiaTest.post("tve/confirm", """{"code":"$code"}"""))
        // The next poll, at least 15 seconds later, finds the sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // The signed-in user is asked for preferences first, and the flow ends once that is done.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog keeps the flow open, so the activity can't have finished yet.
        assertFalse(activity.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The flow ends only after the dialog is answered, here with its negative button.
        idleUntil { activity.isFinishing }
        val graph = (activity.application as OneApplication).graph
        // The backend derives the user id from the confirmed code; for example, code ABC becomes
        // "tve-ABC".
        assertEquals("tve-$code", graph.userDataStore.currentUserState.userId)
    }

    @Test
    fun aFailedFirstPollShowsTheErrorWhoseDismissalEndsTheFlow() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        TestBackend.down {
            // The app started anew without a backend; the stored config, once restored as at a
            // start, still has the pay-TV account.
            val graph = (main.application as OneApplication).apply { onCreate() }.graph
            // Waits for the config repository's restore job, so the screen sees the stored pay-TV
            // account; if job is null, nothing is awaited.
            runBlocking { graph.configRepository.job?.join() }
            val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
            // single() expects the nav host to hold exactly one fragment.
            val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
            idleUntil { fragment.childFragmentManager.fragments.any { it is MessageDialogFragment } }
            assertFalse(activity.isFinishing)
            (fragment.childFragmentManager.fragments.single() as MessageDialogFragment).dismiss()
            idleUntil { activity.isFinishing }
        }
    }

    @Test
    fun theDeviceCheckFailsWhenSignedOutAndWithoutAPayTvAccount() {
        val graph = (RuntimeEnvironment.getApplication() as OneApplication).graph
        // Built from the graph's repositories, with no screen or fragment involved.
        val viewModel = TveIntegratedLoginTabsViewModel(graph.authTveRepository, graph.configRepository, graph.userDataStore)
        viewModel.checkAuthentication()
        // A failed device check shows as the Error state.
        idleUntil { viewModel.baseState.value is State.Error }
        // No config was loaded: no pay-TV account, so polling asks nothing.
        viewModel.startPolling()
        // The condition also holds if the state is no longer an Error at all, because the safe
        // cast then gives null.
        idleUntil { (viewModel.baseState.value as? State.Error)?.error == null }
    }

    companion object {
        /**
         * Kept from startBackend to stopBackend so the edited server can be stopped.
         */
        private lateinit var backend: BackendServer

        /** A backend stand-in whose config's account is a pay-TV one. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The edit applies only if the config text is laid out exactly like this; otherwise
            // the config stays unchanged and the account key remains "one".
            backend = TestBackend.startWithConfig { it.replace("\"accounts\": [{\"enabled\": true, \"key\": \"one\"", "\"accounts\": [{\"enabled\": true, \"key\": \"tve\"") }
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.restore(backend)
    }
}
