/*
 * Looks up a plugin factory by the config entry's key in one of three fixed maps. If it finds one,
 * it asks that factory for the plugin, passing the application and the config entry, plus the
 * config repository for consent management. A missing key logs a warning that names the plugin
 * kind and the key, and then yields null, so callers must handle absent plugins. Version-2
 * analytics always returns null after a similar warning, whatever its arguments.
 */
package plugins

import android.app.Application
import billing.ConfigRepository
import logging.AppLogger
import tv.accedo.one.analytics.comscore.ComscoreAnalyticsPlugin
import tv.accedo.one.analytics.mparticle.MParticleAnalyticsPlugin
import tv.accedo.one.analytics.nielsen.NielsenAnalyticsPlugin
import tv.accedo.one.analytics.pritenix.akamai.PriteNixAkamaiAnalyticsPlugin
import tv.accedo.one.consentmanagement.one.OneConsentManagementNativePlugin
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.AnalyticsPluginV2
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.PushNotificationPlugin
import tv.accedo.one.pushnotification.airship.OneAirshipPushNotificationPlugin
import tv.accedo.one.pushnotification.firebase.OneFirebasePushNotificationPlugin

/**
 * Creates the plugins that the config turns on, by the keys of its entries (features.analytics,
 * features.consentManagement, features.pushNotifications). An unknown key creates none.
 */
class PluginFactory(private val application: Application, private val configRepository: ConfigRepository) {

    /**
     * For example, the key "nielsen" finds NielsenAnalyticsPlugin.FACTORY and calls its create
     * with the application and this config.
     */
    fun createAnalyticsPlugin(config: AnalyticsConfig): AnalyticsPlugin? =
        create("analytics", config.key, ANALYTICS)?.create(application, config)

    /** The build holds no v2 analytics plugin, so each key is reported as unknown. */
    fun createAnalyticsPluginV2(key: String, integration: Integration, eventsMap: Map<String, List<EventDefinition>>): AnalyticsPluginV2? {
        AppLogger.warn("No analytics plugin '%s' in this app.", key)
        return null
    }

    fun createConsentManagementPlugin(config: GenericFeatureConfig): ConsentManagementPlugin? =
        create("consent management", config.key, CONSENT_MANAGEMENT)?.create(application, configRepository, config)

    fun createPushNotificationPlugin(config: GenericFeatureConfig): PushNotificationPlugin? =
        create("push notification", config.key, PUSH_NOTIFICATION)?.create(application, config)

    /**
     * The Elvis branch runs only on a miss, and null.also logs and still returns null. The lookup
     * is case-sensitive, so "Comscore" would not match "comscore".
     */
    private fun <T> create(kind: String, key: String, factories: Map<String, T>): T? =
        factories[key] ?: null.also { AppLogger.warn("No %s plugin '%s' in this app.", kind, key) }

    companion object {
        /**
         * These keys are the exact strings the config must use, and a plugin is only reachable
         * once its factory is entered in the matching map.
         */
        val ANALYTICS = mapOf(
            "comscore" to ComscoreAnalyticsPlugin.FACTORY,
            "mparticle" to MParticleAnalyticsPlugin.FACTORY,
            "nielsen" to NielsenAnalyticsPlugin.FACTORY,
            "pritenix" to PriteNixAkamaiAnalyticsPlugin.FACTORY,
        )
        /**
         * Only "one" is known for consent management, so any other key makes
         * createConsentManagementPlugin return null.
         */
        val CONSENT_MANAGEMENT = mapOf("one" to OneConsentManagementNativePlugin.FACTORY)
        val PUSH_NOTIFICATION = mapOf(
            "airship" to OneAirshipPushNotificationPlugin.FACTORY,
            "firebase" to OneFirebasePushNotificationPlugin.FACTORY,
        )
    }
}
