/*
 * Sets up the Airship SDK when the plugin is built. It decodes AirshipProperties from the feature
 * config, builds config options from whichever credential pairs are non-blank, and passes them to
 * UAirship.R with this plugin as the third argument. Once onAirshipReady is invoked, it passes the
 * notification permission state to l0 and stores the UAirship instance.
 * onPostNotificationPermissionResponse reuses that stored instance, so it has no effect before the
 * ready callback. If parsing fails or no credentials are set, R is not called and airship stays
 * null.
 */
package tv.accedo.one.pushnotification.airship

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import app.ext.ContextUtils
import androidx.core.content.ContextCompat
import components.json.JsonSupport
import logging.AppLogger
import of.e_2
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.plugins.interfaces.PushNotificationPlugin
import tv.accedo.one.pushnotification.airship.model.AirshipProperties

class OneAirshipPushNotificationPlugin(val application: Application, var pushNotificationConfig: GenericFeatureConfig) :
    UAirship.c_2, PushNotificationPlugin {
    companion object {
        /**
         * A static field, so Java callers can reach it too; each create call builds a new instance
         * and so runs the init block again.
         */
        @JvmField
        val FACTORY = object : PushNotificationPlugin.Factory {
            override fun create(
                application: Application,
                pushNotificationConfig: GenericFeatureConfig
            ): PushNotificationPlugin = OneAirshipPushNotificationPlugin(application, pushNotificationConfig)
        }
    }

    /**
     * Null until the end of onAirshipReady; readers must check it before use.
     */
    private var airship: UAirship? = null

    /**
     * Airship push notification channel listener
     */
    private val airshipChannelListener = object : e_2 {
        // Logs the id, then passes this same listener object to P on o() of the stored instance;
        // that call is skipped while airship is still null.
        override fun a(channelId: String) {
            AppLogger.Logger.i("Airship channel has been created, Channel ID: $channelId")
            airship?.o()?.P(this)
        }
    }

    init {
        // An Exception thrown while building options or calling R is logged, not rethrown, so
        // plugin construction still completes.
        try {
            val airshipConfigOptions: AirshipConfigOptions? = createAirshipConfigOptions(application)
            if (airshipConfigOptions != null) {
                airshipConfigOptions.f()
                UAirship.R(application, airshipConfigOptions, this)
            } else {
                AppLogger.Logger.w("Airship config options is null! Skip Airship push notification init.")
            }
        } catch (e: Exception) {
            AppLogger.Logger.e(e, "Airship take off failed due to unexpected error.")
        }
    }

    private fun createAirshipConfigOptions(context: Context): AirshipConfigOptions? {
        // A null properties element makes !! throw inside this try, so missing and malformed
        // properties both end in a null return.
        val airshipProperties: AirshipProperties = try {
            JsonSupport.json().decodeFromJsonElement(
                AirshipProperties.serializer(),
                pushNotificationConfig.properties!!
            )
        } catch (e: Exception) {
            AppLogger.Logger.w("Could not parse AirshipProperties.")
            return null
        }

        val optionsBuilder = AirshipConfigOptions.b_2()

        // Example: with both pairs set, a debuggable build passes false to n0 and a release build
        // passes true; with only one pair, n0 is fixed to that pair's mode whatever the build
        // type.
        if (isProductionConfigured(airshipProperties) && isDevelopmentConfigured(airshipProperties)) {
            optionsBuilder.v0(airshipProperties.productionAppKey)
            optionsBuilder.w0(airshipProperties.productionAppSecret)
            optionsBuilder.g0(airshipProperties.developmentAppKey)
            optionsBuilder.h0(airshipProperties.developmentAppSecret)
            optionsBuilder.n0(!ContextUtils.isDebuggable(context))
            AppLogger.Logger.i("Airship is configured with both production and development credentials. Airship production mode: ${!ContextUtils.isDebuggable(context)}")
        } else if (isProductionConfigured(airshipProperties)) {
            optionsBuilder.v0(airshipProperties.productionAppKey)
            optionsBuilder.w0(airshipProperties.productionAppSecret)
            optionsBuilder.n0(true)
            AppLogger.Logger.i("Airship is configured with production credentials only. Airship will be enforced to be in production mode.")
        } else if (isDevelopmentConfigured(airshipProperties)) {
            optionsBuilder.g0(airshipProperties.developmentAppKey)
            optionsBuilder.h0(airshipProperties.developmentAppSecret)
            optionsBuilder.n0(false)
            AppLogger.Logger.i("Airship is configured with development credentials only. Airship will be enforced to be in development mode.")
        } else {
            AppLogger.Logger.w("Airship is not configured properly. Neither production nor development app key and secret is set!")
            return null
        }

        optionsBuilder.B0("*")
        optionsBuilder.D0("*")
        optionsBuilder.C0("*")

        optionsBuilder.p0(false)

        return optionsBuilder.Q()
    }

    /**
     * A pair counts as set only if both key and secret are non-blank; whitespace-only values count
     * as missing, like the empty-string defaults.
     */
    private fun isDevelopmentConfigured(airshipProperties: AirshipProperties): Boolean =
        airshipProperties.developmentAppKey.isNotBlank() && airshipProperties.developmentAppSecret.isNotBlank()

    private fun isProductionConfigured(airshipProperties: AirshipProperties): Boolean =
        airshipProperties.productionAppKey.isNotBlank() && airshipProperties.productionAppSecret.isNotBlank()

    override fun onAirshipReady(airship: UAirship) {
        airship.C().l0(
            when {
                // Below Android 13 no runtime permission is needed for notifications
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> true
                // From Android 13 on the POST_NOTIFICATIONS permission must be granted
                else -> ContextCompat.checkSelfPermission(application, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            }
        )

        // L() is called twice on this path, once for the check and again for the log message.
        if (airship.o().L() != null) {
            AppLogger.Logger.i("Airship channel is available, Channel ID: ${airship.o().L()}")
        } else {
            AppLogger.Logger.i("Airship channel is not available yet. Waiting for channel to be created...")
            // The same listener object goes first to P and then to B.
            airship.o().P(airshipChannelListener)
            airship.o().B(airshipChannelListener)
        }
        // Stored only after the permission state and the listener are handled, so
        // onPostNotificationPermissionResponse skips its work until this line has run.
        this.airship = airship
    }

    override fun onPostNotificationPermissionResponse(userNotificationsEnabled: Boolean) {
        // Copied to a local, because Kotlin cannot smart-cast a mutable property after a null
        // check.
        val ua: UAirship? = airship
        if (ua == null) {
            AppLogger.Logger.w("Airship is null. Skip setting userNotificationsEnabled.")
            return
        }
        ua.C().l0(userNotificationsEnabled)
        AppLogger.Logger.i("Airship notifications are ${if (userNotificationsEnabled) "enabled" else "disabled"}.")
    }
}
