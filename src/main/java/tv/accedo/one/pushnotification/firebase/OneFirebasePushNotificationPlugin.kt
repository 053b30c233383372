/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, logs them, and hands them to the
 * FCM push helper only when an Airship plugin is registered in the application graph. Construction
 * starts two asynchronous Firebase lookups, for the installation id and the messaging token, whose
 * results are only logged.
 */
package tv.accedo.one.pushnotification.firebase

import android.app.Application

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.push.fcm.FcmPushHelper

import logging.AppLogger

import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.plugins.interfaces.PushNotificationPlugin
import tv.accedo.one.pushnotification.airship.OneAirshipPushNotificationPlugin

internal class OneFirebasePushNotificationPlugin : FirebaseMessagingService(), PushNotificationPlugin {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        AppLogger.info("OneFirebasePushNotificationPlugin: message has received, id: " + message.messageId)
        // The Airship check is re-evaluated on every message, so forwarding follows the plugin
        // list at that moment; it requires the service's application to be a OneApplication,
        // otherwise the cast throws.
        if (toAirship) FcmPushHelper.onMessageReceived(applicationContext, message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppLogger.info("OneFirebasePushNotificationPlugin: onNewToken")
        // The refreshed token goes to the helper so Airship can register with it.
        if (toAirship) FcmPushHelper.onNewToken(applicationContext, token)
    }

    /** Pushes and tokens go on to Airship when it is the push plugin. */
    private val toAirship get() = (application as OneApplication).graph.pushNotificationPlugins.any { it is OneAirshipPushNotificationPlugin }

    override fun onPostNotificationPermissionResponse(granted: Boolean) {
        super.onPostNotificationPermissionResponse(granted)
    }

    companion object {
        @JvmField
        val FACTORY = object : PushNotificationPlugin.Factory {
            // Both arguments are ignored, so each call returns a fresh instance with no
            // configuration applied.
            override fun create(
                application: Application,
                pushNotificationConfig: GenericFeatureConfig
            ): PushNotificationPlugin {
                return OneFirebasePushNotificationPlugin()
            }
        }
    }

    /**
     * Both listeners fire later on task completion, so construction never waits for Firebase.
     */
    init {
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                AppLogger.error("OneFirebasePushNotificationPlugin: Failed to initialize Firebase Cloud Messaging service")
            } else {
                // A successful task with a null result logs nothing.
                task.result?.let { installationId ->
                    AppLogger.info("OneFirebasePushNotificationPlugin: Firebase Instance id is $installationId")
                }
            }
        }

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                AppLogger.error("OneFirebasePushNotificationPlugin: Failed to get Firebase Cloud Messaging token")
            } else {
                // The token itself is a credential and is not written to the log
                task.result?.let {
                    // Only the arrival of the token is logged, never its value.
                    AppLogger.info("OneFirebasePushNotificationPlugin: Firebase token received")
                }
            }
        }
    }
}
