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
import controls.VideoPlayerControls
import databinding.PlayerLayoutBinding
import debug.DebugSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import logging.Logger
import ui.controls.PlayerControlsView
import parsing.JsonConfigParser
import app.mediasession.MediaSessionController
import app.mediasession.PlayerEventType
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
import app.ext.ContextUtils
import utils.exhaustive
import utils.findStream
import utils.isAnyAdBeingPlayed
import utils.isFastForwardOrRewind
import utils.reset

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
    VideoPlayerContainer.f_2, r6.a_2, VideoAds.Listener, m6.b_2 {

    override val name = "Akamai Player"
    override val view: View get() = this

    override val contentItem: ContentItem? get() = currentContentItem

    var properties: OneAkamaiPlayerProperties? = null
    var videoPlayerView: r6.i_2? = null
    var oneAkamaiFreewheelPlugin: OneAkamaiFreewheelPlugin? = null

    /**
     * Binding to the player layout.
     */
    val binding = PlayerLayoutBinding.inflate(ContextUtils.layoutInflater(context), this)

    override val playbackInfo: PlaybackDescriptor.PlaybackInfo? get() = currentPlaybackInfo
    override val videoStream: VideoStream? get() = currentVideoStream
    var currentContentItem: ContentItem? = null
    var currentPlaybackInfo: PlaybackDescriptor.PlaybackInfo? = null
    var currentVideoStream: VideoStream? = null
    var currentDrm: VideoStream.Drm? = null
    var autoplay: Boolean = true
    var startTime: Long = 0L

    /**
     * Created on first use, which is the license check in onResourceReady.
     */
    val licenseManager by lazy { p6.f_2(context) }

    /** Message handler extracting ID3 tags from the playing stream. */
    val id3TagExtractorMessageHandler = m6.d_2()

    /** Ad plugins currently attached to this view. */
    private var videoAds: List<VideoAds>? = null

    override val playerListeners: MutableSet<VideoPlayer.PlayerListener> = mutableSetOf()

    override val version get() = videoPlayerView?.versionDescription.orEmpty()

    val container: VideoPlayerContainer get() = binding.videoPlayerContainer

    override val maxScaleFactor: Float
        get() {
            val videoPlayerView = videoPlayerView
            // Falls back to 1 when there is no player view or either width is still 0, which also
            // avoids dividing by zero. For example, a 1920 px container over a 1280 px player view
            // gives 1.5.
            return if ((videoPlayerView != null) && (videoPlayerView.width > 0) && (container.width > 0)) {
                container.width.toFloat() / videoPlayerView.width
            } else {
                1f
            }
        }

    override val frameRate get() = videoPlayerView?.fps ?: 0f

    override val hideTimeout get() = 4_000L

    override val currentPosition get() = videoPlayerView?.currentTimelinePositionMS ?: 0

    override val duration get() = ampBasePlayer?.duration?.toInt() ?: 0

    override val bufferPercentage get() = videoPlayerView?.bufferingPercentage ?: 0

    override val size: Size get() = Size(width, height)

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

    override val mediaSession: MediaSessionCompat get() = akamaiMediaSessionConnector.mediaSession

    /**
     * A lazily initialised view of the media player controls.
     */
    val playerControlsOverlay: PlayerControlsView by lazy { PlayerControlsView(context, attrs) }

    val ampBasePlayer: g4.b_2?
        get() = binding.videoPlayerContainer.videoPlayer?.let { getExo(it)?.e0() }

    var isTrickPlayAllowed = true

    /**
     * The list of available data track descriptions.
     */
    val textTracks: List<Pair<Int, String>> get() {
        val captions = binding.subtitleView.dataTracks
        // Only the group index of each data track is kept, and that index is what setSelectedTrack
        // passes to the subtitle view.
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

    override val audioSessionId: Int get() = ampBasePlayer?.f0() ?: 0

    override val isPlaying: Boolean get() = videoPlayerView?.h0() ?: false

    /**
     * @return True if the currently playing media's content is live.
     */
    override val isLive: Boolean get() = videoPlayerView?.e0() ?: false

    /**
     * @return Average measured bit rate of the video in Kbps.
     */
    override val averageBitrate : Long get() {
        ampBasePlayer?.let {
            // The reported bitrate is divided by 1000 to give Kbps, so 2_500_000 becomes 2500. A
            // missing player or format reports 0.
            return it.l0()?.averageBitrate?.toLong()?.div(1000) ?: 0
        }
        return 0
    }

    /**
     * Gets the current actual bitrate of media
     * @return  Current actual bitrate
     */
    override val bitrate : Long get() {
        ampBasePlayer?.let {
            return it.l0()?.bitrate?.toLong()?.div(1000) ?: 0
        }
        return 0
    }

    override val currentUnixTimeMs: Long
        get() = ampBasePlayer?.let { it.f().m(it.d(), f4.x1_2.c_2()).a() } ?: 0L

    override val windowStartTimeMs: Long
        get() = ampBasePlayer?.let { it.f().m(it.d(), f4.x1_2.c_2()).f } ?: 0L

    init {
        context.obtainStyledAttributes(attrs, R.styleable.OneAkamaiPlayerView, defStyleAttr, 0).apply {
            // The attribute's default is the current value, false.
            mediaControlsEnabled = getBoolean(R.styleable.OneAkamaiPlayerView_mediaControlsEnabled, mediaControlsEnabled)
            recycle()
        }

        binding.videoPlayerContainer.apply {
            t()
            n(this@OneAkamaiPlayerView)

            // Larger buffers on large screens.
            if (ContextUtils.isLargeScreen(context)) {
                Q(50_000, 100_000, 5_000, 10_000)
            }
        }

        with(binding.progressBar) {
            val tintColor = ColorStateList.valueOf(ContextUtils.resolveColor(this, R.attr.colorPrimary))
            progressTintList = tintColor
            indeterminateTintList = tintColor
            reset()
        }

        val ccButton = playerControlsOverlay.findViewById<ImageButton>(R.id.cc)
        ccButton.setImageResource(R.drawable.cc_selector)
        ccButton.setOnClickListener {
            // 3: text tracks
            showTrackSelectorDialog(3, addOffOption = true)
        }
        this.ccButton = ccButton

        // Applies the current configuration once during construction.
        onConfigurationChanged(resources.configuration)
    }

    // Reads the player instance kept in a private field of the Akamai view.
    private fun getExo(videoPlayerView: r6.i_2): w6.c_2? {
        // The field is looked up by name on r6.k_2. getDeclaredField throws NoSuchFieldException
        // when no field of that name exists, and the cast yields null when the value is not a
        // w6.c_2.
        val f = r6.k_2::class.java.getDeclaredField("t0").apply { isAccessible = true }
        return f[videoPlayerView] as? w6.c_2
    }

    /**
     * Forwards ID3 tag data to the player listeners.
     */
    override fun onFoundID3TagData(iD3TagData: m6.a_2): Boolean {
        val metadata = iD3TagData.a()

        val listeners = playerListeners
        for (listener in listeners) listener.onId3DataReceived(metadata)

        return true
    }

    /**
     * The player is ready for playback: captions, analytics and ads are set up, then playback starts.
     */
    override fun onResourceReady(h: t6.d_2?) {
        val licenseManagerInvalid = !AMPLicenseManager.g().k(context)
        val isInvalidLicense = !licenseManager.k(properties?.licenseKey ?: "")

        // Throws only when both checks fail, so either a valid global license or a valid
        // configured key lets playback continue. A missing configuration is checked as an empty
        // key.
        if (licenseManagerInvalid && isInvalidLicense) {
            throw v6.a_2(
                "Invalid Akamai Player license key.\n" +
                    "Please make sure your device is compatible with the currently installed application."
            )
        }

        // Captions are optional, so an IllegalArgumentException only disables them and playback
        // setup goes on.
        try {
            initCaptions()
        } catch (e: IllegalArgumentException) {
            // Could not initialise, so CCs will not be available.
            Logger.e(e)
        }

        // When the view has no lifecycle owner, nothing in this block runs, so analytics, ads and
        // playback are not started from here.
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Main) {
            initAkamaiMediaAnalyticsTracker()
            oneAkamaiFreewheelPlugin?.onResourceReady(h)

            val player = binding.videoPlayerContainer.videoPlayer

            if (player == null) {
                Logger.w("Video player is null, stop video playback init.")
                return@launch
            }

            id3TagExtractorMessageHandler.i(player as? r6.k_2)
            id3TagExtractorMessageHandler.b(this@OneAkamaiPlayerView)

            val contentDuration = currentContentItem?.videoDuration
            // startTime is in milliseconds and is truncated to whole seconds, so 90_500 becomes
            // 90.
            val startTimeSeconds = (startTime / 1000).toInt()
            // A known positive duration is passed to the player; a null or 0 duration uses the
            // call without it.
            if (contentDuration != null && contentDuration > 0) {
                Logger.i("Play content with duration: $contentDuration")
                player.q0(h, startTimeSeconds, contentDuration)
            } else {
                Logger.i("Play content without knowing duration.")
                player.p0(h, startTimeSeconds)
            }
        }
    }

    /**
     * Initialises the Akamai media analytics tracker with the resolved dimensions.
     */
    private suspend fun initAkamaiMediaAnalyticsTracker() = withContext(Dispatchers.Main) {
        // Returns without a tracker when analytics is not configured or no content item is set.
        val akamaiMediaAnalytics = (properties?.akamaiMediaAnalytics ?: return@withContext)
        val contentItem = currentContentItem ?: return@withContext

        if (!akamaiMediaAnalytics.enabled) {
            Logger.i("Akamai Media Analytics is disabled.")
            return@withContext
        }

        // Resolve the dimension values against the content item off the main thread.
        val renderContext = BindingContextHolder.relinkContext(contentItem)
        // Dimension resolution runs on the IO dispatcher; the tracker itself is built back on
        // Main.
        val resolvedDimensions = withContext(Dispatchers.IO) {
            akamaiMediaAnalytics.dimensions.mapValues { property ->
                renderContext.resolve(property.value)
            }
        }

        val trackerConfig = w3.e_2()
        trackerConfig.g(resolvedDimensions)
        trackerConfig.f(akamaiMediaAnalytics.beacon)
        r3.b_2.a(binding.videoPlayerContainer.videoPlayer, trackerConfig)
    }

    /**
     * Adds a listener to the controls overlay.
     */
    override fun addListener(listener: VideoPlayerControls.Listener) {
        playerControlsOverlay.addListener(listener)
    }

    /**
     * Removes the specified listener
     */
    override fun removeListener(listener: VideoPlayerControls.Listener) {
        playerControlsOverlay.removeListener(listener)
    }

    /**
     * The Freewheel plugin, when configured.
     */
    override val builtInVideoAds: List<VideoAds> get() = listOfNotNull(oneAkamaiFreewheelPlugin)

    /**
     * Attaches the given ad plugins, replacing the previous ones.
     */
    override fun setVideoAds(ads: List<VideoAds>?) {
        // Listeners are removed from the previous plugins first, so a replaced plugin no longer
        // calls back into this view and a reused one is not registered twice.
        videoAds?.forEach { it.removeListener(this) }
        videoAds = ads
        playerControlsOverlay.setVideoAds(ads)
        videoAds?.forEach { it.addListener(this) }
    }

    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        // The controls overlay is hidden for as long as the reporting plugin is playing ads.
        playerControlsOverlay.visibility = if (videoAds.isAdsBeingPlayed) View.GONE else View.VISIBLE
    }

    override fun getPlayerConfiguration(): Any? = properties

    /**
     * Read the properties required to initialise the player and Freewheel Ads Plugin.
     */
    override fun setPlayerConfiguration(playerConfig: JsonElement) {
        try {
            properties = JsonConfigParser.json.decodeFromJsonElement(OneAkamaiPlayerProperties.serializer(), playerConfig)
        } catch (e: Exception) {
            Logger.w("Could not parse OneAkamaiPlayer properties. Extended player capabilities will not work.")
            properties = null
        } finally {
            // Runs in finally, so it also runs after a parse failure. In that case properties is
            // null and no plugin is created here.
            properties?.freewheel?.let {
                oneAkamaiFreewheelPlugin = OneAkamaiFreewheelPlugin(this, it, properties?.adOptions)
            }

            Logger.i("OneAkamaiPlayer runtime configuration: $properties")
        }
    }

    override fun canPause(): Boolean = true

    /**
     * Captions and audio tracks.
     */
    override fun getTrackCount(trackType: Int): Int = when (trackType) {
        // Type 1 is audio and type 3 is text; every other type reports no tracks.
        1 -> videoPlayerView?.availableAudioTracks?.a ?: 0
        3 -> textTracks.size
        else -> 0
    }

    /**
     * Retrieve a list of available tracks.
     */
    override fun getTracks(trackType: Int): List<VideoPlayer.TrackFormat> {
        val tracks = mutableListOf<VideoPlayer.TrackFormat>()

        val trackInfo = (ampBasePlayer?.k0() as? f6.f_2)?.g()
        val trackGroups = trackInfo?.g(2)

        when (trackType) {
            1 -> {
                videoPlayerView?.availableAudioTracks?.let { audioTracks ->
                    for (t in 0 until audioTracks.a) {
                        val tg = audioTracks.a(t)
                        for (fmt in 0 until tg.a) {
                            val f = tg.a(fmt)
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
                val captions = binding.subtitleView.dataTracks
                captions.forEach { (pair, _) ->
                    val trackGroupIndex = pair.first
                    val groupMember = pair.second
                    val trackGroup = trackGroups?.a(trackGroupIndex)
                    val trackFormat = trackGroup?.a(groupMember)

                    // Resolve variations in subtitle information.
                    val subtitle = currentPlaybackInfo?.subtitles?.firstOrNull {
                        it.internalId == trackFormat?.id
                    }

                    val language = trackFormat?.language?.takeIf { it !in VideoPlayer.TrackFormat.supportedLanguages }
                        ?: subtitle?.languageCode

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
        return tracks.toList()
    }

    /**
     * Returns which track is selected.
     */
    override fun getSelectedTrack(trackType: Int): Int {
        return when(trackType) {
            1 -> videoPlayerView?.currentAudioTrackIndex ?: 0
            // -1 means captions are off.
            3 -> selectedCaptionIndex
            else -> 0
        }
    }

    /**
     * Selects a track of the given type; a negative text track index turns captions off.
     */
    override fun setSelectedTrack(trackType: Int, trackIndex: Int) {
        when (trackType) {
            1 -> videoPlayerView?.I0(trackIndex)
            3 -> {
                selectedCaptionIndex = trackIndex
                // Any negative index turns captions off. Otherwise the index must be within
                // textTracks, or the list access throws IndexOutOfBoundsException.
                if (trackIndex < 0) {
                    binding.subtitleView.i(-1, 0)
                    binding.subtitleView.g()
                } else {
                    binding.subtitleView.i(textTracks[trackIndex].first, 0)
                    binding.subtitleView.j()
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
        // Listeners get state 5 before the seek is issued.
        playerListeners.forEach { it.onPlayerStateChanged(isPlaying, 5) }
        videoPlayerView?.z0(timeMs)
    }

    /** Clears the current media. */
    override fun clearMedia() {
        currentPlaybackInfo = null
        currentVideoStream = null
        currentContentItem = null
        currentDrm = null
        // Resets to the same defaults as the declarations.
        autoplay = true
        startTime = 0L

        binding.videoPlayerContainer.b(true)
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
        val stream = playbackInfo.findStream()

        // Only a WIDEVINE entry is used. A stream whose DRM list has none is loaded through the
        // non-DRM path below.
        val drm = stream?.drms?.firstOrNull { it.type == "WIDEVINE" }

        if (stream != null) {
            currentPlaybackInfo = playbackInfo
            currentVideoStream = stream
            currentContentItem = contentItem
            currentDrm = drm
            this.autoplay = autoplay
            this.startTime = startTime
            // Reset per media, so onResourceError only considers hiding that happened after this
            // media was set.
            mediaHadWindowVisibilityChange = false

            oneAkamaiFreewheelPlugin?.setMedia(stream)

            binding.videoPlayerContainer.apply {
                if (drm != null) {
                    // associate keeps the last value when two headers share a name.
                    setRequestHeaders(HashMap(drm.licenseTokenHeaders.associate { it.name to it.value }))
                    F(stream.url, DrmScheme.WIDEVINE, drm.licenseUrl)
                } else {
                    E(stream.url)
                }
            }

            akamaiMediaSessionConnector.withMediaSessionMetadata(
                mediaId = contentItem?.id,
                mediaTitle = contentItem?.title,
                mediaDescription = contentItem?.description,
                durationInMilliseconds = contentItem?.videoDuration?.let { it * 1000L } ?: 0L,
            )
        } else {
            // Listeners are told about the error before clearMedia resets the state.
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
        videoPlayerView?.setVolume(volume)
    }

    override fun seekToLive() {
        videoPlayerView?.let {
            getExo(it)?.H0()
        }.exhaustive
    }

    override fun setTrickPlayEnabled(enabled: Boolean) {
        isTrickPlayAllowed = enabled
        playerControlsOverlay.setTrickPlay(isTrickPlayAllowed)
    }

    override fun start() {
        binding.videoPlayerContainer.videoPlayer?.v0()
    }

    override fun pause() {
        binding.videoPlayerContainer.videoPlayer?.o0()
    }

    override fun show() {
        playerControlsOverlay.show()
    }

    override fun hide() {
        playerControlsOverlay.hide()
    }

    public override fun onWindowVisibilityChanged(visibility: Int) {
        if (isInEditMode) return

        // Only hiding sets the flag; becoming visible again never clears it. Only setMedia clears
        // it.
        if (visibility != View.VISIBLE) {
            mediaHadWindowVisibilityChange = true
        }

        super.onWindowVisibilityChanged(visibility)
    }

    public override fun onDetachedFromWindow() {
        binding.videoPlayerContainer.y()
        super.onDetachedFromWindow()
    }

    /**
     * Listens for events sent from the player and reports the matching player state.
     */
    override fun onPlayerEvent(eventType: Int): Boolean {
        // Event 0 is never logged.
        if (DebugSettings.isEnabled() && eventType != 0) {
            Logger.d("onPlayerEvent: ${PlayerEventType.eventName(eventType)}")
        }
        for (listener in playerListeners) {
            when (eventType) {
                1, 3, 15 -> listener.onPlayerStateChanged(true, 3)
                2, 28 -> listener.onPlayerStateChanged(false, 4)
                4 -> {
                    // Reported only when not playing. Errors of type n4.m_2.a_2 are left out here,
                    // because onResourceError reports that type itself.
                    if (!isPlaying) {
                        listener.onPlayerStateChanged(false, 1)
                        val videoPlayerError = videoPlayerView?.lastException
                        if ((videoPlayerError is n4.m_2.a_2).not()) {
                            listener.onPlayerError(videoPlayerError)
                        }
                    }
                }
                5 -> listener.onPlayerStateChanged(isPlaying, 2)
                6, 18 -> listener.onPlayerStateChanged(isPlaying, 3)
                11 -> listener.onPlayerStateChanged(isPlaying, 6)
                16, 17, 21 -> listener.onPlayerStateChanged(false, 3)
            }
        }

        // The Freewheel plugin is told after all listeners have received state 6.
        if (eventType == 11) {
            oneAkamaiFreewheelPlugin?.onScrubbingEnded()
        }

        return false
    }

    override fun onPlayerExtendedEvent(eventType: Int, eventEvent: Int, eventData: Int): Boolean = false

    override fun onResourceError(errorType: ErrorType?, errorFailure: Exception?) {
        // Treated as a DRM session failure only for a TYPE_SOURCE error of type n4.m_2.a_2 while a
        // DRM is set.
        val presentingDrmSessionFailure = errorType == ErrorType.TYPE_SOURCE
                && currentDrm != null
                && errorFailure is n4.m_2.a_2

        // Requires that the window was hidden since setMedia and that playback had moved past
        // position 0.
        val seamlessStreamSwitch = mediaHadWindowVisibilityChange &&
                currentVideoStream != null && (videoPlayerView?.currentStreamPosition ?: 0) > 0

        val contentItem = currentContentItem

        playerListeners.forEach { listener ->
            listener.onPlayerStateChanged(false, 1)

            // Only when all conditions hold do listeners get onDrmSessionExpired with the current
            // position instead of an error.
            if (presentingDrmSessionFailure && seamlessStreamSwitch && contentItem != null) {
                listener.onDrmSessionExpired(contentItem, currentPosition)
            } else {
                listener.onPlayerError(errorFailure)
            }
        }

        // Any DRM session failure clears the media, whether or not it was reported as an expiry.
        if (presentingDrmSessionFailure) {
            clearMedia()
        }
    }

    override fun onVideoPlayerCreated() {
        val videoPlayer = binding.videoPlayerContainer.videoPlayer
        // Player logging is on only for debuggable builds.
        videoPlayer.setLogEnabled((videoPlayer.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // Use the API key when one is configured, otherwise the license key.
        if (!properties?.apiKey.isNullOrBlank()) {
            binding.videoPlayerContainer.setApiKey(properties?.apiKey)
        } else {
            videoPlayer.setLicense(properties?.licenseKey ?: "")
        }

        OneAkamaiDownloadManager.downloadRequestProvider?.let {
            videoPlayer.setDownloadRequestProvider(it)
        }

        // Caps the bitrate on the AFTM device model.
        if (Build.MODEL == "AFTM") { videoPlayer.setMaxBitrate(3000) }

        videoPlayer.setFullScreen(true)
        videoPlayer.setFullScreenMode(2)
        videoPlayer.x(this)

        if (mediaControlsEnabled) {
            binding.progressBar.visibility = View.VISIBLE
            videoPlayer.setProgressBarControl(binding.progressBar)
            playerControlsOverlay.setVideoPlayerContainer(binding.videoPlayerContainer)
            binding.videoPlayerContainer.isFocusable = true
        }

        // Connect the media session to the created player.
        akamaiMediaSessionConnector.setPlayer(videoPlayer)

        // Assigned last. Until then, getters that read videoPlayerView return their defaults (0,
        // false or empty).
        videoPlayerView = videoPlayer
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mediaControlsEnabled) {
            // While an ad plays, fast-forward and rewind keys are consumed (true is returned) so
            // they reach neither the overlay nor the parent.
            if (videoAds.isAnyAdBeingPlayed() && event.isFastForwardOrRewind()) {
                Logger.i("Fast forward and rewind are not allowed while ads is being played, skip the key event: ${event.keyCode}")
                return true
            }
            // The overlay gets the key first; the parent handles it only when the overlay does
            // not.
            return playerControlsOverlay.handleKeyEvent(event) || super.dispatchKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    private fun initCaptions() {
        binding.subtitleView.videoPlayerView = binding.videoPlayerContainer.videoPlayer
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
                        w6.d_2(it.type.toMimeType(), it.url, it.internalId, it.languageCode)
                    }
                    .let { binding.subtitleView.k(it) }
            }
        }

        // Captions start hidden.
        binding.subtitleView.g()
    }

    /**
     * Shows a dialog for picking a track of the given type.
     */
    open fun showTrackSelectorDialog(trackType: Int, addOffOption: Boolean) {
        val strings = getTracks(trackType).map { f ->
            f.languageText.takeIf { it.isNotBlank() }
                ?: BindingContextHolder.translate("player.cc.unknown", defaultValue = "Unknown")
        }.toMutableList()

        if (addOffOption) {
            strings.add(0, BindingContextHolder.translate(
                "player.cc.off", defaultValue = "Off"))
        }

        // The "Off" row shifts the indexes by one, so caption index -1 selects row 0 and track 2
        // selects row 3.
        val selectedIndex = getSelectedTrack(trackType) + if (addOffOption) 1 else 0

        // Playback is paused while the dialog is open. Both a selection and a dismissal restart it
        // if it is not playing.
        pause()
        val builder = AlertDialog.Builder(context)
        builder.apply {
            setTitle(BindingContextHolder.translate(
                "player.cc.subtitles", defaultValue = "Subtitles"))
            setSingleChoiceItems(strings.toTypedArray(), selectedIndex) { dialogInterface, index ->
                setSelectedTrack(trackType, index - if (addOffOption) 1 else 0)

                if (!this@OneAkamaiPlayerView.isPlaying) start()
                dialogInterface.dismiss() // Dismiss the dialog after selection
            }
            setCancelable(true)
            setOnDismissListener {
                if (!this@OneAkamaiPlayerView.isPlaying) start()
            }
        }
        builder.show().setCanceledOnTouchOutside(true)
    }

    override fun setVideoPlayer(player: VideoPlayer?) {
        // Only this same instance is accepted, since the view is its own player.
        if (player != this) {
            throw UnsupportedOperationException("OneAkamaiPlayerView does not support setting a different player, as it is already a Player itself.")
        }
    }

    override fun setMediaSessionCustomActions(actions: List<VideoPlayer.CustomAction>) {
        akamaiMediaSessionConnector.setCustomActions(actions)
    }

    /**
     * Creates this view either as a player or as controls.
     */
    companion object {

        @JvmField
        val FACTORY = object : VideoPlayer.VideoPlayerFactory, VideoPlayerControls.Factory {

            override fun createPlayer(context: Context): VideoPlayer {
                val videoPlayer = OneAkamaiPlayerView(context)
                // The two factory methods differ only in this flag; its setter adds or removes the
                // controls overlay.
                videoPlayer.mediaControlsEnabled = false
                return videoPlayer
            }

            override fun createControls(context: Context): VideoPlayerControls {
                val videoPlayer = OneAkamaiPlayerView(context)
                videoPlayer.mediaControlsEnabled = true
                return videoPlayer
            }

        }
    }

    /**
     * With no player, duration is 0, so seeking is reported as unavailable despite the true
     * fallback.
     */
    override fun canSeekBackward(): Boolean = (ampBasePlayer?.n() ?: true) && isTrickPlayAllowed && (duration > 0)
    override fun canSeekForward(): Boolean = (ampBasePlayer?.n() ?: true) && isTrickPlayAllowed && (duration > 0)

    override fun setControlsProperties(controlsProperties: JsonElement?) { }
}
