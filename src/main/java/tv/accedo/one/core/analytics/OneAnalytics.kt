/*
 * Relays app analytics events to two kinds of plugins. The v1 kind pairs each plugin with its
 * AnalyticsConfig, and the v2 kind uses AnalyticsPluginEntry items built from the S3 config
 * integrations. Callers hand an event name and a BindingContext to track, which drops events that
 * neither a v1 plugin nor the config events map knows. Other events go through a channel to one
 * main-thread coroutine started in init, and that coroutine renders property templates and calls
 * each matching plugin. Player and ad listener callbacks turn playback states and ad events into
 * playback events, using per-player state that setVideoPlayer resets. setupPlugins must run first,
 * because both plugin lists start empty.
 */
package tv.accedo.one.core.analytics

import android.app.Activity
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting

import analytics.AnalyticsPluginEntry
import analytics.EventDefaults
import analytics.bindProperties

import app.binding.bindingContextOf as namespaced

import billing.ConfigRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import logging.AppLogger as Logger

import app.ext.buildPlayerBindings

import plugins.PluginFactory

import app.user.PreferencesDataStore

import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.BindingContextDefaults
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.analytics
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.player.VideoCompletionHelper
import tv.accedo.one.core.player.VideoSeekHelper
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Relays the analytics events from ONE to the v1 and v2 analytics plugins.
 */
