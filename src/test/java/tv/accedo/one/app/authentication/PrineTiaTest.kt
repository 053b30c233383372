/*
 * Checks sign-in by a code entered on another device. The screen shows a six-character code, the
 * test confirms it with its own POST to the backend, and the app's polling then signs the user in.
 * A second test drives PrineTiaViewModel directly with a clock that reads Long.MAX_VALUE, so every
 * fetched code counts as expired, and counts the view states it emits. post is also used by
 * TveLoginTest to confirm its codes.
 */
package tv.accedo.one.app.authentication

import android.widget.TextView
import com.hallmarkchannel.awe.R
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.AppGraph
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.TestBackend.idleUntil
import tv.accedo.one.app.TestBackend.shownTexts
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel

@RunWith(RobolectricTestRunner::class)
class PrineTiaTest {

    @Test
    fun signInOnAnotherDeviceWithTheShownCode() {
        val main = LauncherTest.launch()
        idleUntil { "Featured" in shownTexts(main) }
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        idleUntil { "Sign in on another device" in shownTexts(activity) }
        // Opens the code flow from the sign-in form's link.
        activity.findViewById<TextView>(R.id.second_screen_link).performClick()
        // Waits for both the instruction and a code of exactly six characters.
        idleUntil { shownTexts(activity).contains("and enter this code") && activity.findViewById<TextView>(R.id.code).text.length == 6 }
        val code = activity.findViewById<TextView>(R.id.code).text.toString()
        // Only the end of the activation address is checked, so its host doesn't matter.
        assertTrue(shownTexts(activity).any { it.endsWith("/activate") })

        // The other device: the user signs in there and enters the code.
        assertEquals(200, post("auth/secondscreen/confirm", """{"code":"$code","email":"viewer@example.com","password":"secret123"}"""))
        // The activity finishes once its polling sees the confirmed code.
        idleUntil { activity.isFinishing }
        val graph = (activity.application as OneApplication).graph
        assertEquals("user-1", graph.userDataStore.currentUserState.userId)
    }

    @Test
    fun expiredCodesAreRenewedFiveTimesThenTheCodeShowsAsExpired() {
        val graph = (LauncherTest.launch().application as OneApplication).graph
        // Every code is already expired by this clock.
        val viewModel = PrineTiaViewModel(graph.authRepository, graph.userDataStore, Provider { Long.MAX_VALUE })
        val states = mutableListOf<PrineTiaViewModel.ViewState>()
        // observeForever needs no lifecycle owner and records every state in order, so the counts
        // below include each emission.
        viewModel.stateLiveData.observeForever { states += it }
        idleUntil { states.lastOrNull() is PrineTiaViewModel.ViewState.ExpiredCode }
        // Five codes arrive before the expired state, which is the renewal limit.
        assertEquals(5, states.count { it is PrineTiaViewModel.ViewState.EntryCodeArrived })
        // The get-new-code button starts five attempts anew.
        viewModel.resetAndStartFlow()
        // The second ExpiredCode ends the new round, and the total of ten codes shows that five
        // more attempts were allowed, not just one.
        idleUntil { states.count { it is PrineTiaViewModel.ViewState.ExpiredCode } == 2 }
        assertEquals(10, states.count { it is PrineTiaViewModel.ViewState.EntryCodeArrived })
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()

        /** A call of the test's own to the backend stand-in; its status. */
        fun post(path: String, json: String): Int {
            // The path has no leading slash, so the base URL from the property must end in one;
            // the request goes to whichever backend TestBackend last pointed the app at.
            val connection = URL(System.getProperty(AppGraph.API_URL_PROPERTY) + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            // use closes the stream once the JSON body is written.
            connection.outputStream.use { it.write(json.toByteArray()) }
            // Reading responseCode sends the request and waits for the answer; the connection is
            // closed only after that.
            return connection.responseCode.also { connection.disconnect() }
        }
    }
}
