/*
 * Checks the capability broadcasts the app sends to the device launcher, and how it detects the
 * current keyboard. The first test calls sendAmazonCapabilitiesBroadcast directly and reads the
 * sent intents from the application shadow. The second launches the app in a television
 * configuration and waits for the broadcast that the launch sends. The third sets the enabled
 * input methods and the default one in secure settings.
 */
package app.ext

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import tv.accedo.one.app.LauncherTest
import tv.accedo.one.app.TestBackend

@RunWith(RobolectricTestRunner::class)
class AmazonCapabilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherHearsOfSignInOrPlayOnAmazonDevicesOnly() {
        // With Robolectric's default manufacturer, nothing is broadcast.
        app.sendAmazonCapabilitiesBroadcast(isUserSignedIn = false, supportsSignIn = true, targetActivityName = "app.Main")
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())

        ShadowBuild.setManufacturer("Amazon")
        // The first call, for a user who is not signed in, carries the sign-in extras. The second,
        // for a signed-in user, carries the play extras, so the two intents are destructured in
        // that order.
        app.sendAmazonCapabilitiesBroadcast(isUserSignedIn = false, supportsSignIn = true, targetActivityName = "app.Main")
        app.sendAmazonCapabilitiesBroadcast(isUserSignedIn = true, supportsSignIn = true, targetActivityName = "app.Main")
        val (signIn, play) = shadowOf(app).broadcastIntents
        assertEquals("com.amazon.device.CAPABILITIES", signIn.action)
        assertEquals("app.Main", signIn.getStringExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS"))
        // The flags extra holds FLAG_ACTIVITY_NEW_TASK alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, signIn.getIntExtra("amazon.intent.extra.SIGNIN_INTENT_FLAGS", 0))
        assertEquals(app.packageName, play.getStringExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE"))
        assertEquals("one", play.getStringExtra("amazon.intent.extra.PARTNER_ID"))
    }

    @Test
    @Config(qualifiers = "television")
    fun theLauncherActivityAnnouncesSignInAtStartOnAFireTv() {
        // Set before the launch so the app sees the feature from its start.
        shadowOf(app.packageManager).setSystemFeature("amazon.hardware.fire_tv", true)
        val activity = LauncherTest.launch()
        // The broadcast follows the launch asynchronously, so the test idles until it appears.
        TestBackend.idleUntil { shadowOf(app).broadcastIntents.any { it.action == "com.amazon.device.CAPABILITIES" } }
        // The stand-in's config has accounts, and no one is signed in yet.
        val capabilities = shadowOf(app).broadcastIntents.single { it.action == "com.amazon.device.CAPABILITIES" }
        // single also fails if the launch sent the broadcast more than once.
        assertEquals(activity.javaClass.name, capabilities.getStringExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS"))
    }

    @Test
    fun amazonKeyboardIsToldApartFromOthers() {
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val amazon = InputMethodInfo("com.amazon.tv.ime", "com.amazon.tv.ime.Keyboard", "Fire TV", null)
        val other = InputMethodInfo("com.example.ime", "com.example.ime.Keyboard", "Other", null)
        // Both keyboards are enabled. The DEFAULT_INPUT_METHOD setting, which holds an
        // InputMethodInfo id, decides which one is current.
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(other, amazon))

        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, other.id)
        assertFalse(imm.isCurrentInputMethodAmazon(app))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, amazon.id)
        assertTrue(imm.isCurrentInputMethodAmazon(app))
    }

    companion object {
        /**
         * The launch test needs the backend, started once for the class.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
