/*
 * Checks the app's dialogs and banner with the test backend. The no-internet banner follows
 * connectivity. The network error dialog shows a title and hands its action back through a
 * fragment result. The player's and a page's error dialogs lead on to purchase and sign-in.
 * Connectivity is changed through Robolectric's ConnectivityManager shadow, and dialogs are found
 * by fragment tag or as Robolectric's latest dialog. Fixed 50 ms waits through TestBackend.idle
 * let the main looper run the resulting fragment transactions.
 */
package tv.accedo.one.app.dialogs

import android.app.AlertDialog as PlatformAlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import bo.MessageDialogFragment
import com.hallmarkchannel.awe.R
import androidx.navigation.fragment.NavHostFragment
import fo.showChildNetworkError
import fo.showNetworkError
import network.ApiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.MainActivity
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.iap.IAPDialogFragment
import tv.accedo.one.app.page.PageFragment
import tv.accedo.one.app.playback.PlaybackTest
import tv.accedo.one.core.network.NetworkErrorCodes

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    @Test
    fun theNoInternetBannerShowsWhileOfflineAndGoesWhenTheNetworkIsBack() {
        // Kept as a controller so the activity's lifecycle can be driven below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // Saved to restore later; if it is null, a connected Wi-Fi info is built in its place
        // below.
        val online = manager.activeNetworkInfo
        // A null active network is what the app sees as offline.
        connectivity.setActiveNetworkInfo(null)
        // The banner shows after a pause and resume, so the offline state is picked up when the
        // activity resumes.
        controller.pause().resume()
        TestBackend.idle(50)
        // Found by its tag "networkLost"; the cast fails if another fragment type holds that tag.
        val banner = activity.supportFragmentManager.findFragmentByTag("networkLost") as OneBannerDialogFragment
        assertEquals("Check your internet connection.", banner.requireView().findViewById<TextView>(R.id.title).text)

        connectivity.setActiveNetworkInfo(online ?: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        // Setting the info doesn't call the registered callbacks, so each one is told directly
        // that the network is available.
        connectivity.networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
        TestBackend.idle(50)
        assertNull(activity.supportFragmentManager.findFragmentByTag("networkLost"))
    }

    @Test
    fun networkErrorDialogsNameTheErrorAndHandOnTheirAction() {
        val activity = LauncherTest.launch() as MainActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        var action: String? = null
        // The dialog hands back its action as a fragment result under the key "error", the same
        // tag it is shown with.
        activity.supportFragmentManager.setFragmentResultListener("error", activity) { _, result -> action = result.getString(MessageDialogFragment.KEY_ACTION) }
        // AUTHENTICATION_REQUIRED gives the "Log in required" dialog, whose positive button hands
        // back "login".
        activity.showNetworkError((activity.application as OneApplication).graph.configRepository, ApiResponse.Error<Unit>(NetworkErrorCodes.AUTHENTICATION_REQUIRED), "error")
        TestBackend.idle(50)
        // requireDialog throws if the fragment has no dialog yet; the 50 ms wait above lets the
        // transaction run first.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("error") as DialogFragment).requireDialog() as AlertDialog
        assertEquals("Log in required", dialog.findViewById<TextView>(R.id.alertTitle)?.text.toString())
        dialog.getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.idle(50)
        assertEquals("login", action)
    }

    @Test
    fun thePlayersEntitlementErrorOffersThePurchaseAndAPagesLoginErrorTheSignIn() {
        // With movie-5, the player shows the subscription error.
        val player = PlaybackTest.openController("movie-5").get().supportFragmentManager
        // The error dialog is a child of the player fragment, not of the activity.
        TestBackend.idleUntil { player.findFragmentById(R.id.player_fragment_container)?.childFragmentManager?.fragments?.any { it is MessageDialogFragment } == true }
        val fragment = player.findFragmentById(R.id.player_fragment_container)!!
        assertEquals("Subscription required", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(R.id.alertTitle)?.text.toString())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.idle(50)
        // The purchase dialog is added to the same child fragment manager.
        assertTrue(fragment.childFragmentManager.fragments.any { it is IAPDialogFragment })

        val activity = LauncherTest.launch() as MainActivity
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        // The page fragment is looked up among the nav host's children; first throws if there is
        // none.
        val page = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.fragments.first { it is PageFragment }
        page.showChildNetworkError((activity.application as OneApplication).graph.configRepository, ApiResponse.Error<Unit>(NetworkErrorCodes.AUTHENTICATION_REQUIRED))
        TestBackend.idle(50)
        // Clears earlier recorded starts, so the next one is the sign-in screen opened by the
        // button.
        shadowOf(activity).clearNextStartedActivities()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.idle(50)
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
