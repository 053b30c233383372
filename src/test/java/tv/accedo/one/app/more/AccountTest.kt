package tv.accedo.one.app.more

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import fo.showPersonalisationDialog
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import network.ApiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import store.StoreStandIn
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.TestBackend.idleUntil
import tv.accedo.one.app.TestBackend.shownTexts
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.authentication.LoginTest
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContextHolder

/** The More screen's account rows: the user's preferences and deleting the account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class AccountTest {

    @Test
    fun aNewUserIsAskedForPreferencesAtSignInWhichTheBackendStoresAndTheMoreRowShows() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        idleUntil { LoginTest.inputs(login).size == 2 }
        LoginTest.submit(login, "newcomer@example.com", "secret123")
        idleUntil { dialogTexts().containsAll(listOf("What do you like to watch?", "Drama", "Comedy", "Documentary", "Skip")) }
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).findViewWithText("Comedy").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { login.isFinishing }

        val graph = (main.application as OneApplication).graph
        assertEquals(listOf("comedy"), (runBlocking { graph.userRepository.getUserPreferences() } as ApiResponse.Success).data["genres"])
        // No purchase: no subscription rows to build.
        assertEquals(emptyList<Any>(), BindingContextHolder.bindingContext.valueAt("user.subscriptions"))
        MoreTest.openMore(main)
        idleUntil { "Comedy" in shownTexts(main) }
        // The row around its preview opens the dialog on its own.
        var row = main.window.decorView.findViewWithText("Comedy")
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        idleUntil { dialogTexts().containsAll(listOf("What do you like to watch?", "Cancel")) }
    }

    @Test
    fun aSubscriberSignedInSeesTheSubscriptionInMoreUntilSignedOut() {
        StoreStandIn.clear()
        StoreStandIn.recordPurchase("google", RuntimeEnvironment.getApplication().packageName, "premium_monthly")
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        idleUntil { LoginTest.inputs(login).size == 2 }
        LoginTest.submit(login, "subscriber@example.com", "secret123")
        idleUntil { login.isFinishing }
        MoreTest.openMore(main)
        idleUntil { "premium_monthly" in shownTexts(main) }

        runBlocking { (main.application as OneApplication).graph.userRepository.logout() }
        assertEquals(emptyList<Any>(), BindingContextHolder.bindingContext.valueAt("user.subscriptions"))
        StoreStandIn.clear()
    }

    @Test
    fun signedOutThePreferencesCantLoadAndSaySo() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        (main as FragmentActivity).showPersonalisationDialog(PersonalisationDialogFragment.UiMode.STANDALONE)
        idleUntil { "Something went wrong" in dialogTexts() }
    }

    @Test
    fun deletingTheAccountSignsOutAndTheBackendForgetsIt() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        val graph = (main.application as OneApplication).graph
        runBlocking { graph.authRepository.login(mapOf("email" to "viewer@example.com", "password" to "secret123")) }
        MoreTest.openMore(main)
        idleUntil { "Delete account" in shownTexts(main) }
        MoreTest.row(main, "Delete account").performClick()
        idleUntil { "Your account and everything in it will be deleted. This can't be undone." in dialogTexts() }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !graph.userDataStore.isLoggedIn }
        assertFalse("Delete account" in shownTexts(main))
        assertEquals(401, signIn("viewer@example.com", "secret123"))
    }

    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { shownTexts(it) }.orEmpty()

    private fun View.findViewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    /** The stand-in's answer to a sign-in with these credentials. */
    private fun signIn(email: String, password: String): Int {
        val connection = URL("${System.getProperty(AppGraph.API_URL_PROPERTY)}auth/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("{\"email\": \"$email\", \"password\": \"$password\"}".toByteArray()) }
        return connection.responseCode
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
