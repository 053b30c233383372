/*
 * Hosts the Akamai video player container and plays content through the app's player interface;
 * the same view can also serve as its own on-screen controls. setMedia stores the chosen stream,
 * content item, DRM, autoplay flag and start time in shared fields and hands the URL to the
 * container. The container then calls back onVideoPlayerCreated to configure the new player, and
 * later onResourceReady, which checks the license, loads captions, attaches analytics, ID3
 * extraction and Freewheel, and starts playback from the stored start time. Player events and
 * resource errors are turned into state changes and errors for the registered listeners.
 * clearMedia resets the shared fields and releases the player.
 */
package tv.accedo.one.player.akamai

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.util.AttributeSet
import android.util.Pair
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.akamai.amp.license.manager.AMPLicenseManager
import com.akamai.amp.media.VideoPlayerContainer
import com.akamai.amp.media.errors.ErrorType
import com.akamai.amp.media.exowrapper2.drm.DrmScheme
import com.akamai.amp.id3tags.ID3TagData
import com.akamai.amp.id3tags.ID3TagExtractorMessageHandler
import com.akamai.amp.id3tags.ID3TagListener
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.hallmarkchannel.awe.R
import analytics.MediaAnalytics
import analytics.MediaAnalyticsConfig
import android.view.LayoutInflater
import app.player.ExoVideoView
import app.player.PlayerEventListener
import app.player.VideoPlayerView
import app.player2.PlayerController
import app.player2.TextTrackInfo
import app.ext.isLargeScreen
import app.ext.themeColor
import errors.LicenseException
import model.AdBreakInfo
import controls.VideoPlayerControls
import databinding.PlayerLayoutBinding
import player.util.AmpLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import logging.AppLogger
import ui.controls.PlayerControlsView
import components.json.JsonSupport
import app.mediasession.MediaSessionController
import app.mediasession.eventName
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.Subtitle
import tv.accedo.one.core.model.content.VideoStream
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.player.akamai.freewheel.OneAkamaiFreewheelPlugin
import tv.accedo.one.player.akamai.offline.OneAkamaiDownloadManager
import unnamed.OneAkamaiPlayerProperties
import app.ext.exhaustive
import app.ext.findStream
import app.ext.isAnyAdBeingPlayed
import app.ext.isFastForwardOrRewind
import app.ext.reset

/**
 * A view wrapping the Akamai player, usable both as a [VideoPlayer] and as [VideoPlayerControls].
 *
 * It handles audio and subtitle track selection and, when configured, Freewheel ads through
 * [OneAkamaiFreewheelPlugin].
 */
