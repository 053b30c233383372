package tv.accedo.one.core.plugins.interfaces

import android.app.Activity
import android.app.Application
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem

/**
 * An analytics service (v1): it gets each event that it must or is configured to track, with the
 * event's default properties and the configured overrides already bound.
 */
interface AnalyticsPlugin : ConsentAware {
    /** Events tracked whatever the configuration says. */
    val mandatoryEvents: List<String> get() = emptyList()

    /** Plugins that respect consent keep it; the others drop it. */
    override var consentState: ConsentManagementPlugin.ConsentState?
        get() = null
        set(@Suppress("UNUSED_PARAMETER") value) {}

    fun track(event: String, properties: Map<String, String>, propertiesOverrides: Map<String, String>, eventNameOverrides: Map<String, String>)

    fun trackCustomEvent(event: String, properties: Map<String, String>, propertiesOverrides: Map<String, String>, eventNameOverrides: Map<String, String>) =
        track(event, properties, propertiesOverrides, eventNameOverrides)

    /** A new player (or none) for the item. */
    fun track(activity: Activity?, videoPlayer: VideoPlayer?, videoAds: List<VideoAds>?, item: ContentItem?, s3Config: S3Config) {}

    fun crash(throwable: Throwable) {}

    fun flush() {}

    /** Creates the plugin that a config entry's key names. */
    interface Factory {
        fun create(application: Application, analyticsConfig: AnalyticsConfig): AnalyticsPlugin
    }
}

/** A plugin that is told the user's consent each time it changes. */
interface ConsentAware {
    var consentState: ConsentManagementPlugin.ConsentState?
}

typealias ConsentPlugin = ConsentAware

typealias ConsentAwarePlugin = ConsentAware

/** An analytics service (v2): it gets the events that the config maps for it, as named there. */
interface AnalyticsPluginV2 {
    val key: String

    fun track(event: String, properties: Map<String, String>)

    fun trackUser(event: String, properties: Map<String, String>)
}
