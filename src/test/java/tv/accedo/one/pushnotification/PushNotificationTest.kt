/*
 * Robolectric tests of push notifications through the Airship plugin, run against the Airship
 * stubs and the test backend. The first test launches the app and reads the plugin's UAirship by
 * reflection once take-off has called back, then checks its options. It then answers the
 * notification permission request and feeds a Firebase message and a new token to the messaging
 * service, checking that each reaches Airship's push manager. The second test creates plugins
 * straight from feature configs and reads UAirship.shared() after each one, to tell which
 * credential sets lead to take-off and in which mode.
 */
package tv.accedo.one.pushnotification

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.urbanairship.UAirship
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.pushnotification.airship.OneAirshipPushNotificationPlugin
import tv.accedo.one.pushnotification.firebase.OneFirebasePushNotificationPlugin

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Test
    fun airshipTakesOffWithTheConfigsCredentialsAndHearsTheUsersNotificationAnswer() {
        val activity = LauncherTest.launch()
        val graph = (activity.application as OneApplication).graph
        TestBackend.idleUntil { graph.pushNotificationPlugins.isNotEmpty() }
        // single() fails unless the graph holds exactly one push plugin.
        val plugin = graph.pushNotificationPlugins.single() as OneAirshipPushNotificationPlugin
        // The Airship that called the plugin back once it had taken off, with its channel.
        val field = OneAirshipPushNotificationPlugin::class.java.getDeclaredField("airship").apply { isAccessible = true }
        // The stub posts the ready callback to the main looper, so the field stays null until the
        // looper has run.
        TestBackend.idleUntil { field.get(plugin) != null }
        val airship = field.get(plugin) as UAirship
        // The stub creates the channel in the same posted step, right after the callback, so by
        // now its id is set.
        assertTrue(airship.o().L() != null)
        assertFalse(airship.options.inProduction)
        assertEquals("stand-in", airship.options.appKey)
        assertEquals(listOf("*"), airship.options.urlAllowList)
        assertFalse(airship.options.isPromptForPermissionOnUserNotificationsEnabled)
        // Not allowed at start; the app asked, and the user allows them.
        assertFalse(airship.C().userNotificationsEnabled)
        // The test answers the recorded request itself, with a grant, through the activity's
        // handler.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(airship.C().userNotificationsEnabled)

        // A push that Firebase hands to its messaging service goes to Airship, which shows its alert; so does a new token.
        val service = Robolectric.setupService(OneFirebasePushNotificationPlugin::class.java)
        // The stub's push manager shows a notification only when the alert key is present and user
        // notifications are enabled, so this depends on the grant above.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("com.urbanairship.push.ALERT", "New episode") }))
        val shown = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New episode", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        service.onNewToken("token-1")
        // The stub keys tokens by the provider class's simple name.
        assertEquals("token-1", airship.C().tokens["FcmPushProvider"])
    }

    @Test
    fun airshipsModeFollowsTheCredentialsThatAreSet() {
        val graph = (LauncherTest.launch().application as OneApplication).graph
        fun takeOff(properties: String): UAirship? {
            graph.pluginFactory.createPushNotificationPlugin(GenericFeatureConfig(true, "airship", Json.parseToJsonElement(properties)))
            // shared() returns whichever Airship last took off, not necessarily one from this
            // call.
            return UAirship.shared()
        }
        val both = takeOff("""{"productionAppKey": "p", "productionAppSecret": "ps", "developmentAppKey": "d", "developmentAppSecret": "ds"}""")!!
        // A build that can't be debugged runs in production.
        assertTrue(both.options.inProduction)
        assertEquals("p", both.options.appKey)
        assertTrue(takeOff("""{"productionAppKey": "p", "productionAppSecret": "ps"}""")!!.options.inProduction)
        // Without a whole key and secret pair, or without properties, Airship doesn't take off.
        val last = UAirship.shared()
        assertSame(last, takeOff("""{"productionAppKey": "p", "developmentAppSecret": "ds"}"""))
        assertSame(last, takeOff("""[]"""))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = TestBackend.start()
    }
}
