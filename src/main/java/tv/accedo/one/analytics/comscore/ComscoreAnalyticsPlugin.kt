/*
 * Forwards app analytics events to the ComScore SDK. Construction loads the plugin properties,
 * configures the global Analytics object and starts it. track first renames and filters each
 * event's properties into ComScore labels. It then sends screen views and unlisted events as view
 * or hidden events, writes login/logout data as persistent labels, and drives a StreamingAnalytics
 * session for playback events. Playback state lives in three shared fields: the session, the
 * content metadata from the last play, and the metadata currently set on the session. Session
 * calls do nothing while no session exists, which is before playback.requested or after it ends.
 */
package tv.accedo.one.analytics.comscore

import android.app.Application
import com.comscore.Analytics
import com.comscore.PartnerConfiguration
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.AssetMetadata
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import analytics.EventDefaults
import app.ext.DefaultPropertiesPath
import app.ext.PropertiesLoader
import app.ext.isDebuggable
import app.ext.parseIntOr
import kotlinx.serialization.json.Json
import logging.AppLogger as Logger
import logging.AppLogger.log
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentAware
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

/**
 * Construction runs the init block, which reconfigures the shared Analytics configuration and
 * starts the SDK.
 */
class ComscoreAnalyticsPlugin(
    application: Application,
    val analyticsConfig: AnalyticsConfig,
) : AnalyticsPlugin, ConsentAware {
    /**
     * Each assignment immediately rewrites the persistent cs_ucfr label. Opted out of sale gives
     * "0", not opted out gives "1", and a null state or null flag gives an empty label. The
     * login/logout branch of track derives the same value again from this field.
     */
    override var consentState: ConsentManagementPlugin.ConsentState? = null
        set(value) {
            field = value

            val cs_ucfr = value?.optedOutOfSale?.let { if (it) "0" else "1" } ?: ""

            Analytics.getConfiguration().addPersistentLabels(mapOf(KEY_CS_UCFR to cs_ucfr))
            log("set persistentLabels { $KEY_CS_UCFR : $cs_ucfr }")
        }

    companion object {
        private const val KEY_CS_UCFR = "cs_ucfr"
        private const val KEY_USER_ID = "userId"
        private const val KEY_NAME = "name"

        /**
         * Hands the plugin to its host; each create call builds a new plugin, so the init block
         * runs and Analytics.start is called again.
         */
        @JvmField
        val FACTORY: AnalyticsPlugin.Factory = object : AnalyticsPlugin.Factory {
            override fun create(application: Application, analytics: AnalyticsConfig) = ComscoreAnalyticsPlugin(application, analytics)
        }

        // Maps app property names to ComScore labels
        private val propertyMap = mapOf(
            "contentId" to "ns_st_ci",
            "channelName" to "ns_st_st",
            "publisher" to "ns_st_pu",
            "program" to "ns_st_pr",
            "seasonNumber" to "ns_st_sn",
            "episodeNumber" to "ns_st_en",
            "genre" to "ns_st_ge",
            "liveStream" to "ns_st_ia",
            "fullEpisode" to "ns_st_ce",
            "publishDate" to "ns_st_ddt",
            "airDate" to "ns_st_tdt",
            "fullScreen" to "ns_st_ws",
            "bitrate" to "ns_st_br",
            "videoPlayer" to "ns_st_mp",
            "title" to "ns_st_ep",
            "adId" to "ns_st_ad",
            "adPodId" to "ns_st_pn",
            "screenTitle" to "name",
            "screenType" to "ns_category"
        )
    }

    /**
     * Both formats are built from their factory objects on first use, so they are only created
     * when a publishDate property is converted.
     */
    private val inputDateFormat by lazy(InputDateFormatFactory)
    private val outputDateFormat by lazy(OutputDateFormatFactory)

    init {
        // Reads the plugin properties from the path named in the analytics config, together with
        // the defaults path. Unknown JSON keys are skipped rather than failing the load.
        val properties = PropertiesLoader.load(
            format = Json {
                ignoreUnknownKeys = true
            },
            context = application,
            deserializer = ComscoreProperties.serializer(),
            propertiesPath = analyticsConfig.properties,
            defaultsPath = DefaultPropertiesPath
        )

        // All configuration is applied before Analytics.start runs below.
        Analytics.getConfiguration().apply {
            setApplicationId(application.packageName)
            setApplicationName(application.applicationInfo.loadLabel(application.packageManager).toString())
            setUsagePropertiesAutoUpdateInterval(properties.autoUpdateInterval)
            // ComScore usage properties auto-update mode
            setUsagePropertiesAutoUpdateMode(
                when {
                    // autoUpdate is checked before foregroundOnly, so when both are true the first
                    // branch wins.
                    properties.autoUpdate -> 20501
                    properties.foregroundOnly -> 20500
                    else -> 20502
                }
            )

            // Partner and publisher clients are each added only when their ID is non-empty, so
            // either, both or neither may be registered.
            if (properties.partnerId.isNotEmpty()) {
                addClient(
                    PartnerConfiguration.Builder()
                        .partnerId(properties.partnerId)
                        .build()
                )
            }

            if (properties.publisherId.isNotEmpty()) {
                addClient(
                    PublisherConfiguration.Builder()
                        .publisherId(properties.publisherId)
                        .secureTransmission(true)
                        .build()
                )
            }

            // Validation mode is switched on only in debuggable builds.
            if (application.isDebuggable()) {
                enableImplementationValidationMode()
            }
        }

        Logger.i("Starting ComScore Analytics")
        Analytics.start(application)
    }

    /**
     * Every event is converted once up front, even for branches that ignore the converted labels.
     */
    override fun track(event: String, properties: Map<String, String>, propertiesOverrides: Map<String, String>, eventNameOverrides: Map<String, String>) {
        Logger.d("Received event '$event'")
        val convertedProperties = convertProperties(event, properties, propertiesOverrides)
        // Position arrives in seconds and is passed on in milliseconds. For example, "12" becomes
        // 12000, while a missing or non-numeric value becomes -1.
        val position = properties["position"]?.toLongOrNull()?.let { it * 1000 } ?: -1L
        when (event) {
            "playback.requested" -> {
                // Clearing both metadata fields lets the first playback.play of the new session
                // start it.
                contentMetadata = null
                currentlySetMetadata = null

                // Each request gets a fresh session, named from the videoPlayer and
                // videoPlayerVersion properties.
                streamingAnalytics = StreamingAnalytics().apply {
                    createPlaybackSession()
                    setMediaPlayerName(properties["videoPlayer"])
                    setMediaPlayerVersion(properties["videoPlayerVersion"])
                }
            }
            "playback.complete", "playback.stop", "playback.error" -> {
                // Ends the session and resets all state, so later session calls do nothing until
                // the next playback.requested.
                streamingAnalytics?.notifyEnd()
                streamingAnalytics = null
                contentMetadata = null
                currentlySetMetadata = null
            }
            "playback.play" -> {
                // The stored content metadata is refreshed on every play. The session receives it
                // only on the first play after a request, or after an ad pod finished with no
                // stored content.
                val contentMetadata = getContentMetadata(properties, convertedProperties)
                this.contentMetadata = contentMetadata

                // Don't restart play if already started
                if (null == currentlySetMetadata) {
                    currentlySetMetadata = contentMetadata
                    streamingAnalytics?.setMetadata(contentMetadata)
                    streamingAnalytics?.startFromPosition(position)
                    streamingAnalytics?.notifyPlay()
                }
            }
            "playback.bufferComplete" -> {
                // no-op
            }
            "playback.bufferStart" -> {
                // no-op
            }
            "playback.resume" -> {
                // Resume continues from the reported position with whatever metadata is currently
                // set.
                streamingAnalytics?.startFromPosition(position)
                streamingAnalytics?.notifyPlay()
            }
            "playback.adStart" -> {
                // The ad metadata becomes the current metadata, so a playback.play during the ad
                // does not switch back to content; playback.adPodComplete does that.
                val adMetadata = getAdvertisementMetadata(properties, convertedProperties)
                currentlySetMetadata = adMetadata
                streamingAnalytics?.setMetadata(adMetadata)
                streamingAnalytics?.startFromPosition(position)
                streamingAnalytics?.notifyPlay()
            }
            "playback.adComplete" -> {
                // adComplete and adPodStart both only end the current asset on the session,
                // leaving the metadata fields unchanged.
                streamingAnalytics?.notifyEnd()
            }
            "playback.adPodStart" -> {
                streamingAnalytics?.notifyEnd()
            }
            "playback.adPodComplete" -> {
                // Switches back to the content metadata stored by the last playback.play. Without
                // one, the next playback.play starts the content.
                val contentMetadata = this.contentMetadata
                currentlySetMetadata = contentMetadata
                if (contentMetadata != null) {
                    streamingAnalytics?.setMetadata(contentMetadata)
                    streamingAnalytics?.startFromPosition(position)
                    streamingAnalytics?.notifyPlay()
                }
            }
            "playback.heartbeat" -> {
                // no-op
            }
            "playback.qualityChange" -> {
                // no-op
            }
            "playback.seekStart" -> {
                // Seeks are reported only once content metadata exists, so seeking before the
                // first play or after the session ends sends nothing.
                if (this.contentMetadata != null) {
                    streamingAnalytics?.notifySeekStart()
                }
            }
            "playback.seekComplete" -> {
                if (this.contentMetadata != null) {
                    streamingAnalytics?.startFromPosition(position)
                    streamingAnalytics?.notifyPlay()
                }
            }
            "playback.pause" -> {
                streamingAnalytics?.notifyPause()
            }
            "screen.view" -> {
                // Screen views, and every unlisted event below, send only the converted labels
                // allowed for that event.
                Analytics.notifyViewEvent(convertedProperties)
            }
            "action.login",
            "action.logout" -> {
                // Copies every raw property into persistent labels, plus userId and the cs_ucfr
                // value, which is derived from the current consent state as in the consentState
                // setter.
                Analytics.getConfiguration().addPersistentLabels(properties + mapOf(
                        KEY_USER_ID to properties[KEY_USER_ID],
                        KEY_CS_UCFR to consentState?.optedOutOfSale?.let { if (it) "0" else "1" }.orEmpty()
                    )
                )
            }
            else -> {
                Analytics.notifyHiddenEvent(convertedProperties)
            }
        }
    }

    override fun flush() {
        Analytics.flushOfflineCache()
    }

    /**
     * The playback session shared by the track branches; it is null between sessions.
     */
    var streamingAnalytics: StreamingAnalytics? = null
    /**
     * The metadata currently applied to the session, either content or ad. Null means content
     * playback has not started in this session.
     */
    var currentlySetMetadata: AssetMetadata? = null
    /**
     * The content metadata from the last playback.play. It is reused when an ad pod ends and as
     * the related content of ad metadata.
     */
    var contentMetadata: ContentMetadata? = null

    // Get content metadata from an app event.
    private fun getContentMetadata(properties: Map<String, String>, convertedProperties: Map<String, String>): ContentMetadata {
        val isLiveStream = properties["liveStream"] == "true"
        var contentLength = 0L

        try {
            // Length arrives in seconds and is stored in milliseconds; a missing or non-numeric
            // value leaves it at 0.
            contentLength = (properties["length"]?.toLong() ?: 0L) * 1000
        } catch (ignore: NumberFormatException) {
            // no-op
        }

        // Set the media type (live vs on-demand)
        val mediaType = if (isLiveStream) {
            // Live stream.
            113
        } else {
            // On-demand: long-form from 10 minutes on, short-form below.
            val videoDurationInMinutes = contentLength / (1000 * 60)
            // For example, a length of "600" gives 600000 ms, 10 minutes and 112. A length of
            // "599" gives 9 minutes after integer division and 111, and a zero length also falls
            // to 111.
            if (videoDurationInMinutes >= 10) {
                112
            } else {
                111
            }
        }

        // The filtered, converted labels are attached as custom labels.
        return ContentMetadata.Builder()
            .length(contentLength)
            .mediaType(mediaType)
            .customLabels(convertedProperties)
            .build()
    }

    @Suppress("ComplexMethod")
    private fun convertProperty(key: String, value: String): Pair<String, String>? {
        // Properties with no entry in propertyMap are dropped, so only mapped keys can become
        // labels.
        val convertedKey = propertyMap[key] ?: return null
        val convertedValue = when {
            key == "fullScreen" && value == "true" -> "full"
            key == "fullScreen" && value == "false" -> "norm"
            key == "liveStream" && value == "true" -> "1"
            key == "liveStream" && value == "false" -> "0"
            key == "length" -> (value.parseIntOr(0) * 1000).toString()
            key == "bitrate" -> value
            // Reformats the ISO input date to yyyy-MM-dd. A parse failure or a null result gives
            // an empty value, which convertProperties later sends as "*null".
            key == "publishDate" -> try {
                inputDateFormat.parse(value)?.let { outputDateFormat.format(it) } ?: ""
            } catch (e: Exception) { "" }
            else -> value
        }
        return convertedKey to convertedValue
    }

    // Convert app properties for an event into ComScore labels, carrying over specified properties.
    private fun convertProperties(
        event: String,
        properties: Map<String, String>,
        propertiesOverrides: Map<String, String>
    ): Map<String, String> {
        // Insertion order follows the event properties first, then the overrides.
        val convertedProperties = LinkedHashMap<String, String>()
        // The config's allow list for this event. An event with no entry allows none, so only keys
        // found in EventDefaults pass.
        val allowedProperties = analyticsConfig.events[event] ?: emptyList()

        // First add/convert the props that exist on the current event
        properties.forEach { (key, value) ->
            val convertedProp = convertProperty(key, value) ?: return@forEach
            // The allow list is matched against the converted label, but the defaults check uses
            // the original app key. For example, fullScreen "true" becomes ns_st_ws "full" only if
            // ns_st_ws is allowed or fullScreen is a default key.
            if (convertedProp.first in allowedProperties || EventDefaults.defaults().containsKey(key)) {
                convertedProperties[convertedProp.first] = convertedProp.second
            }
        }

        // Then add the allowed overrides
        propertiesOverrides.forEach { (key, value) ->
            if (key in allowedProperties || EventDefaults.defaults().containsKey(key)) {
                // Overrides are keyed by label and skip conversion; since they are written last,
                // they replace a converted value with the same label.
                convertedProperties[key] = value
            }
        }

        // Empty values are sent as "*null"
        return convertedProperties.toList().associate { prop ->
            prop.first to (prop.second.takeIf { it.isNotEmpty() } ?: "*null")
        }
    }

    // Get ad metadata from an app event.
    @Suppress("ComplexMethod")
    private fun getAdvertisementMetadata(properties: Map<String, String>, convertedProperties: Map<String, String>): AdvertisementMetadata {
        var advertisementLength = 0L
        // A copy, so ns_st_cl can be added without changing the caller's map.
        val customLabels = convertedProperties.toMutableMap()
        val isLiveStream = properties["liveStream"] == "true"
        val adType = properties["adType"] ?: "other"

        // Set the ad media type (live vs on-demand)
        val mediaType = when {
            // adType is checked before liveStream, so a live pre-roll still takes the pre-roll
            // branch; liveStream only matters for other or missing ad types.
            adType == "pre-roll" -> 211
            adType == "mid-roll" -> 212
            adType == "post-roll" -> 213
            isLiveStream -> 221
            else -> 200
        }

        try {
            // The ad duration is in seconds and converted to milliseconds, so "30" gives 30000; a
            // missing or non-numeric value stays 0.
            advertisementLength = (properties["adDuration"]?.toLong() ?: 0L) * 1000
        } catch (ignore: NumberFormatException) {
            // no-op
        }

        // Replaces any ns_st_cl label from the conversion with the ad length in milliseconds.
        customLabels["ns_st_cl"] = advertisementLength.toString()

        // The related content is the last stored content metadata, which is null if an ad starts
        // before any playback.play in the session.
        return AdvertisementMetadata.Builder()
            .length(advertisementLength)
            .mediaType(mediaType)
            .relatedContentMetadata(contentMetadata)
            .customLabels(customLabels)
            .build()
    }
}
