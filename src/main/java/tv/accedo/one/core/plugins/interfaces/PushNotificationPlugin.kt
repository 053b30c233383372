package tv.accedo.one.core.plugins.interfaces

import android.app.Application
import tv.accedo.one.core.model.config.GenericFeatureConfig

/** A push notification service, created at start from the config's pushNotifications entries. */
interface PushNotificationPlugin {
    /** The user's answer to the notification permission (Android 13 and later). */
    fun onPostNotificationPermissionResponse(userNotificationsEnabled: Boolean) {}

    /** Creates the plugin that a pushNotifications config entry's key names. */
    interface Factory {
        fun create(application: Application, pushNotificationConfig: GenericFeatureConfig): PushNotificationPlugin
    }
}