open class OneAkamaiPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), VideoPlayer, VideoPlayerControls,
    VideoPlayerContainer.VideoPlayerContainerCallback, PlayerEventListener, VideoAds.Listener, ID3TagListener {

    override val name = "Akamai Player"
    /**
     * The player and the controls are this same instance, so hosting code adds this view itself to
     * its layout.
     */
    override val view: View get() = this

    override val contentItem: ContentItem? get() = currentContentItem

    /**
     * Set by setPlayerConfiguration. It stays null when no configuration was given or decoding
     * failed; then analytics and Freewheel stay off and an empty license key is used.
     */
    var properties: OneAkamaiPlayerProperties? = null
    /**
     * Assigned only at the end of onVideoPlayerCreated, so every getter reading it returns its
     * default (0, false or empty) until the container has created a player.
     */
    var videoPlayerView: VideoPlayerView? = null
    /**
     * Created by setPlayerConfiguration only when the decoded properties carry a freewheel
     * section; every call on it below is null-safe.
     */
    var oneAkamaiFreewheelPlugin: OneAkamaiFreewheelPlugin? = null

    /**
     * Binding to the player layout.
     */
    val binding = PlayerLayoutBinding.inflate(LayoutInflater.from(context), this)

    override val playbackInfo: PlaybackDescriptor.PlaybackInfo? get() = currentPlaybackInfo
    override val videoStream: VideoStream? get() = currentVideoStream
    /**
     * Together with the next five fields, set by setMedia only when a stream is found, and reset
     * by clearMedia.
     */
    var currentContentItem: ContentItem? = null
    var currentPlaybackInfo: PlaybackDescriptor.PlaybackInfo? = null
    var currentVideoStream: VideoStream? = null
    var currentDrm: VideoStream.Drm? = null
    var autoplay: Boolean = true
    /**
     * Milliseconds; onResourceReady converts it to whole seconds before playback starts.
     */
    var startTime: Long = 0L

    /**
     * Built on first use, which is the license check in onResourceReady.
     */
    val licenseManager by lazy { license.LocalLicenseValidator(context) }

    /** Message handler extracting ID3 tags from the playing stream. */
    val id3TagExtractorMessageHandler = ID3TagExtractorMessageHandler()

    /** Ad plugins currently attached to this view. */
    private var videoAds: List<VideoAds>? = null

    /**
     * Receives state changes, errors, ID3 data and DRM-expiry notices; the callbacks below iterate
     * it directly, and with an empty set nothing is reported.
     */
    override val playerListeners: MutableSet<VideoPlayer.Listener> = mutableSetOf()

    /**
     * Empty until onVideoPlayerCreated has assigned the view.
     */
    override val version get() = videoPlayerView?.versionDescription.orEmpty()

    val container: VideoPlayerContainer get() = binding.videoPlayerContainer

    /**
     * Ratio of container width to player view width. For example, a 1920 px container and a 960 px
     * player view give 2.0. A missing view, or a zero width on either side, gives 1.
     */
    override val maxScaleFactor: Float
        get() {
            val videoPlayerView = videoPlayerView
            return if ((videoPlayerView != null) && (videoPlayerView.width > 0) && (container.width > 0)) {
                container.width.toFloat() / videoPlayerView.width
            } else {
                1f
            }
        }

    /**
     * 0 when the player view is missing or is not an ExoVideoView.
     */
    override val frameRate get() = (videoPlayerView as? ExoVideoView)?.fps ?: 0f

    override val hideTimeout get() = 4_000L

    override val currentPosition get() = videoPlayerView?.currentTimelinePositionMS ?: 0

    /**
     * Taken from the underlying ExoPlayer and truncated to Int; 0 while no player is reachable.
     */
    override val duration get() = ampBasePlayer?.duration?.toInt() ?: 0

    override val bufferPercentage get() = videoPlayerView?.bufferingPercentage ?: 0

    override val size: Size get() = Size(width, height)

    /**
     * The setter attaches or detaches playerControlsOverlay as a child. The same flag decides in
     * onVideoPlayerCreated and dispatchKeyEvent whether the controls are wired to the player.
     */
    var mediaControlsEnabled: Boolean = false
        set(value) {
            field = value

            if (value) addView(playerControlsOverlay) else removeView(playerControlsOverlay)
        }

    /**
     * Whether the window was hidden since the current media was set.
     */
    var mediaHadWindowVisibilityChange: Boolean = false

    /**
     * Connects the player to the media session.
     */
    val akamaiMediaSessionConnector = MediaSessionController(context)

    /**
     * Delegates to the session owned by the media session controller created with this view.
     */
    override val mediaSession: MediaSessionCompat get() = akamaiMediaSessionConnector.mediaSession

    /**
     * A lazily initialised view of the media player controls.
     */
    val playerControlsOverlay: PlayerControlsView by lazy { PlayerControlsView(context, attrs) }

    /**
     * Reaches the ExoPlayer through getExo, which uses reflection. The result is null when the
     * container has no player, or the player is not an ExoVideoView.
     */
    val ampBasePlayer: SimpleExoPlayer?
        get() = binding.videoPlayerContainer.videoPlayer?.let { getExo(it)?.getPlayer() }

    /**
     * Read by canSeekBackward and canSeekForward, and pushed to the overlay by
     * setTrickPlayEnabled.
     */
    var isTrickPlayAllowed = true

    /**
     * The list of available data track descriptions.
     */
    val textTracks: List<Pair<Int, String>> get() {
        // Pairs the first element of each data track's key with its label, in the subtitle view's
        // order. Text track indexes in setSelectedTrack and selectedCaptionIndex refer to this
        // order.
        val captions = binding.subtitleView.dataTracks
        return captions.map { (trackType, label) -> Pair(trackType.first, label) }
    }

    /**
     * The caption button is defined in the controller overlay.
     */
    var ccButton: ImageButton? = null

    /**
     * Index of the selected text track, -1 when captions are off.
     */
    var selectedCaptionIndex = -1

    /** Takes the track chosen in the track menu; the player screen saves the choice through its TrackManager. */
    var onTrackSelected: (trackType: Int, trackIndex: Int) -> Unit = ::setSelectedTrack

    /**
     * 0 while no ExoPlayer is reachable.
     */
    override val audioSessionId: Int get() = ampBasePlayer?.audioSessionId ?: 0

    override val isPlaying: Boolean get() = videoPlayerView?.isPlaying() ?: false

    /**
     * @return True if the currently playing media's content is live.
     */
    override val isLive: Boolean get() = videoPlayerView?.isLive() ?: false

    /**
     * @return Average measured bit rate of the video in Kbps.
     */
    override val averageBitrate : Long get() {
        // Converts the ExoPlayer bitrate from bits per second to kilobits by integer division. For
        // example, 5_000_000 becomes 5000. A missing format or player gives 0.
        ampBasePlayer?.let {
            return it.videoFormat?.averageBitrate?.toLong()?.div(1000) ?: 0
        }
        return 0
    }

    /**
     * Gets the current actual bitrate of media
     * @return  Current actual bitrate
     */
    override val bitrate : Long get() {
        ampBasePlayer?.let {
            // Same conversion as averageBitrate. ExoPlayer's Format.NO_VALUE of -1 divides to 0 in
            // Long arithmetic, so an unknown bitrate also reads as 0.
            return it.videoFormat?.bitrate?.toLong()?.div(1000) ?: 0
        }
        return 0
    }

    /**
     * Reads the current window of the ExoPlayer timeline into a fresh Timeline.Window on each
     * access; 0 without a player.
     */
    override val currentUnixTimeMs: Long
        get() = ampBasePlayer?.let { it.currentTimeline.getWindow(it.currentWindowIndex, Timeline.Window()).currentUnixTimeMs } ?: 0L

    override val windowStartTimeMs: Long
        get() = ampBasePlayer?.let { it.currentTimeline.getWindow(it.currentWindowIndex, Timeline.Window()).windowStartTimeMs } ?: 0L

    init {
        // Reads the XML attributes first. When the attribute is true, the mediaControlsEnabled
        // setter adds the overlay before the rest of the setup runs; recycle frees the typed
        // array.
        context.obtainStyledAttributes(attrs, R.styleable.OneAkamaiPlayerView, defStyleAttr, 0).apply {
            mediaControlsEnabled = getBoolean(R.styleable.OneAkamaiPlayerView_mediaControlsEnabled, mediaControlsEnabled)
            recycle()
        }

        binding.videoPlayerContainer.apply {
            // Registering this view as container listener is what routes onVideoPlayerCreated,
            // onResourceReady and onResourceError here.
            enableAutoRecovery()
            addListener(this@OneAkamaiPlayerView)

            // Larger buffers on large screens.
            if (context.isLargeScreen) {
                createLoadControl(50_000, 100_000, 5_000, 10_000)
            }
        }

        with(binding.progressBar) {
            // The primary theme colour tints both the determinate and the indeterminate progress
            // drawables.
            val tintColor = ColorStateList.valueOf(themeColor(R.attr.colorPrimary))
            progressTintList = tintColor
            indeterminateTintList = tintColor
            reset()
        }

        // The button is looked up in the overlay even when the overlay is not attached, so the
        // click handler exists in player-only mode too.
        val ccButton = playerControlsOverlay.findViewById<ImageButton>(R.id.cc)
        ccButton.setImageResource(R.drawable.cc_selector)
        ccButton.setOnClickListener {
            // 3: text tracks
            showTrackSelectorDialog(3, addOffOption = true)
        }
        this.ccButton = ccButton

        // Applies the current configuration once at construction.
        onConfigurationChanged(resources.configuration)
    }

    // Reads the player instance kept in a private field of the Akamai view.
    private fun getExo(videoPlayerView: VideoPlayerView): PlayerController? {
        // The field is looked up by name on ExoVideoView. getDeclaredField throws NoSuchFieldException
        // when no field of that name exists, and the cast yields null when the value is not a
        // PlayerController.
        val f = ExoVideoView::class.java.getDeclaredField("playerController").apply { isAccessible = true }
        // Reflection runs on every call, including each access to ampBasePlayer and each
        // seekToLive.
        return (videoPlayerView as? ExoVideoView)?.let { f[it] } as? PlayerController
    }

    /**
     * Forwards ID3 tag data to the player listeners.
     */
    override fun onFoundID3TagData(iD3TagData: ID3TagData): Boolean {
        val metadata = iD3TagData.data

        val listeners = playerListeners
        for (listener in listeners) listener.onId3DataReceived(metadata)

        // Returns true whatever the number of listeners, including none.
        return true
    }

    /**
     * The player is ready for playback: captions, analytics and ads are set up, then playback starts.
     */
    override fun onResourceReady(h: AdBreakInfo?) {
        // Both checks must fail for playback to stop: either the Akamai license manager check or
        // the local validator on the configured key is enough to continue.
        val licenseManagerInvalid = !AMPLicenseManager.g().k(context)
        val isInvalidLicense = !licenseManager.checkLicense(properties?.licenseKey ?: "")

        if (licenseManagerInvalid && isInvalidLicense) {
            // The exception propagates out of this container callback before captions, analytics
            // or playback are set up.
            throw LicenseException(
                "Invalid Akamai Player license key.\n" +
                    "Please make sure your device is compatible with the currently installed application."
            )
        }

        try {
            // Captions are loaded before the playback coroutine, so the subtitle view is bound to
            // the player before play is requested.
            initCaptions()
        } catch (e: IllegalArgumentException) {
            // Could not initialise, so CCs will not be available.
            AppLogger.error(e)
        }

        // Without a lifecycle owner in the view tree nothing in this block runs, so playback never
        // starts. Analytics is attached before the ad plugin sees the resource and before play is
        // requested.
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Main) {
            initAkamaiMediaAnalyticsTracker()
            oneAkamaiFreewheelPlugin?.onResourceReady(h)

            val player = binding.videoPlayerContainer.videoPlayer

            if (player == null) {
                AppLogger.warn("Video player is null, stop video playback init.")
                return@launch
            }

            // Attaches the ID3 handler only here, after the player exists; the cast gives null for
            // a player that is not an ExoVideoView.
            id3TagExtractorMessageHandler.attach(player as? ExoVideoView)
            id3TagExtractorMessageHandler.addListener(this@OneAkamaiPlayerView)

            val contentDuration = currentContentItem?.videoDuration
            // Integer division drops the remainder, so a startTime of 90_500 ms starts at second
            // 90.
            val startTimeSeconds = (startTime / 1000).toInt()
            // A positive videoDuration plays with a bounded range; a null or zero duration falls
            // back to plain playMedia from the same start second.
            if (contentDuration != null && contentDuration > 0) {
                AppLogger.info("Play content with duration: $contentDuration")
                player.playMediaWithRange(h, startTimeSeconds, contentDuration)
            } else {
                AppLogger.info("Play content without knowing duration.")
                player.playMedia(h, startTimeSeconds)
            }
        }
    }

    /**
     * Initialises the Akamai media analytics tracker with the resolved dimensions.
     */
    private suspend fun initAkamaiMediaAnalyticsTracker() = withContext(Dispatchers.Main) {
        // Returns early with no tracker when the analytics section is missing, no content item is
        // set, or the section is disabled.
        val akamaiMediaAnalytics = (properties?.akamaiMediaAnalytics ?: return@withContext)
        val contentItem = currentContentItem ?: return@withContext

        if (!akamaiMediaAnalytics.enabled) {
            AppLogger.info("Akamai Media Analytics is disabled.")
            return@withContext
        }

        // Resolve the dimension values against the content item off the main thread.
        val renderContext = BindingContextHolder.forContentItem(contentItem)
        // Each dimension value is resolved against the content item on the IO dispatcher; the
        // result keeps the original keys, and the config is then built back on the main thread.
        val resolvedDimensions = withContext(Dispatchers.IO) {
            akamaiMediaAnalytics.dimensions.mapValues { property ->
                renderContext.resolve(property.value)
            }
        }

        val trackerConfig = MediaAnalyticsConfig()
        trackerConfig.setDimensions(resolvedDimensions)
        trackerConfig.setBeacon(akamaiMediaAnalytics.beacon)
        // Attaches to whatever player the container holds at this point.
        MediaAnalytics.attach(binding.videoPlayerContainer.videoPlayer, trackerConfig)
    }

    /**
     * Adds a listener to the controls overlay.
     */
    override fun addListener(listener: VideoPlayerControls.Listener) {
        // Listeners are notified of overlay visibility changes, not of playback events.
        playerControlsOverlay.addVisibilityListener(listener)
    }

    /**
     * Removes the specified listener
     */
    override fun removeListener(listener: VideoPlayerControls.Listener) {
        playerControlsOverlay.removeVisibilityListener(listener)
    }

    /**
     * The Freewheel plugin, when configured.
     */
    override val builtInVideoAds: List<VideoAds> get() = listOfNotNull(oneAkamaiFreewheelPlugin)

    /**
     * Attaches the given ad plugins, replacing the previous ones.
     */
    override fun setVideoAds(ads: List<VideoAds>?) {
        // Old plugins lose this listener before the new list is stored, so they no longer reach
        // onAdEvent. Passing null detaches all of them.
        videoAds?.forEach { it.removeListener(this) }
        videoAds = ads
        playerControlsOverlay.setVideoAds(ads)
        videoAds?.forEach { it.addListener(this) }
    }

    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        // The overlay is hidden while the reporting plugin plays an ad and shown again after each
        // event where it does not.
        playerControlsOverlay.visibility = if (videoAds.isAdsBeingPlayed()) View.GONE else View.VISIBLE
    }

    /**
     * Returns the decoded properties, or null when none were decoded.
     */
    override fun getPlayerConfiguration(): Any? = properties

    /**
     * Read the properties required to initialise the player and Freewheel Ads Plugin.
     */
    override fun setPlayerConfiguration(playerConfig: JsonElement) {
        try {
            // Any decoding exception leaves properties null, and the player still works without
            // the extended features.
            properties = JsonSupport.json().decodeFromJsonElement(OneAkamaiPlayerProperties.serializer(), playerConfig)
        } catch (e: Exception) {
            AppLogger.warn("Could not parse OneAkamaiPlayer properties. Extended player capabilities will not work.")
            properties = null
        } finally {
            // Runs after both success and failure. A Freewheel plugin is built only from a decoded
            // freewheel section, together with any amazonPublisherServices section.
            properties?.freewheel?.let {
                oneAkamaiFreewheelPlugin = OneAkamaiFreewheelPlugin(this, it, properties?.amazonPublisherServices)
            }

            AppLogger.info("OneAkamaiPlayer runtime configuration: $properties")
        }
    }

    override fun canPause(): Boolean = true

    /**
     * Captions and audio tracks.
     */
    override fun getTrackCount(trackType: Int): Int = when (trackType) {
        // For audio, the count is the number of track groups the player view reports; text tracks
        // come from the subtitle view's data tracks.
        1 -> videoPlayerView?.availableAudioTracks?.length ?: 0
        3 -> textTracks.size
        else -> 0
    }

    /**
     * Retrieve a list of available tracks.
     */
    override fun getTracks(trackType: Int): List<VideoPlayer.TrackFormat> {
        val tracks = mutableListOf<VideoPlayer.TrackFormat>()

        // Null when the selector is not a DefaultTrackSelector or no tracks have been mapped yet;
        // the groups derived from it are used only for text tracks.
        val trackInfo = (ampBasePlayer?.trackSelector as? DefaultTrackSelector)?.currentMappedTrackInfo
        val trackGroups = trackInfo?.getTrackGroups(2)

        when (trackType) {
            1 -> {
                // One TrackFormat is produced per format inside each audio group, all carrying the
                // group index t. A format without an id gets "index/t", for example "index/2".
                videoPlayerView?.availableAudioTracks?.let { audioTracks ->
                    for (t in 0 until audioTracks.length) {
                        val tg = audioTracks.get(t)
                        for (fmt in 0 until tg.length) {
                            val f = tg.getFormat(fmt)
                            // A language is kept only when it is not in supportedLanguages, then
                            // uppercased. For example "fr", if absent from that list, becomes
                            // "FR"; otherwise the language is empty.
                            val language = f.language?.takeIf { it !in VideoPlayer.TrackFormat.supportedLanguages }
                            val format = VideoPlayer.TrackFormat(
                                t, f.id ?: "index/$t", trackType, language?.uppercase() ?: "",
                                f.label.orEmpty(), f.sampleMimeType.orEmpty(), f
                            )
                            tracks.add(format)
                        }
                    }
                }
            }
            3 -> {
                // Each data track key gives a group index and a member index into the mapped text
                // groups. Missing groups or formats yield null and leave the fallbacks below to
                // fill the fields.
                val captions = binding.subtitleView.dataTracks
                captions.forEach { (pair, _) ->
                    val trackGroupIndex = pair.first
                    val groupMember = pair.second
                    val trackGroup = trackGroups?.get(trackGroupIndex)
                    val trackFormat = trackGroup?.getFormat(groupMember)

                    // Resolve variations in subtitle information.
                    val subtitle = currentPlaybackInfo?.subtitles?.firstOrNull {
                        // Matches the playback info subtitle whose internalId equals the format
                        // id; without a format, only a subtitle with a null internalId matches.
                        it.internalId == trackFormat?.id
                    }

                    // The format language, filtered as for audio, wins; otherwise the matched
                    // subtitle's languageCode is used.
                    val language = trackFormat?.language?.takeIf { it !in VideoPlayer.TrackFormat.supportedLanguages }
                        ?: subtitle?.languageCode

                    // Each field prefers the format, then the matched subtitle, then a default.
                    // For example, with neither present at group 1 the id becomes "index/1" and
                    // the label and MIME type are empty.
                    val format = VideoPlayer.TrackFormat(
                        trackGroupIndex, trackFormat?.id ?: subtitle?.internalId ?: "index/$trackGroupIndex",
                        trackType, language?.uppercase() ?: "", trackFormat?.label ?: subtitle?.label ?: "",
                        trackFormat?.sampleMimeType ?: subtitle?.type?.toMimeType() ?: "",
                        trackFormat, subtitle)

                    tracks.add(format)
                }
            }
            else -> { }
        }
        // Returns a read-only copy of the collected list.
        return tracks.toList()
    }

    /**
     * Returns which track is selected.
     */
    override fun getSelectedTrack(trackType: Int): Int {
        return when(trackType) {
            1 -> videoPlayerView?.currentAudioTrackIndex ?: 0
            // -1 while captions are off, which the track dialog turns into the Off entry.
            3 -> selectedCaptionIndex
            else -> 0
        }
    }

    /**
     * Selects a track of the given type; a negative text track index turns captions off.
     */
    override fun setSelectedTrack(trackType: Int, trackIndex: Int) {
        when (trackType) {
            1 -> videoPlayerView?.selectAudioTrack(trackIndex)
            3 -> {
                // Stored before the subtitle view is updated, so getSelectedTrack reports the new
                // choice at once.
                selectedCaptionIndex = trackIndex
                if (trackIndex < 0) {
                    // Any negative index turns captions off and hides them.
                    binding.subtitleView.setTrackIndexes(-1, 0)
                    binding.subtitleView.hideCaptions()
                } else {
                    // Indexes textTracks, so an index at or beyond its size throws
                    // IndexOutOfBoundsException.
                    binding.subtitleView.setTrackIndexes(textTracks[trackIndex].first, 0)
                    binding.subtitleView.showCaptions()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Seeks to the given position, reporting a seeking state to the listeners.
     */
    override fun seekTo(timeMs: Int) {
        // Listeners are told of the seeking state, with the current playing flag, before the seek
        // is issued.
        playerListeners.forEach { it.onPlayerStateChanged(isPlaying, 5) }
        videoPlayerView?.seekTo(timeMs.toLong())
    }

    /** Clears the current media. */
    override fun clearMedia() {
        // The shared media fields go back to their defaults before the player is released and the
        // ad plugin is cleared.
        currentPlaybackInfo = null
        currentVideoStream = null
        currentContentItem = null
        currentDrm = null
        autoplay = true
        startTime = 0L

        binding.videoPlayerContainer.releasePlayer()
        oneAkamaiFreewheelPlugin?.clearMedia()
    }

    /**
     * Loads the stream found in the playback info, using Widevine DRM when the stream provides it.
     */
    override suspend fun setMedia(
        playbackInfo: PlaybackDescriptor.PlaybackInfo?,
        contentItem: ContentItem?,
        autoplay: Boolean,
        startTime: Long,
        mediaMetadata: VideoAds.MediaMetadata?
    ) {
        // findStream picks the stream, and only a WIDEVINE entry among its DRMs is used.
        val stream = playbackInfo.findStream()

        val drm = stream?.drms?.firstOrNull { it.type == "WIDEVINE" }

        if (stream != null) {
            currentPlaybackInfo = playbackInfo
            currentVideoStream = stream
            currentContentItem = contentItem
            currentDrm = drm
            this.autoplay = autoplay
            this.startTime = startTime
            // Restarts visibility tracking for this media, so a window hide before it does not
            // count in onResourceError.
            mediaHadWindowVisibilityChange = false

            // The ad plugin sees the stream before the container starts loading it.
            oneAkamaiFreewheelPlugin?.setMedia(stream)

            binding.videoPlayerContainer.apply {
                if (drm != null) {
                    // The license token headers become request headers before the DRM URL is
                    // played; for duplicate header names, associate keeps the last value.
                    setRequestHeaders(HashMap(drm.licenseTokenHeaders.associate { it.name to it.value }))
                    playDrmUrl(stream.url, DrmScheme.WIDEVINE, drm.licenseUrl)
                } else {
                    playUrl(stream.url)
                }
            }

            // videoDuration is multiplied by 1000 for the session metadata, so 120 becomes
            // 120_000; a missing duration gives 0.
            akamaiMediaSessionConnector.updateMetadata(
                mediaId = contentItem?.id,
                title = contentItem?.title,
                subtitle = contentItem?.description,
                duration = contentItem?.videoDuration?.let { it * 1000L } ?: 0L,
            )
        } else {
            // Without a usable stream, each listener gets the error and the previous media state
            // is then cleared.
            playerListeners.forEach { listener ->
                listener.onPlayerError(
                    IllegalArgumentException(
                        "No supported streams inside PlaybackInfo object. Not starting playback."
                    )
                )
            }

            clearMedia()
        }
    }

    override fun setMediaVolume(volume: Float) {
        // No-op until the player view exists.
        videoPlayerView?.setVolume(volume)
    }

    override fun seekToLive() {
        // Goes through the reflected controller; nothing happens when there is no view or it is
        // not an ExoVideoView.
        videoPlayerView?.let {
            getExo(it)?.seekToLiveEdge()
        }.exhaustive
    }

    override fun setTrickPlayEnabled(enabled: Boolean) {
        isTrickPlayAllowed = enabled
        // The overlay receives the stored flag, which canSeekBackward and canSeekForward also
        // read.
        playerControlsOverlay.setTrickPlay(isTrickPlayAllowed)
    }

    override fun start() {
        // No-op while the container has no player.
        binding.videoPlayerContainer.videoPlayer?.play()
    }

    override fun pause() {
        // Pauses through the player's audio-loss pause call.
        binding.videoPlayerContainer.videoPlayer?.pauseForAudioLoss()
    }

    override fun show() {
        playerControlsOverlay.showControlsAndFocus()
    }

    override fun hide() {
        // Only clears the overlay's show-at-start flag; it does not take the visible controls off
        // screen.
        playerControlsOverlay.setShowControlsAtStart(false)
    }

    public override fun onWindowVisibilityChanged(visibility: Int) {
        // Skipped in layout preview, where there is no player.
        if (isInEditMode) return

        if (visibility != View.VISIBLE) {
            // Any state other than VISIBLE marks the current media; onResourceError reads this
            // flag to decide on a DRM-expiry notice.
            mediaHadWindowVisibilityChange = true
        }

        super.onWindowVisibilityChanged(visibility)
    }

    public override fun onDetachedFromWindow() {
        // The container's network receiver is unregistered before the view leaves the window.
        binding.videoPlayerContainer.unregisterNetworkReceiver()
        super.onDetachedFromWindow()
    }

    /**
     * Listens for events sent from the player and reports the matching player state.
     */
    override fun onPlayerEvent(eventType: Int): Boolean {
        // Logging is on only when onVideoPlayerCreated found a debuggable app; event 0 is never
        // logged.
        if (AmpLog.isLogEnabled() && eventType != 0) {
            AppLogger.debug("onPlayerEvent: ${eventType.eventName()}")
        }
        // Each listener receives the state mapped from the event type; unlisted types produce no
        // callback.
        for (listener in playerListeners) {
            when (eventType) {
                1, 3, 15 -> listener.onPlayerStateChanged(true, 3)
                2, 28 -> listener.onPlayerStateChanged(false, 4)
                4 -> {
                    // Reported only when not playing. DRM session errors are left out here,
                    // because onResourceError reports that type itself.
                    if (!isPlaying) {
                        listener.onPlayerStateChanged(false, 1)
                        val videoPlayerError = videoPlayerView?.lastException
                        if ((videoPlayerError is DrmSession.DrmSessionException).not()) {
                            listener.onPlayerError(videoPlayerError ?: IllegalStateException("No player"))
                        }
                    }
                }
                5 -> listener.onPlayerStateChanged(isPlaying, 2)
                6, 18 -> listener.onPlayerStateChanged(isPlaying, 3)
                11 -> listener.onPlayerStateChanged(isPlaying, 6)
                16, 17, 21 -> listener.onPlayerStateChanged(false, 3)
            }
        }

        // Event 11 also tells the ad plugin that scrubbing has ended, once per event and not once
        // per listener.
        if (eventType == 11) {
            oneAkamaiFreewheelPlugin?.onScrubbingEnded()
        }

        // Always returns false.
        return false
    }

    /**
     * Extended events are ignored and always return false.
     */
    fun onPlayerExtendedEvent(eventType: Int, eventEvent: Int, eventData: Int): Boolean = false

    override fun onResourceError(errorType: ErrorType?, errorFailure: Exception?) {
        // Treated as a DRM session failure only for a TYPE_SOURCE DRM session error while a
        // DRM is set.
        val presentingDrmSessionFailure = errorType == ErrorType.TYPE_SOURCE
                && currentDrm != null
                && errorFailure is DrmSession.DrmSessionException

        // True only when the window was hidden since setMedia, a stream is set, and playback had
        // moved past position 0. For example, a hide at 30 s followed by a license failure
        // qualifies.
        val seamlessStreamSwitch = mediaHadWindowVisibilityChange &&
                currentVideoStream != null && (videoPlayerView?.currentStreamPosition ?: 0) > 0

        val contentItem = currentContentItem

        // Each listener first gets the stopped state, then either a DRM-expiry notice with the
        // current position or the error.
        playerListeners.forEach { listener ->
            listener.onPlayerStateChanged(false, 1)

            // The expiry notice needs all three: a DRM session failure, a window hide with
            // progress, and a content item. A DRM failure before any hide is reported as a plain
            // error.
            if (presentingDrmSessionFailure && seamlessStreamSwitch && contentItem != null) {
                listener.onDrmSessionExpired(contentItem, currentPosition)
            } else {
                // A null failure is replaced by an IllegalStateException whose message is the
                // error type.
                listener.onPlayerError(errorFailure ?: IllegalStateException("$errorType"))
            }
        }

        // Media is cleared after listeners are notified on any DRM session failure, whichever
        // notice they got.
        if (presentingDrmSessionFailure) {
            clearMedia()
        }
    }

    override fun onVideoPlayerCreated() {
        val videoPlayer = binding.videoPlayerContainer.videoPlayer
        // Akamai logging follows the app's debuggable flag.
        AmpLog.setLogEnabled((videoPlayer.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // Use the API key when one is configured, otherwise the license key.
        if (!properties?.apiKey.isNullOrBlank()) {
            // A non-blank API key goes to the container, and the license key is then not set on
            // the player.
            binding.videoPlayerContainer.setApiKey(properties?.apiKey)
        } else {
            videoPlayer.setLicense(properties?.licenseKey ?: "")
        }

        // A download request provider is passed on only when one has been registered.
        OneAkamaiDownloadManager.downloadRequestProvider?.let {
            videoPlayer.setDownloadRequestProvider(it)
        }

        // Caps the bitrate on the AFTM device model.
        if (Build.MODEL == "AFTM") { videoPlayer.setMaxBitrate(3000) }

        videoPlayer.setFullScreen(true)
        videoPlayer.setFullScreenMode(2)
        // This registration is what delivers onPlayerEvent callbacks.
        videoPlayer.addPlayerEventsListener(this)

        // The progress bar, the overlay binding and container focus are set up only when the view
        // serves as controls.
        if (mediaControlsEnabled) {
            binding.progressBar.visibility = View.VISIBLE
            videoPlayer.setProgressBarControl(binding.progressBar)
            playerControlsOverlay.setVideoPlayerContainer(binding.videoPlayerContainer)
            binding.videoPlayerContainer.isFocusable = true
        }

        // Connect the media session to the created player.
        akamaiMediaSessionConnector.attachVideoView(videoPlayer)

        // Assigned last, so the getters that read videoPlayerView return defaults during the setup
        // above.
        videoPlayerView = videoPlayer
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mediaControlsEnabled) {
            // While any attached ad plugin plays an ad, fast forward and rewind keys are consumed
            // without reaching the overlay.
            if (videoAds.isAnyAdBeingPlayed() && event.isFastForwardOrRewind()) {
                AppLogger.info("Fast forward and rewind are not allowed while ads is being played, skip the key event: ${event.keyCode}")
                return true
            }
            // The overlay gets the key first; the normal dispatch runs only when it does not
            // handle it.
            return playerControlsOverlay.handleKeyEvent(event) || super.dispatchKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    private fun initCaptions() {
        // The subtitle view is bound to the current container player before its data tracks are
        // replaced.
        binding.subtitleView.setVideoPlayerView(binding.videoPlayerContainer.videoPlayer)
        // Example: English with TTML and WebVTT tracks keeps WebVTT, while French with one TTML
        // track keeps that track. Empty or missing subtitles leave the data tracks unchanged.
        currentPlaybackInfo?.subtitles?.let { subtitles ->
            if (subtitles.isEmpty().not()) {

                /* One subtitle per language: the only one if there is a single track, otherwise
                    WebVTT first, then TTML, then the first available track. */
                subtitles.groupBy { it.languageCode }
                    .mapValues { (_, tracks) ->
                        tracks.first().takeIf { tracks.count() == 1 }
                            ?: tracks.firstOrNull { it.type == Subtitle.SubtitleType.WEBVTT }
                            ?: tracks.firstOrNull { it.type == Subtitle.SubtitleType.TTML }
                            ?: tracks.first()
                    }
                    .values
                    .map {
                        // Each chosen subtitle becomes a track description carrying its MIME type,
                        // URL, internal id and language code.
                        TextTrackInfo(it.type.toMimeType(), it.url).apply { id = it.internalId; language = it.languageCode }
                    }
                    .let { binding.subtitleView.updateDataTracks(it) }
            }
        }

        // Captions start hidden.
        binding.subtitleView.hideCaptions()
    }

    /**
     * Shows a dialog for picking a track of the given type.
     */
    open fun showTrackSelectorDialog(trackType: Int, addOffOption: Boolean) {
        // Blank display texts are replaced with the translated Unknown label, so every track has a
        // visible entry.
        val strings = getTracks(trackType).map { f ->
            f.displayText.takeIf { it.isNotBlank() }
                ?: BindingContextHolder.translate("player.cc.unknown", defaultValue = "Unknown")
        }.toMutableList()

        if (addOffOption) {
            // Off is inserted at position 0, shifting each track entry down by one.
            strings.add(0, BindingContextHolder.translate(
                "player.cc.off", defaultValue = "Off"))
        }

        // Maps the track index to its dialog row. With captions off, -1 plus 1 selects row 0,
        // which is Off.
        val selectedIndex = getSelectedTrack(trackType) + if (addOffOption) 1 else 0

        // Playback pauses while the dialog is shown; selecting an entry and dismissing the dialog
        // both resume it.
        pause()
        val builder = AlertDialog.Builder(context)
        builder.apply {
            setTitle(BindingContextHolder.translate(
                "player.cc.subtitles", defaultValue = "Subtitles"))
            // Maps the row back to a track index. Row 2 with Off present becomes track 1, and row
            // 0 becomes -1, which turns captions off.
            setSingleChoiceItems(strings.toTypedArray(), selectedIndex) { dialogInterface, index ->
                onTrackSelected(trackType, index - if (addOffOption) 1 else 0)

                if (!this@OneAkamaiPlayerView.isPlaying) start()
                dialogInterface.dismiss() // Dismiss the dialog after selection
            }
            setCancelable(true)
            setOnDismissListener {
                // Also covers cancelling; after a selection start has already run, so it is called
                // only if playback is still stopped.
                if (!this@OneAkamaiPlayerView.isPlaying) start()
            }
        }
        // Touching outside the dialog dismisses it, which also resumes playback.
        builder.show().setCanceledOnTouchOutside(true)
    }

    override fun setVideoPlayer(player: VideoPlayer?) {
        // Any other value, including null, throws; passing this same instance is accepted and
        // changes nothing.
        if (player != this) {
            throw UnsupportedOperationException("OneAkamaiPlayerView does not support setting a different player, as it is already a Player itself.")
        }
    }

    override fun setMediaSessionCustomActions(actions: List<VideoPlayer.MediaSessionAction>) {
        // The actions are handed to the media session controller as they are.
        akamaiMediaSessionConnector.actions = actions
    }

    /**
     * Creates this view either as a player or as controls.
     */
    companion object {
        /**
         * A single factory type serving both player creation and controls creation.
         */
        interface Factory : VideoPlayer.VideoPlayerFactory, VideoPlayerControls.Factory

        @JvmField
        val FACTORY: Factory = object : Factory {

            override fun createPlayer(context: Context): VideoPlayer {
                // Player mode: no overlay is attached and no controls are wired in
                // onVideoPlayerCreated.
                val videoPlayer = OneAkamaiPlayerView(context)
                videoPlayer.mediaControlsEnabled = false
                return videoPlayer
            }

            override fun createControls(context: Context): VideoPlayerControls {
                // Controls mode: the overlay is attached at once, and is bound to the container
                // when the player is created.
                val videoPlayer = OneAkamaiPlayerView(context)
                videoPlayer.mediaControlsEnabled = true
                return videoPlayer
            }

        }
    }

    /**
     * A missing ExoPlayer counts as seekable, but duration is then 0, so the result is false. A
     * seekable window with duration 60_000 and trick play allowed gives true.
     */
    override fun canSeekBackward(): Boolean = (ampBasePlayer?.isCurrentWindowSeekable ?: true) && isTrickPlayAllowed && (duration > 0)
    override fun canSeekForward(): Boolean = (ampBasePlayer?.isCurrentWindowSeekable ?: true) && isTrickPlayAllowed && (duration > 0)

    /**
     * Controls properties are ignored.
     */
    override fun setControlsProperties(controlsProperties: JsonElement?) { }
}