class OneAnalytics(
  val preferencesDataStore: PreferencesDataStore,
  val pluginFactory: PluginFactory,
  val configRepository: ConfigRepository,
) : VideoPlayer.Listener, VideoAds.Listener, SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * One entry per enabled config key, filled by setupV1Plugins in the order of the enabled
   * configs.
   */
  @VisibleForTesting
  val plugins: MutableList<Pair<AnalyticsPlugin, AnalyticsConfig>> = mutableListOf()

  /**
   * One entry per integration scope key, added by addV2Plugin.
   */
  val pluginsV2: MutableList<AnalyticsPluginEntry> = mutableListOf()

  /**
   * Base context for video events, set to root plus the item by setVideoPlayer; each event layers
   * fresh player bindings on top.
   */
  var videoBindingContext: BindingContext = BindingContextHolder.root

  var videoPlayer: VideoPlayer? = null

  var videoCompletionHelper: VideoCompletionHelper? = null

  var videoAds: List<VideoAds>? = null

  var videoSeekHelper: VideoSeekHelper? = null

  /**
   * Decides whether a ready-and-playing state sends play or resume, and whether the ended state
   * sends complete.
   */
  var isVideoStarted: Boolean = false

  var isVideoBuffering: Boolean = false

  /**
   * -1 matches no real state, so the duplicate check in onPlayerStateChanged never skips the first
   * callback after a player switch.
   */
  var playbackState: Int = -1

  var playWhenReady: Boolean = false

  /**
   * Cancelled and replaced on every setVideoPlayer call, so at most one heartbeat loop runs per
   * instance.
   */
  var heartbeatJob: Job? = null

  /**
   * Buffer the analytics tracking, to avoid blocking the calling thread.
   */
  var eventChannelBusy = false
  /**
   * Created with default capacity, so send suspends until the consumer loop receives; track
   * launches the send in its own coroutine so its caller does not wait.
   */
  val eventChannel = Channel<Pair<String, BindingContext>>()

  init {
    // The previous handler is kept so it can be chained; crash runs first so plugins see the error
    // before the process handler acts, and with no previous handler the error is rethrown.
    val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
      crash(e)
      defaultUncaughtExceptionHandler?.uncaughtException(t, e) ?: throw e
    }
    // Single consumer, so events reach plugins one at a time.
    GlobalScope.launch(Dispatchers.Main) {
      while (!eventChannel.isClosedForReceive) {
        val pair = eventChannel.receive()
        trackInternal(pair.first, pair.second)
        // The flag clears once nothing is waiting after an event is handled; awaitForIdle polls
        // it.
        eventChannelBusy = !eventChannel.isEmpty
      }
    }

    // Lets onSharedPreferenceChanged report a language change.
    preferencesDataStore.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
  }

  /**
   * Defaults are rendered once per event and shared by all v1 plugins, while each plugin's
   * override maps are rendered per plugin; rendering runs off the main thread.
   */
  private suspend fun trackInternal(event: String, bindingContext: BindingContext) {
    val eventDefaultsBoundProps = withContext(Dispatchers.Default) {
      getBoundPropertyMap(EventDefaults.defaults(), bindingContext)
    }

    // A v1 plugin gets the event if the plugin lists it as mandatory or its config's events map
    // has it as a key.
    plugins.filter {
      it.first.mandatoryEvents.contains(event) ||
          it.second.events.containsKey(event)
    }.forEach { (plugin, config) ->
      try {
        val pluginValueOverridesBoundProps = withContext(Dispatchers.Default) {
          getBoundPropertyMap(config.valueOverrides, bindingContext)
        }

        val pluginEventNameBoundProps = withContext(Dispatchers.Default) {
          getBoundPropertyMap(config.eventNameOverrides, bindingContext)
        }

        // Events named in the config's customEvents go to trackCustomEvent; all other events go to
        // track, with the same three maps.
        if (config.customEvents.contains(event)) {
          plugin.trackCustomEvent(event, eventDefaultsBoundProps, pluginValueOverridesBoundProps, pluginEventNameBoundProps)
        } else {
          plugin.track(event, eventDefaultsBoundProps, pluginValueOverridesBoundProps, pluginEventNameBoundProps)
        }
      } catch (e: Throwable) {
        // The failure is logged per plugin, so one failing plugin does not stop the rest of the
        // loop.
        Logger.error(e, "Uncaught exception in analytics plugin '${config.key}' track method, logging and ignoring.")
      }
    }

    pluginsV2.forEach { v2Plugin ->
      if (event == "action.logout" || event == "action.login") {
        // On login or logout, each v2 integration that has user properties gets trackUser with
        // them bound. trackV2 runs either way.
        val userProps = v2Plugin.integration.userProperties
        userProps?.bindProperties(bindingContext)?.let {
          v2Plugin.plugin.trackUser(event, it)
        }
      }

      trackV2(v2Plugin, event, bindingContext)
    }
  }

  private fun trackV2(v2Plugin: AnalyticsPluginEntry, event: String, bindingContext: BindingContext) {
    // One app event can map to several definitions, each sent under its own eventName. An event
    // with no mapping sends nothing.
    v2Plugin.eventDefinitions[event]?.forEach { eventMapping ->
      val boundProps = eventMapping.properties.bindProperties(bindingContext)
      v2Plugin.plugin.track(eventMapping.eventName, boundProps)
    }
  }

  @VisibleForTesting
  suspend fun awaitForIdle(maxWaitingTimeMillis: Long = Long.MAX_VALUE) {
    withTimeoutOrNull(maxWaitingTimeMillis) {
      while (eventChannelBusy) {
        delay(10)
      }
    }
  }

  fun setVideoPlayer(
    activity: Activity,
    videoPlayer: VideoPlayer?,
    videoAds: List<VideoAds>?,
    item: ContentItem? = null,
  ) {
    // The old player and ads are detached and completion reporting is stopped before the swap, so
    // their callbacks cannot touch the new state. A null player only detaches.
    this.videoPlayer?.removeListener(this)
    this.videoCompletionHelper?.stopReporting()

    this.videoAds?.forEach { it.removeListener(this) }

    this.videoPlayer = videoPlayer
    this.videoSeekHelper = videoPlayer?.let { VideoSeekHelper(it) }
    this.videoCompletionHelper = videoPlayer?.let {
      // Reports reach plugins as playback.percentages, with player.percentages.current and
      // player.percentages.reported bound alongside the player bindings.
      VideoCompletionHelper(it, s3Config.general.analytics.playbackPercentages).apply {
        setListener { current, reported ->
          Logger.debug("Video completion: current=$current, reported=$reported")
          val playerBindings =
            videoPlayer.buildPlayerBindings(s3Config).withValues(
              namespaced(
                "player",
                mapOf(
                  "percentages" to
                    mapOf(
                      "current" to current,
                      "reported" to reported,
                    ),
                ),
              ),
            )
          track("playback.percentages", playerBindings)
        }
      }
    }
    this.videoAds = videoAds
    this.videoBindingContext = BindingContextHolder.root.withValues(item)

    // Cleared so the new player's first ready-and-playing state sends play rather than resume.
    isVideoBuffering = false
    isVideoStarted = false
    playWhenReady = false
    playbackState = -1

    this.videoPlayer?.addListener(this)

    this.videoAds?.forEach { it.addListener(this) }

    // Every v1 plugin is also handed the player, ads and item directly.
    plugins.forEach { (plugin, _) ->
      plugin.track(activity, videoPlayer, videoAds, item, s3Config)
    }

    // A new player is a requested playback of its item.
    if (videoPlayer != null) track("playback.requested", videoBindingContext.withBindings(videoPlayer.buildPlayerBindings(s3Config)))

    // The heartbeat starts only if the event is tracked at the time of this call. It waits 30 s,
    // then sends every 30 s while the player is playing. It sends straight to the channel, so
    // unlike track it adds no BindingContextDefaults bindings.
    heartbeatJob?.cancel()
    if (videoPlayer != null && isEventTracked("playback.heartbeat")) {
      // Sends a heartbeat event every 30 seconds while the video is playing.
      heartbeatJob = GlobalScope.launch(Dispatchers.Main) {
        if (!isActive) return@launch
        delay(30_000)
        while (true) {
          if (isActive && videoPlayer.isPlaying) {
            eventChannel.send(
              Pair(
                "playback.heartbeat",
                videoBindingContext.withBindings(videoPlayer.buildPlayerBindings(s3Config)),
              ),
            )
          }

          if (!isActive) return@launch
          delay(30_000)
        }
      }
    }
  }

  private fun crash(e: Throwable) {
    // Errors from each plugin are logged and skipped, so every plugin gets the crash.
    plugins.forEach { (plugin, config) ->
      try {
        plugin.crash(e)
      } catch (e: Throwable) {
        Logger.error(e, "Uncaught exception in analytics plugin '${config.key}' crash method, logging and ignoring.")
      }
    }
  }

  /**
   * Read from the repository on each access, so later config changes apply to filtering and setup.
   */
  val s3Config: S3Config
    get() = configRepository.s3ConfigOrDefault

  @VisibleForTesting
  fun getBoundPropertyMap(properties: Map<String, String>, bindingContext: BindingContext): MutableMap<String, String> =
    mutableMapOf<String, String>().apply {
      properties.forEach { entry ->
        put(entry.key, bindingContext.render(entry.value))
      }
    }

  private fun isEventTracked(event: String): Boolean {
    // True if any v1 plugin would take the event, or if the config events map has it as a key,
    // which is how v2 plugins receive events.
    return (
      plugins.any {
        it.first.mandatoryEvents.contains(event) ||
            it.second.events.containsKey(event)
      }
    ) || s3Config.analyticsEventsMap.containsKey(event)
  }

  private fun setupV1Plugins() {
    val analyticsPlugins = s3Config.features.analytics.filter { it.enabled }

    analyticsPlugins.forEach { config ->
      if (plugins.any { it.second.key == config.key }) {
        Logger.info("The <${config.key}> v1 plugin is already added.")
        return@forEach
      }
      pluginFactory.createAnalyticsPlugin(config)?.let {
        plugins.add(it to config)
      }
    }
  }

  fun applyConsent(consentState: ConsentManagementPlugin.ConsentState) {
    // Sets consent on v1 plugins only.
    plugins.forEach { plugin ->
      plugin.first.consentState = consentState
    }
  }

  fun flush() {
    plugins.forEach { (plugin, config) ->
      try {
        plugin.flush()
      } catch (e: Throwable) {
        Logger.error(e, "Uncaught exception in analytics plugin '${config.key}' flush method, logging and ignoring.")
      }
    }
  }

  fun setupPlugins() {
    setupV1Plugins()
    setupV2Plugins()
  }

  /**
   * For each scope it keeps the events that have definitions for that scope. For example,
   * {"playback.play": {"a": [d1]}} with scopes a and b gives a → {"playback.play": [d1]} and b →
   * {}. Every scope gets a map, even an empty one, so every scope gets a plugin.
   */
  fun setupV2Plugins() {
    val existingIntegrationScopes = s3Config.integrations.analytics.entries.map { it.key }

    val eventsMapPerIntegration = existingIntegrationScopes.associateWith { scope ->
      s3Config.analyticsEventsMap.mapNotNull { (event, scopeEventDefinitions) ->
        scopeEventDefinitions[scope]?.let { eventDefinitions ->
          event to eventDefinitions
        }
      }.toMap()
    }

    s3Config.integrations.analytics.forEach { (scope, integration) ->
      eventsMapPerIntegration[scope]?.let { eventsMap ->
        val integrationCopy = Integration(
          configuration = integration.configuration,
          userProperties = integration.userProperties,
        )
        // The copy carries only configuration and userProperties.
        addV2Plugin(scope, integrationCopy, eventsMap)
      }
    }
  }

  private fun addV2Plugin(key: String, integration: Integration, eventsMap: Map<String, List<EventDefinition>>) {
    // The check compares the created plugins' keys with the scope key.
    if (pluginsV2.any { it.plugin.key == key }) {
      Logger.info("The <$key> v2 plugin is already added.")
      return
    }

    val analyticsPlugin = pluginFactory.createAnalyticsPluginV2(key, integration, eventsMap)

    analyticsPlugin?.let {
      pluginsV2.add(AnalyticsPluginEntry(it, integration, eventsMap))
    }
  }

  fun track(event: String, bindingContext: BindingContext) {
    // The busy flag is set before the send, so awaitForIdle waits for this event. Default bindings
    // are added to every event sent this way.
    if (!isEventTracked(event)) return

    GlobalScope.launch(Dispatchers.Main) {
      eventChannelBusy = true
      eventChannel.send(Pair(event, bindingContext.withBindings(BindingContextDefaults.default)))
    }
  }

  override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
    // The when covers all five ad events, each mapped to its own playback event name.
    val adEvent = when (event) {
      VideoAds.AdEvent.AD_POD_START -> "playback.adPodStart"
      VideoAds.AdEvent.AD_POD_COMPLETE -> "playback.adPodComplete"
      VideoAds.AdEvent.AD_START -> "playback.adStart"
      VideoAds.AdEvent.AD_COMPLETE -> "playback.adComplete"
      VideoAds.AdEvent.AD_SKIPPED -> "playback.adSkipped"
    }
    // Ad fields are bound under the ad namespace, and duration is divided by 1000 (15000 gives
    // 15).
    track(
      adEvent,
      videoBindingContext.withBindings(videoPlayer.buildPlayerBindings(s3Config)).withValues(
        namespaced(
          "ad",
          mapOf(
            "title" to adInfo.title,
            "type" to adInfo.type,
            "duration" to adInfo.duration / 1000,
            "id" to adInfo.id,
            "pod" to mapOf(
              "id" to adInfo.podId,
            ),
            "system" to adInfo.system,
            "creative" to mapOf(
              "id" to adInfo.creativeId,
            ),
          ),
        ),
      ),
    )
  }

  override fun onAdPositionUpdate(position: Int) {
    track(
      "playback.adProgressUpdate",
      videoBindingContext.withBindings(videoPlayer.buildPlayerBindings(s3Config)).withValues(
        namespaced(
          "ad",
          mapOf(
            "position" to position,
          ),
        ),
      ),
    )
  }

  override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    // A repeat of the same pair is ignored. Otherwise the seek and completion helpers see the
    // change first.
    if (this.playWhenReady == playWhenReady && this.playbackState == playbackState) return

    videoSeekHelper?.onPlayerStateChanged(playWhenReady, playbackState)
    videoCompletionHelper?.onPlayerStateChanged(playWhenReady, playbackState)

    var playerBindings = videoBindingContext.withBindings(videoPlayer.buildPlayerBindings(s3Config))
    // Stays pause for paused ready and buffering states.
    var event = "playback.pause"

    @Suppress("MagicNumber")
    when (playbackState) {
      // idle
      1 -> { isVideoStarted = false }
      // buffering
      2 -> {
        // Entering buffering sends bufferStart. Staying in buffering with playWhenReady changed
        // sends resume or pause.
        if (this.playbackState != playbackState) {
          isVideoBuffering = true
          event = "playback.bufferStart"
          track(event, playerBindings)
        } else if (playWhenReady) {
          event = "playback.resume"
          track(event, playerBindings)
        } else {
          track(event, playerBindings)
        }
      }
      // ready
      3 -> {
        // Ready after buffering sends bufferComplete, then play, resume or pause as well.
        if (isVideoBuffering) {
          isVideoBuffering = false
          event = "playback.bufferComplete"
          track(event, playerBindings)
        }
        if (playWhenReady) {
          // The first ready-and-playing state sends play and later ones send resume.
          // isVideoStarted is reset on idle, at the end and on a player switch.
          if (isVideoStarted) {
            event = "playback.resume"
            track(event, playerBindings)
          } else {
            event = "playback.play"
            track(event, playerBindings)
          }
          isVideoStarted = true
        } else {
          track(event, playerBindings)
        }
      }
      // ended: once per playback, as the player reports the end again after releasing it
      4 -> {
        if (isVideoStarted) {
          event = "playback.complete"
          track(event, playerBindings)
        }
        isVideoStarted = false
      }
      // seek started
      5 -> {
        event = "playback.seekStart"
        track(event, playerBindings)
      }
      // seek ended
      6 -> {
        // 1 maps to forward and -1 to backward. Anything else, including no helper, gives an empty
        // direction.
        val seekDirection = when (videoSeekHelper?.lastSeekDirection) {
          1 -> "forward"
          -1 -> "backward"
          else -> ""
        }
        playerBindings = playerBindings.withValues(
          namespaced(
            "seek",
            mapOf("direction" to seekDirection),
          ),
        )
        event = "playback.seekComplete"
        track(event, playerBindings)
      }
    }

    // Stored after handling, so the next callback compares against this one.
    this.playWhenReady = playWhenReady
    this.playbackState = playbackState
  }

  override fun onPlayerError(exception: Exception) {
    // Playback errors are not tracked.
  }

  override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
    // Sent with only the root context.
    if (key == "user_preferred_language") {
      track("action.localeChange", BindingContextHolder.root)
    }
  }
}
