package tv.accedo.one.app.iap

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hallmarkchannel.awe.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import store.StoreStandIn
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.TestBackend
import tv.accedo.one.app.more.MoreTest
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/** On a tall phone, so that the whole More list shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class IapTest {
    private val application get() = RuntimeEnvironment.getApplication() as OneApplication
    private lateinit var activity: Activity

    @Before
    fun startSignedIn() {
        StoreStandIn.clear()
        activity = LauncherTest.launch()
        TestBackend.idleUntil { "Featured" in TestBackend.shownTexts(activity) }
        runBlocking { application.graph.authRepository.login(mapOf("email" to "viewer@example.com", "password" to "secret123")) }
    }

    private fun buy(sku: String) = StoreStandIn.recordPurchase("google", application.packageName, sku)

    private fun restoreFromTheMoreRow(): String {
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
        menu.selectedItemId = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "More" }.itemId
        TestBackend.idleUntil { "Restore purchases" in TestBackend.shownTexts(activity) }
        MoreTest.row(activity, "Restore purchases").performClick()
        TestBackend.idleUntil { dialogMessage().let { !it.isNullOrEmpty() && !it.endsWith("…") } }
        return dialogMessage()!!
    }

    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun purchasesAreRestoredAndPastOnesValidatedAndAcknowledged() {
        buy("premium_monthly")
        assertEquals("Your purchases are restored.", restoreFromTheMoreRow())

        // The app's start validated the unacknowledged purchase in its service, then the store acknowledged it.
        val intent = shadowOf(application).nextStartedService
        assertEquals(IAPValidationService::class.java.name, intent.component?.className)
        Robolectric.buildService(IAPValidationService::class.java, intent).create().startCommand(0, 1)
        TestBackend.idleUntil { StoreStandIn.heldPurchases().single().isAcknowledged }
    }

    @Test
    fun unpaidInvalidAndSignedOutPurchasesGrantNothing() {
        // The store takes no payment: the products show, buying one is not completed.
        val dialog = IAPDialogFragment()
        dialog.show((activity as FragmentActivity).supportFragmentManager, null)
        TestBackend.idleUntil { dialog.dialog != null && "premium_yearly" in texts(dialog.dialog!!.window!!.decorView) }
        clickText(dialog.dialog!!.window!!.decorView, "premium_monthly")
        TestBackend.idleUntil { "The purchase was not completed." in texts(dialog.dialog!!.window!!.decorView) }
        dialog.dismiss()

        // A receipt of an unknown product fails validation and is not acknowledged.
        val unknown = buy("free_forever")
        val failure = runCatching { runBlocking { application.graph.billingRepository.validateAndAcknowledge(unknown) } }
        assertEquals(IapPlugin.IapException.Reason.PURCHASE_VALIDATION_FAILED, (failure.exceptionOrNull() as IapPlugin.IapException).reason)
        assertFalse(StoreStandIn.heldPurchases().single().isAcknowledged)

        // Signed out, the backend validates nothing.
        runBlocking { application.graph.userRepository.logout() }
        StoreStandIn.clear()
        buy("premium_monthly")
        assertEquals("Your purchases could not be restored.", restoreFromTheMoreRow())
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickText(view: android.view.View, text: String) {
        if (view is android.widget.TextView && view.text.toString() == text) view.performClick()
        if (view is android.view.ViewGroup) (0 until view.childCount).forEach { clickText(view.getChildAt(it), text) }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
