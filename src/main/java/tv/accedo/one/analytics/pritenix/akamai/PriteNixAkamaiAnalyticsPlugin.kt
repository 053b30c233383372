/*
 * Links the app's analytics calls to PriteNix for Akamai playback. The player-level track either
 * attaches a collector right away or defers through PlayerCreatedListener until the container has
 * a player. attachCollector then sets the metadata and connects, and CollectorConnectionListener
 * stores the resulting collector in eventCollector. The event-level track sends custom events only
 * once that field is set, and a null or non-Akamai player releases it. Settings come from
 * properties, decoded once at construction; if decoding fails, nothing ever attaches.
 */
package tv.accedo.one.analytics.pritenix.akamai

import android.app.Activity
import android.app.Application
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector
import com.pritenix.android.collector.basecollector.model.PritenixConfig
import com.pritenix.android.collector.basecollector.model.dz_events.Event
import com.pritenix.collector.akamai.AkamaiPlayerCollector
import analytics.EventDefaults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentAwarePlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.player.akamai.OneAkamaiPlayerView
import logging.AppLogger
import kotlinx.serialization.json.Json
import kotlinx.coroutines.withContext

/**
 * Analytics plugin that attaches a PriteNix collector to an Akamai player view and forwards custom
 * events to it.
 */
class PriteNixAkamaiAnalyticsPlugin(
    val application: Application,
    val analyticsConfig: AnalyticsConfig
) : AnalyticsPlugin, ConsentAwarePlugin {

    /**
     * Set only by the connection callback and cleared by detachCollector. While it is null, custom
     * events are silently dropped, including any tracked before the connection completes.
     */
    var eventCollector: DZEventCollector? = null
    override var consentState: ConsentManagementPlugin.ConsentState? = null
        set(value) {
            field = value
            AppLogger.warn("Consent opt-out is not implemented for the PriteNix library.")
        }

    val properties: PriteNixAkamaiProperties? =
        try {
            // A missing properties element fails the !! and lands in the catch just like a decode
            // error, leaving properties null so that track always detaches.
            Json { JsonSettings.configure(this) }.decodeFromJsonElement(
                PriteNixAkamaiProperties.serializer(),
                analyticsConfig.properties!!,
            )
        } catch (e: Exception) {
            AppLogger.logger.warn("Could not parse PriteNixAkamaiProperties, disabling plugin.")
            null
        }

    override fun track(
        activity: Activity?,
        player: VideoPlayer?,
        ads: List<VideoAds>?,
        item: ContentItem?,
        s3Config: S3Config
    ) = if (player == null || properties == null) {
        detachCollector()
    } else if (player is OneAkamaiPlayerView) {
        AppLogger.logger.debug("Starting PriteNix Akamai player analytics.")
        player.container.also { container ->
            if (container.hasPlayer()) {
                AppLogger.logger.info("Akamai video player view is available. Setup the PriteNix collector.")
                attachCollector(player, item)
            } else {
                AppLogger.logger.info("Akamai video player view is unavailable during first setup. Waiting for a player state change.")
                container.addListener(
                    PlayerCreatedListener(
                        container = container,
                        plugin = this,
                        player = player,
                        item = item
                    )
                )
            }
        }
        // Makes this branch yield Unit rather than the container returned by also.
        Unit
    } else {
        detachCollector()
        AppLogger.logger.warn("Incompatible video player! This plugin only supports OneAkamaiPlayerView.")
    }

    override fun track(
        event: String,
        properties: Map<String, String>,
        propertiesOverrides: Map<String, String>,
        eventNameOverrides: Map<String, String>
    ) {

        val eventName = eventNameOverrides[event] ?: event // Use default event name if not overridden

        eventCollector?.addCustomEvent(
            Event(
                eventName,
                JSONArray().apply {
                    // Filtering uses the original event key, not the overridden name that is sent.
                    properties.convertProperties(event, propertiesOverrides).forEach { (key, value) ->
                        put(JSONObject().put(key, value))
                    }
                },
            )
        )
    }

    internal fun attachCollector(
        player: OneAkamaiPlayerView,
        item: ContentItem?,
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        // Each call launches a new connection attempt; with null properties the launched job does
        // nothing.
        properties?.let { config ->
            val bindingContext = BindingContextHolder.withContentItem(item)
            // Metadata is resolved on a background dispatcher and set through the static setter
            // before the collector is created and connected.
            DZEventCollector.setCustomMetadata(
                withContext(Dispatchers.Default) {
                    CustomMetadataLoader(
                        config,
                        bindingContext
                    ).load()
                }
            )
            AkamaiPlayerCollector.create(
                player.container.videoPlayer,
                player.context
            )
                .setConfig(PritenixConfig(config.configId, config.url))
                .connect(
                    CollectorConnectionListener(this@PriteNixAkamaiAnalyticsPlugin, player)
                )
        }
    }

    /**
     * Keep only the properties configured for the event or always allowed, with overrides applied last.
     */
    private fun Map<String, String>.convertProperties(
        event: String,
        propertiesOverrides: Map<String, String>
    ): Map<String, String> {
        // The allowed keys are the event's configured list plus the default keys, so an
        // unconfigured event allows only the defaults.
        val eventProps = (analyticsConfig.events[event] ?: emptyList<String>()) + EventDefaults.defaults().keys
        // Overrides are added last, so they replace values with the same key: properties {a:1,
        // b:2, x:9}, overrides {a:5} and allowed keys [a, b] give {a:5, b:2}.
        return (
                filter { it.key in eventProps } +
                        propertiesOverrides.filter { it.key in eventProps }
                ).toMutableMap()
    }

    /**
     * Clean up and release the event collector if needed.
     */
    private fun detachCollector() {
        // With no collector, this only clears the field and logs.
        eventCollector?.release()
        eventCollector = null
        AppLogger.logger.info("PriteNix has been released.")
    }

    companion object {
        @JvmField
        val FACTORY = object : AnalyticsPlugin.Factory {
            override fun create(
                application: Application,
                analyticsConfig: AnalyticsConfig
            ): AnalyticsPlugin =
                PriteNixAkamaiAnalyticsPlugin(application, analyticsConfig)
        }
    }
}
