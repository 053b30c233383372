/*
 * Connects the app's analytics events to the Nielsen SDK object g_2. Construction decodes
 * NielsenProperties from the config. The SDK is created only when an appId is present, using app
 * name, version and consent. The first track call attaches this plugin as a listener to the
 * current player. The second track call filters each event's properties, builds content, ad or
 * channel JSON, and calls SDK methods chosen by the event name. Pause and ad-pod/ad flags carry
 * over between calls and decide which metadata is re-sent. For non-live streams, a main-thread
 * heartbeat coroutine runs from play/resume until pause, stop, complete or removal of the player.
 */
package tv.accedo.one.analytics.nielsen

import ads.DynamicAdInsertion
import analytics.EventDefaults
import android.app.Activity
import android.app.Application
import app.ext.isDebuggable
import app.ext.notifyChanged
import com.nielsen.app.sdk.g_2
import com.nielsen.app.sdk.j_2
import components.json.JsonSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger
import org.json.JSONObject
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import java.util.concurrent.TimeUnit

class NielsenAnalyticsPlugin(
    application: Application,
    val analyticsConfig: AnalyticsConfig
) : AnalyticsPlugin, j_2, VideoPlayer.Listener {

    companion object {

        const val HEARTBEAT_PERIOD = 500L

        /**
         * These keys are always kept by convertProperties, along with configured event keys and
         * EventDefaults keys, so the metadata builders can read them.
         */
        private val NIELSEN_MANDATORY_PROPERTIES = listOf(
            "channelName",
            "playbackUrl",
            "fullEpisode",
            "publishDate",
            "hasAds",
            "contentId",
            "program",
            "title",
            "length",
            "genre",
            "adType",
            "adId",
            "adPosition"
        )

        @JvmField
        val FACTORY: AnalyticsPlugin.Factory = object : AnalyticsPlugin.Factory {
            override fun create(
                application: Application,
                analyticsConfig: AnalyticsConfig
            ): AnalyticsPlugin {
                return NielsenAnalyticsPlugin(application, analyticsConfig)
            }
        }
    }

    /**
     * A null analyticsConfig.properties (the !! throws) or undecodable JSON falls back to a
     * default NielsenProperties; init then checks that object's appId.
     */
    val properties = try {
        val props: NielsenProperties =
            JsonSupport.json().decodeFromJsonElement(
                NielsenProperties.serializer(),
                analyticsConfig.properties!!
            )
        AppLogger.info("Nielsen properties: appid=${props.appId} sfcode=${props.sfCode}")
        props
    } catch (e: Exception) {
        AppLogger.warn("Could not parse NielsenProperties.")
        NielsenProperties()
    }

    /**
     * Both formats are built lazily on first use in getContentMetaData, and each plugin reuses one
     * instance of each.
     */
    private val outputDateFormat by lazy(OutputDateFormatFactory)
    private val inputDateFormat by lazy(InputDateFormatFactory)

    override val mandatoryEvents: List<String> =
        listOf(
            "playback.requested",
            "playback.play",
            "playback.resume",
            "playback.pause",
            "playback.stop",
            "playback.complete",
            "playback.adPodStart",
            "playback.adStart",
            "playback.adComplete",
            "playback.adPodComplete",
            "playback.adProgressUpdate"
        )

    /**
     * Stays null when appId is blank or SDK creation throws; track(event) then returns after
     * building metadata, without calling the SDK.
     */
    var nielsenSdk: g_2? = null
    var videoPlayer: VideoPlayer? = null
    var videoAds: List<VideoAds>? = null
    var dynamicAdInsertion: DynamicAdInsertion? = null
    var heartbeatJob: Job? = null
    /**
     * -1 means no playhead has been recorded; stopHeartBeatReport resets it to -1.
     */
    var lastPlayheadPositionSeconds: Long = -1

    /**
     * Set on pause. Cleared on requested, and on the first play/resume after a pause, which
     * re-sends metadata.
     */
    var isPlaybackPaused = false

    var adStartPositionMillis = 0L

    var isDuringAdPod = false
    var isDuringAd = false

    /**
     * Inside a pod between ads, isDuringAdPod is still true, so this stays false and a resume
     * sends ad metadata.
     */
    val isDuringContent get() = !isDuringAd && !isDuringAdPod

    override var consentState: ConsentManagementPlugin.ConsentState? = null
        set(value) {
            field = value
            nielsenSdk?.let {
                it.R0((value?.optedOutOfSale == false).toString())
                notifyChanged()
            }
        }

    /**
     * sfcode is added only when non-empty, and the debug flag only in debuggable builds. Any
     * exception is logged and leaves nielsenSdk null.
     */
    init {
        if (properties.appId.isNullOrBlank().not()) {
            try {
                val packageName = application.packageName
                val packageInfo = application.packageManager.getPackageInfo(packageName, 0)
                val extras = JSONObject().apply {
                    put("appid", properties.appId)
                    put("appname", packageInfo.packageName)
                    put("appversion", packageInfo.versionName)
                    if (!properties.sfCode.isNullOrEmpty()) {
                        put("sfcode", properties.sfCode)
                    }
                    if (application.isDebuggable()) {
                        put("nol_devDebug", "INFO")
                    }
                }
                // The static J0 call with the application context comes before the instance is
                // constructed.
                g_2.J0(application.applicationContext)
                nielsenSdk = g_2(application.applicationContext, extras, this).apply {
                    // During init consentState is still null, so this always passes "false"; later
                    // consent changes go through the setter.
                    R0((consentState?.optedOutOfSale == false).toString())
                }
            } catch (e: Exception) {
                AppLogger.error(e)
            }
        } else {
            AppLogger.warn("NielsenProperties appid is blank, disabling plugin.")
        }
    }

    override fun track(
        activity: Activity?,
        videoPlayer: VideoPlayer?,
        videoAds: List<VideoAds>?,
        item: ContentItem?,
        s3Config: S3Config
    ) {
        // The listener is removed from the previous player before it is replaced, so that player
        // stops calling this plugin.
        this.videoPlayer?.removeListener(this)
        this.videoPlayer = videoPlayer
        this.videoAds = videoAds
        videoPlayer?.addListener(this)
        // Takes the first DynamicAdInsertion in the list, or null when there is none.
        dynamicAdInsertion = videoAds?.firstOrNull { it is DynamicAdInsertion } as? DynamicAdInsertion
        // Clearing the player also ends any running heartbeat.
        if (videoPlayer == null) {
            stopHeartBeatReport()
        }
    }

    override fun track(
        event: String,
        properties: Map<String, String>,
        propertiesOverrides: Map<String, String>,
        eventNameOverrides: Map<String, String>
    ) {
        AppLogger.info("Event: $event")

        val isLiveStream = properties["liveStream"] == "true"
        // The position arrives in seconds: "12" becomes 12000 ms, and a missing or non-numeric
        // value becomes 0.
        val position = TimeUnit.SECONDS.toMillis(properties["position"]?.toLongOrNull() ?: 0)
        // Conversion and metadata are built before the SDK null check, so they run even when the
        // plugin is disabled.
        val convertedProperties = convertProperties(event, properties, propertiesOverrides)
        val contentMetaData = getContentMetaData(convertedProperties)
        val nielsenSdk = this.nielsenSdk ?: return
        when (event) {
            // Playback state updates
            "playback.requested" -> {
                // Channel info goes to G0 only for non-live streams; E0 gets content metadata in
                // every case.
                if (isLiveStream.not()) {
                    nielsenSdk.G0(getChannelInfo(convertedProperties));
                }
                nielsenSdk.E0(contentMetaData)
                isPlaybackPaused = false
            }

            "playback.play", "playback.resume" -> {
                // Metadata is re-sent only when resuming from a pause. Ad metadata is built from
                // the unfiltered properties.
                if (isPlaybackPaused) {
                    if (isDuringContent) {
                        nielsenSdk.E0(contentMetaData)
                    } else {
                        nielsenSdk.E0(getAdMetaData(properties))
                    }
                    isPlaybackPaused = false
                }

                // A heartbeat is started only if none is running, and never for live streams.
                if ((heartbeatJob == null || heartbeatJob?.isActive == false) && isLiveStream.not()) {
                    startHeartBeatReport()
                }
            }

            "playback.pause" -> {
                // The pause flag is set for live streams too, so their resume re-sends metadata
                // even though they skip Q0 and the heartbeat.
                isPlaybackPaused = true
                if (isLiveStream.not()) {
                    stopHeartBeatReport()
                    nielsenSdk.Q0()
                }
            }

            "playback.stop" -> {
                if (isLiveStream.not()) {
                    stopHeartBeatReport()
                    nielsenSdk.Q0()
                }
            }

            "playback.complete" -> {
                if (isLiveStream.not()) {
                    stopHeartBeatReport()
                    nielsenSdk.m0()
                }
            }

            // Ad updates
            "playback.adProgressUpdate" -> {
                // A non-numeric or missing adPosition is ignored.
                properties["adPosition"]?.toLongOrNull()?.let {
                    this.nielsenSdk?.P0(it)
                }
            }

            "playback.adPodStart" -> {
                isDuringAdPod = true
            }

            "playback.adPodComplete" -> {
                // Content metadata is re-sent when a pod finishes, because adComplete skips it
                // inside a pod.
                nielsenSdk.E0(contentMetaData)
                isDuringAdPod = false
            }

            "playback.adStart" -> {
                isDuringAd = true
                // The start position is recorded in milliseconds from the converted position.
                adStartPositionMillis = position
                nielsenSdk.E0(getAdMetaData(properties))
            }

            "playback.adComplete" -> {
                nielsenSdk.Q0()
                adStartPositionMillis = 0
                // Outside a pod, content resumes right away. Inside a pod, the content metadata
                // waits for adPodComplete.
                if (isDuringAdPod.not()) {
                    nielsenSdk.E0(contentMetaData)
                }
                isDuringAd = false
            }
        }
    }

    /**
     * A key is kept only if it is in the event's configured list, EventDefaults, or the Nielsen
     * list. Overrides only replace kept keys and never add new ones. For example, {title=A, foo=B}
     * with overrides {title=C, bar=D} gives {title=C} when neither foo nor bar is listed.
     */
    private fun convertProperties(
        event: String,
        properties: Map<String, String>,
        overrides: Map<String, String>
    ): Map<String, String> {
        val eventProperties = analyticsConfig.events[event] ?: emptyList()
        val mandatoryProperties = eventProperties +
            EventDefaults.defaults().keys +
            NIELSEN_MANDATORY_PROPERTIES

        val filteredProperties = mutableMapOf<String, String>()
        properties.forEach { (key, value) ->
            if (mandatoryProperties.contains(key)) {
                filteredProperties[key] = value
            }
        }

        overrides.forEach { (key, value) ->
            if (filteredProperties.containsKey(key)) {
                filteredProperties[key] = value
            }
        }

        return filteredProperties
    }

    fun getAdLoadType(properties: Map<String, String>): String {
        // Returns "1" for live streams and "2" for everything else, including a missing flag.
        return if (properties["liveStream"] == "true") "1" else "2"
    }

    private fun getAdMetaData(properties: Map<String, String>): JSONObject? {
        // Known roll names lose their hyphen; any other value, or a missing one, becomes "ad".
        val adType = when (properties["adType"] ?: "") {
            "mid-roll" -> "midroll"
            "pre-roll" -> "preroll"
            "post-roll" -> "postroll"
            else -> "ad"
        }

        return try {
            JSONObject()
                .put("type", adType)
                .put("adModel", getAdLoadType(properties))
                .apply {
                    put("assetid", properties["adId"] ?: "")
                }
        } catch (e: Exception) {
            // On failure E0 receives null.
            AppLogger.error(e)
            null
        }
    }

    private fun getChannelInfo(properties: Map<String, String>): JSONObject? {
        return try {
            JSONObject()
                .put("channelName", properties["channelName"] ?: "")
                .put("mediaURL", properties["playbackUrl"] ?: "")
        } catch (e: Exception) {
            AppLogger.error(e)
            null
        }
    }

    private fun getContentMetaData(properties: Map<String, String>): JSONObject? {
        val isLiveStream = properties["liveStream"] == "true"
        // Only the exact string "true" counts: it gives "y" here and "1" for hasAds.
        val isFullEpisode = if ((properties["fullEpisode"] ?: "") == "true") "y" else "n"
        // An unparsable date gives "" through the catch. A null parse result gives null, and
        // org.json's put with null drops the airdate key; a missing program or genre is dropped
        // the same way.
        val airDate = try {
            inputDateFormat.parse(properties["publishDate"] ?: "")?.let(outputDateFormat::format)
        } catch (e: Exception) {
            ""
        }
        val hasAds = if ((properties["hasAds"] ?: "") == "true") "1" else "0"
        var metadata: JSONObject? = null

        try {
            // Live content sends only the type and ad model; on-demand content sends the full
            // asset description.
            metadata = if (isLiveStream) {
                JSONObject()
                    .put("type", "content")
                    .put("adModel", getAdLoadType(properties))
            } else {
                JSONObject()
                    .put("type", "content")
                    .put("assetid", properties["contentId"] ?: "")
                    .put("program", properties["program"])
                    .put("title", properties["title"] ?: "")
                    .put(
                        "length",
                        (properties["length"]?.toLongOrNull() ?: 0).toString()
                    )
                    .put("airdate", airDate)
                    .put("isfullepisode", isFullEpisode)
                    .put("adloadtype", getAdLoadType(properties))
                    .put("hasAds", hasAds)
                    .put("progen", properties["genre"])
            }
        } catch (e: Exception) {
            // After an error metadata stays null, and callers pass that null to E0.
            AppLogger.error(e)
        }

        return metadata
    }

    // SDK events are not handled
    override fun onAppSdkEvent(timestamp: Long, code: Int, description: String?) {}

    override fun onId3DataReceived(id3Data: String) {
        // Only ID3 payloads containing the Nielsen domain string are passed to K0.
        if (id3Data.contains("www.nielsen.com")) {
            nielsenSdk?.K0(id3Data);
        }
    }

    private fun startHeartBeatReport() {
        // Without a player nothing starts. Any earlier job is cancelled first, so at most one
        // heartbeat runs. The job lives in GlobalScope until stopHeartBeatReport cancels it.
        val videoPlayer = videoPlayer ?: return
        stopHeartBeatReport()
        heartbeatJob = GlobalScope.launch(Dispatchers.Main) {
            heartbeatReport(videoPlayer, this@NielsenAnalyticsPlugin)
        }
    }

    private fun stopHeartBeatReport() {
        heartbeatJob?.cancel()
        // Resetting to -1 makes the next heartbeat start with no previous playhead.
        lastPlayheadPositionSeconds = -1
    }
}
