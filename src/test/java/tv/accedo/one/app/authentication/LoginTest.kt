package tv.accedo.one.app.authentication

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.NavController
import app.view.util.descendants
import bo.MessageDialogFragment
import com.hallmarkchannel.awe.R
import navigation.NavigationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.TestBackend.idleUntil
import tv.accedo.one.app.TestBackend.shownTexts
import tv.accedo.one.app.authentication.pages.login.LoginFragment
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.core.model.OneActionAuthenticate

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun theAuthenticateActionOpensTheBackendsFormThatSignsInThenItSignsOut() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        val graph = (main.application as OneApplication).graph
        val listener = NavigationListener(main, NavController(main), graph.configRepository, graph.epgRepository)
        listener.onSubmitAction(OneActionAuthenticate)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, intent.component?.className)

        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java, intent).setup().get()
        idleUntil { shownTexts(activity).containsAll(listOf("Sign in", "Email", "Password", "New here? Create an account")) }
        submit(activity, "viewer@example.com", "secret123")
        idleUntil { activity.isFinishing }
        assertTrue(graph.userDataStore.isLoggedIn)
        // The profile was fetched after the sign-in.
        idleUntil { graph.userDataStore.currentUserState.email == "viewer@example.com" }

        listener.onSubmitAction(OneActionAuthenticate)
        idleUntil { !graph.userDataStore.isLoggedIn }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theBackendsReasonsShowAtTheFormAndAFailedLoadShowsTheNetworkError() {
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        idleUntil { inputs(activity).size == 2 }
        submit(activity, "", "")
        idleUntil { shownTexts(activity).count { it == "This field is required." } == 2 }
        submit(activity, "viewer@example.com", "wrong")
        idleUntil { "Wrong email or password." in shownTexts(activity) }
        assertFalse("This field is required." in shownTexts(activity))
        assertFalse(activity.isFinishing)

        TestBackend.down {
            // The app started anew without a backend: the form can't load.
            (activity.application as OneApplication).onCreate()
            val offline = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
            val login = offline.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as LoginFragment
            idleUntil { login.childFragmentManager.fragments.any { it is MessageDialogFragment } }
            assertTrue(login.contentView?.visibility == View.GONE)
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        fun inputs(activity: Activity) = (activity.window.decorView as ViewGroup).descendants.filterIsInstance<OneInput>().toList()

        /** Types the email and password into the form and sends it. */
        fun submit(activity: Activity, email: String, password: String) {
            inputs(activity).forEach { it.text = if (it.key == "email") email else password }
            activity.findViewById<Button>(R.id.login_button).performClick()
        }
    }
}
