package analytics

import android.os.Build
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.plugins.interfaces.AnalyticsPluginV2

/** A v2 analytics plugin with its settings and the events mapped for it. */
data class AnalyticsPluginEntry(
    val plugin: AnalyticsPluginV2,
    val integration: Integration,
    val eventDefinitions: Map<String, List<EventDefinition>>,
)

/** The properties that every v1 event carries, as templates. */
object EventDefaults {
    fun defaults(): Map<String, String> = mapOf(
        "platform" to "{{device.platform}}",
        "deviceModel" to "{{device.model}}",
        "timestamp" to "{{event.timestamp}}",
        "screenTitle" to "{{screen.title}}",
        "itemId" to "{{item.id}}",
        "contentId" to "{{item.id}}",
        "title" to "{{item.title}}",
        "position" to "{{player.position}}",
        "length" to "{{player.duration}}",
        "adId" to "{{ad.id}}",
        "adPodId" to "{{ad.pod.id}}",
        "adType" to "{{ad.type}}",
        "adDuration" to "{{ad.duration}}",
        "adPosition" to "{{ad.position}}",
    )

    /** The values that the default properties read. */
    fun values(): Map<String, Any?> = mapOf(
        "device" to mapOf("platform" to "android", "model" to Build.MODEL),
        "event" to mapOf("timestamp" to System.currentTimeMillis()),
    )
}

/** The properties' templates rendered against the context. */
fun Map<String, String>.bindProperties(bindingContext: BindingContext): Map<String, String> =
    mapValues { bindingContext.render(it.value) }
