package plugins

import android.app.Application
import logging.AppLogger
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Feature
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.AnalyticsPluginV2
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

/**
 * Creates the plugins that the config turns on, by their keys. The build holds no analytics or
 * consent plugin yet, so each key is reported as unknown.
 */
class PluginFactory(private val application: Application) {

    fun createAnalyticsPlugin(config: AnalyticsConfig): AnalyticsPlugin? {
        AppLogger.warn("No analytics plugin '%s' in this app.", config.key)
        return null
    }

    fun createConsentManagementPlugin(config: Feature): ConsentManagementPlugin? {
        AppLogger.warn("No consent management plugin '%s' in this app.", config.key)
        return null
    }

    fun createAnalyticsPluginV2(key: String, integration: Integration, eventsMap: Map<String, List<EventDefinition>>): AnalyticsPluginV2? {
        AppLogger.warn("No analytics plugin '%s' in this app.", key)
        return null
    }
}
