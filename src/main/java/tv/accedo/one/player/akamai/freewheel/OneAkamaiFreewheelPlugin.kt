/*
 * Connects a FreeWheel ad view to an Akamai player view and reports its ad playback to VideoAds
 * listeners. setMedia destroys any earlier ad view, builds a new one for the stream, registers
 * this object for its events, applies targeting parameters and metadata, then registers a process
 * lifecycle observer. onResourceReady gives the ad view the container's video player and, on Fire
 * TV with APS properties, fills the ad break info from the content item and runs a bid on the IO
 * dispatcher. The ad callbacks share isAdPlaying, lastAdsInfo and lastOneAdInfo, show or hide the
 * loading overlay, and forward pod, start and completion events.
 */
package tv.accedo.one.player.akamai.freewheel

import model.AdBreakInfo
import ads.AdCuePoint
import ads.AdsEventListener
import ads.AdsInfo
import ads.bidding.TargetingParam
import ads.freewheel.AdView
import ads.freewheel.FreewheelAdView
import adviews.createAdView
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import ads.firetv.bidder.FireTvBidderFactory
import app.binding.bindingContextOf as createBindingEntry
import app.consent.toPrivacyString
import app.ext.formatEntitlement
import app.ext.applyDefaultStyle
import app.ext.buildPlayerBindings
import app.ext.findParentalRating
import app.ext.getActivity
import app.ext.getValueByKeyPath
import app.ext.ignoreResult
import app.ext.isDebuggable
import app.ext.isFireTv
import tv.accedo.one.core.plugins.interfaces.notifyConsentChanged
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger.Logger
import com.hallmarkchannel.awe.R
import tv.accedo.one.core.consentmanagement.models.CCPA
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.VideoStream
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin.ConsentState
import tv.accedo.one.core.plugins.interfaces.Plugin
import tv.accedo.one.core.plugins.interfaces.PluginExtension
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoAds.AdInfo
import tv.accedo.one.core.plugins.interfaces.VideoAds.Listener
import tv.accedo.one.core.plugins.interfaces.VideoAds.MediaMetadata
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.player.akamai.OneAkamaiPlayerView
import unnamed.OneAkamaiPlayerProperties

class OneAkamaiFreewheelPlugin(
    private val oneAkamaiPlayerView: OneAkamaiPlayerView,
    private val freewheelProperties: OneAkamaiPlayerProperties.Freewheel,
    private val apsProperties: OneAkamaiPlayerProperties.AmazonPublisherServices?,
) :
    VideoAds,
    MediaController.MediaPlayerControl, Plugin,
    AdsEventListener<AdCuePoint> {
    /**
     * Replaced on each setMedia call. The lifecycle observer, the consent setter and the playback
     * controls all do nothing while it is null.
     */
    var manager: AdView? = null
        private set
    private var videoPlayer: VideoPlayer? = null

    override val name: String = "freewheel"

    override val listeners: MutableSet<Listener> = mutableSetOf()

    override val extensions: MutableSet<PluginExtension> = mutableSetOf()

    /**
     * With no ad view yet, only the listeners are notified; the consent is picked up later when
     * setMedia applies parameters to the new ad view.
     */
    override var consentState: ConsentState? = null
        set(value) {
            field = value
            manager?.let { applyRequestParameters(it) }
            notifyConsentChanged()
        }

    /**
     * Holds a default config until setVideoPlayer supplies one. applyRequestParameters reads it
     * for the CCPA notice flag and for the player bindings.
     */
    private var s3Config: S3Config = S3Config()
    /**
     * isAdPlaying is cleared by pauses and break ends. lastAdsInfo stays non-null from
     * onAdsStarted until onAdBreakEnded, so an ad counts as being played even while it is paused.
     */
    private var isAdPlaying = false
    private var lastOneAdInfo: AdInfo = AdInfo()
    private var lastAdsInfo: AdCuePoint? = null

    /**
     * Set on ON_STOP so that the next ON_START calls onRestart before onStart, exactly once per
     * stop.
     */
    private var hasStopped: Boolean = false

    /**
     * The overlay holds only a centered progress bar. It starts hidden, is shown when a break
     * starts and is hidden again when the first ad starts or the break ends, so it covers the wait
     * before an ad renders.
     */
    private val progressBar: ProgressBar
    override val view: FrameLayout

    init {
        val context = oneAkamaiPlayerView.context
        progressBar = ProgressBar(context).apply {
            indeterminateTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.progressTint))
        }
        progressBar.applyDefaultStyle()

        view = FrameLayout(context).apply {
            addView(
                progressBar,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
        view.visibility = View.GONE


        // Only debuggable builds call FreewheelAdProvider.createAdManager; any exception is logged
        // rather than thrown, so construction still completes.
        if (context.isDebuggable()) {
            try {
                FreewheelAdProvider.createAdManager(context)
                Logger.debug("OneDebugAdManager successfully injected.")
            } catch (e: Exception) {
                Logger.error(e, "Failed to inject OneDebugAdManager.")
            }
        }
    }

    /**
     * Added in setMedia and removed in clearMedia. On registration the lifecycle registry replays
     * events up to the process's current state, so a freshly created ad view also receives onStart
     * and onResume. Adding the same observer again on a later setMedia has no extra effect.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (hasStopped) {
                    manager?.onRestart()
                    hasStopped = false
                }
                manager?.onStart()
            }

            Lifecycle.Event.ON_RESUME -> manager?.onResume()

            Lifecycle.Event.ON_PAUSE -> manager?.onPause()

            Lifecycle.Event.ON_STOP -> {
                hasStopped = true
                manager?.onStop()
            }

            Lifecycle.Event.ON_DESTROY -> manager?.onDestroy()

            else -> {}
        }
    }


    /**
     * Needs both the container's video player and an ad view of type FreewheelAdView; otherwise it
     * only logs an error. It suspends only while the bid runs.
     */
    internal suspend fun onResourceReady(adBreakInfo: AdBreakInfo?) {
        val videoPlayer = oneAkamaiPlayerView.container.videoPlayer
        val adViewImpl = manager as? FreewheelAdView
        if (videoPlayer != null && adViewImpl != null) {
            adViewImpl.setVideoPlayerView(videoPlayer)
            Logger.debug("Set video player view on FreewheelAdsHandler.")

            // region Amazon Publisher Services
            val context = oneAkamaiPlayerView.context
            val currentItem = oneAkamaiPlayerView.contentItem
            val currentVideoStream = oneAkamaiPlayerView.videoStream

            val isFireTv = context.isFireTv()

            // APS bidding needs all four conditions. Missing any of them skips the bid, but the
            // player view is still set above.
            if (isFireTv && apsProperties != null && currentItem != null && currentVideoStream != null) {
                // Build binding context for APS configuration
                val bindingContext = BindingContextHolder.forContentItem(
                    currentItem).bind(
                    createBindingEntry("videoStream", currentVideoStream)
                )

                // Get parental ratings if available; a key path in {{ }} is resolved first
                val parentalRatingsKeyPath = "item.video.parentalRatings".let {
                    if (it.startsWith("{{")) bindingContext.resolve(it) else it
                }
                // The path splits into the keys item, video and parentalRatings. A missing value,
                // or one that is not a list, gives an empty list.
                val parentalRatings = bindingContext.values
                    .getValueByKeyPath(parentalRatingsKeyPath.split(".")) as? List<*>
                    ?: emptyList<Any>()

                // Resolve adBreakId with binding expressions
                val resolvedAdBreakId = bindingContext.resolve(apsProperties.adBreakId)

                // An empty resolved adBreakId skips both the metadata update and the bid.
                if (resolvedAdBreakId.isNotEmpty()) {
                    Logger.info("Configuring AmazonPublisherServices: adBreakId=$resolvedAdBreakId")

                    // Update ad resources with content metadata
                    adBreakInfo?.apply {
                        // The stream's ad id wins; the content item's id is the fallback.
                        val currentAdId =
                            currentVideoStream.extras?.adId ?: currentItem.id
                        setAdId(currentAdId)
                        // Only map entries with string keys and values are considered. The second
                        // part of the matched pair is sent, or an empty string when none matches.
                        val parentalRating = parentalRatings.filterIsInstance<Map<String, String>>().findParentalRating()?.second ?: ""
                        setRating(parentalRating)

                        val genresKeyPath = "item.genres".let {
                            if (it.startsWith("{{")) bindingContext.resolve(it) else it
                        }
                        // Falls back to listOf("Unknown") when the genres are missing or not a
                        // list.
                        setGenres(
                            bindingContext.values.getValueByKeyPath(genresKeyPath.split(".")) as? List<*>
                                ?: listOf("Unknown")
                        )
                        setCategories(apsProperties.categories)
                        // An unknown duration is sent as 0.
                        setVideoDuration(currentItem.videoDuration ?: 0)
                    }


                    // The coroutine resumes only after bid returns on the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        val fireTvBidder = FireTvBidderFactory.create(
                            adViewImpl.bidderCallback,
                            context,
                            apsProperties.appId,
                            apsProperties.timeoutMillis,
                            apsProperties.testFlag
                        )
                        fireTvBidder.bid(
                            adBreakInfo,
                            resolvedAdBreakId
                        )
                    }
                }
            }
            // endregion
        } else {
            Logger.error("Akamai VideoPlayerView or FreewheelAdsHandler is null while setting up Akamai Freewheel plugin. Aborting Freewheel initialization.")
        }
    }

    /**
     * Request parameters are set first and the metadata map second, each as a full replacement
     * built from the current consent, config, bindings and player.
     */
    private fun applyRequestParameters(manager: AdView) {
        val parameters = mutableListOf<TargetingParam>()

        // Example: with "appStart" among the display locations and optedOutOfSale true,
        // noticeGiven and optOutSale are both YES. Without "appStart", noticeGiven is
        // NOT_APPLICABLE. A null consentState gives optOutSale NO.
        val ccpaString = (
            CCPA(
                noticeGiven = when (s3Config.general.legal.termsAndConditions.displayLocations.contains("appStart")
                ) {
                    true -> CCPA.Option.YES
                    else -> CCPA.Option.NOT_APPLICABLE
                },
                optOutSale = when (consentState?.optedOutOfSale) {
                    true -> CCPA.Option.YES
                    else -> CCPA.Option.NO
                },
                lspaCovered = CCPA.Option.NO,
            )
        ).toPrivacyString()
        parameters.add(TargetingParam(KEY_FW_US_PRIVACY, ccpaString))


        val entitlement = BindingContextHolder.resolve("{{tve.mvpd.id}}")
        // The entitlement parameter is sent only when the MVPD id resolves to a non-empty string.
        if (entitlement.isNotEmpty()) {
            parameters.add(
                TargetingParam(
                    KEY_FW_AE,
                    formatEntitlement(entitlement)
                )
            )
        }


        // Only add KEY_FW_DEVICE_ID if we have a non-empty device ID
        val deviceId = BindingContextHolder.bindingContext.render("{{app.idtype}}:{{app.rdid}}")
        // When both bindings render empty, the result is just ":", which is blank once the colon
        // is removed, so the parameter is skipped.
        if (deviceId.replace(":", "").isNotBlank()) {
            parameters.add(TargetingParam(KEY_FW_DEVICE_ID, deviceId))
        }
        manager.setRequestParameters(parameters)

        val requestMetadata = mutableMapOf<String, String>()
        // Player bindings are included only when setVideoPlayer has stored a player; otherwise
        // null is passed.
        val freewheelContext = BindingContextHolder
            .withContentItem(oneAkamaiPlayerView.contentItem)
            .withPlayerBindings(videoPlayer?.let { it.buildPlayerBindings(s3Config) })
        freewheelProperties.adMetadata.forEach { (key, value) ->
            // Width and height are sent as Freewheel's player dimension keys
            val modifiedKey = when (key) {
                "width" -> "_fw_player_width"
                "height" -> "_fw_player_height"
                else -> key
            }
            // Each configured value goes through binding resolution. If two source keys map to the
            // same final key, the later entry overwrites the earlier one.
            requestMetadata[modifiedKey] = freewheelContext.resolve(value)
        }
        manager.setAdRequestMetadata(requestMetadata)
    }

    override suspend fun setMediaMetadata(mediaMetadata: MediaMetadata) {
    }

    /**
     * Pausing is reported as allowed and seeking as unavailable. The position, duration and buffer
     * getters below all return 0.
     */
    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return false
    }

    override fun canSeekForward(): Boolean {
        return false
    }

    /**
     * Only the lifecycle observer is removed; the current ad view stays in manager.
     */
    internal fun clearMedia() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun getCurrentPosition(): Int {
        return 0
    }

    override fun getDuration(): Int {
        return 0
    }

    override fun isAdsBeingPlayed(): Boolean {
        // Still true while paused, because lastAdsInfo is kept until the break ends.
        return isAdPlaying || lastAdsInfo != null
    }

    override fun isOverlayShowing(): Boolean {
        return isAdsBeingPlayed()
    }

    override fun isPlaying(): Boolean {
        // isAdPlaying being true already makes isAdsBeingPlayed true, so the result always equals
        // isAdPlaying.
        return isAdsBeingPlayed() && isAdPlaying
    }

    override fun onAdBreakEnded() {
        // AD_POD_COMPLETE is sent only if an ad started in this break. The retained ad state is
        // then reset, so a second end call sends nothing.
        if (lastAdsInfo != null) {
            listeners.forEach { listener ->
                listener.onAdEvent(this, VideoAds.AdEvent.AD_POD_COMPLETE, AdInfo())
            }
            lastOneAdInfo = AdInfo()
            lastAdsInfo = null
        }

        Logger.debug("onAdBreakEnded")
        view.visibility = View.GONE
        isAdPlaying = false
    }

    override fun onAdBreakStarted() {
        Logger.debug("onAdBreakStarted")
        isAdPlaying = true
        // Shows the progress bar until onAdsStarted hides it.
        view.visibility = View.VISIBLE
    }

    override fun onAdBufferingEnded() {

    }

    override fun onAdBufferingStarted() {

    }

    fun onAdEvent() {

    }

    fun onAdRequest() {

    }

    fun onAdSkipped() {

    }

    override fun onAdsEnded() {
        Logger.debug("onAdsEnded")
        // Sends the info of the last started ad; this is the default AdInfo if no ad has started
        // since the last break ended.
        listeners.forEach { listener ->
            listener.onAdEvent(this, VideoAds.AdEvent.AD_COMPLETE, lastOneAdInfo)
        }
    }

    override fun onAdsError(s: String) {

    }

    fun onAdsInitialized() {

    }


    override fun onAdsLoaded(adsInfo: AdsInfo) {
        // The controls' seek bar marks where the loaded breaks stand.
        (manager as? FreewheelAdView)?.let { oneAkamaiPlayerView.playerControlsOverlay.setCuePoints(ArrayList<AdCuePoint>(it.cuePoints)) }
    }

    /**
     * The pause and resume callbacks only flip isAdPlaying and leave lastAdsInfo untouched.
     */
    override fun onAdsPaused() {
        isAdPlaying = false
        Logger.info("onAdsPaused")
    }

    override fun onAdsPlayheadUpdate(i: Int) {
        Logger.debug("onAdsPlayheadUpdate: $i")
        listeners.forEach { listener ->
            listener.onAdPositionUpdate(i)
        }
    }

    override fun onAdsResumed() {
        isAdPlaying = true
        Logger.info("onAdsResumed")
    }

    /**
     * Each listener receives AD_POD_START before AD_START when this cue opens a pod. The overlay
     * is hidden because the ad is now rendering.
     */
    override fun onAdsStarted(adsInfo: AdCuePoint) {
        Logger.debug("onAdsStarted: $adsInfo")

        isAdPlaying = true
        lastAdsInfo = adsInfo
        lastOneAdInfo = adsInfo.toOneAdInfo()
        listeners.forEach { listener ->
            if (adsInfo.isPodStart()) {
                listener.onAdEvent(this, VideoAds.AdEvent.AD_POD_START, AdInfo())
            }
            listener.onAdEvent(this, VideoAds.AdEvent.AD_START, lastOneAdInfo)
        }
        view.visibility = View.GONE
    }

    override fun onAdsTapped() {

    }

    fun onAdsTrackProgress(i: Int) {

    }

    override fun onAllPostrollsEnded() {

    }

    override fun onListenerRegistered() {

    }

    override fun onPauseContentRequested() {

    }

    override fun onResumeContentRequested() {

    }

    private fun AdCuePoint.toOneAdInfo(): AdInfo {
        val adId = this.adId
        // Checked in the order pre, mid, post; a cue matching none of them is reported as "other".
        val adPosition = when {
            isPreroll -> "pre-roll"
            isMidroll -> "mid-roll"
            isPostroll -> "post-roll"
            else -> "other"
        }
        // Seconds become milliseconds: a 15-second ad gives 15000.
        val adDuration = durationSeconds * 1000L

        return AdInfo(
            id = adId,
            type = adPosition,
            duration = adDuration
        )
    }

    /**
     * Passes the seek on to the ad view's UI events listener; nothing happens if either one is
     * null.
     */
    internal fun onScrubbingEnded() {
        Logger.info("onScrubbingEnded --> called")
        manager?.uiEventsListener?.onSeek()
    }

    /**
     * pause and start reuse the ad view's lifecycle hooks onPause and onResume.
     */
    override fun pause() {
        manager?.onPause().ignoreResult()
    }

    override fun seekTo(i: Int) {

    }

    /**
     * The site section comes from the resolved liquid expression and falls back to the static
     * siteSectionId when that resolves empty. The asset is the stream's ad id, which may be null.
     */
    internal fun setMedia(videoStream: VideoStream) {
        // The ad view of the previous video is released before a new one replaces it.
        manager?.onDestroy()
        val context = oneAkamaiPlayerView.context
        val activity = context.getActivity()
        val adView = createAdView(
            activity = activity,
            network = freewheelProperties.networkId,
            serverUrl = freewheelProperties.adServerUrl,
            siteSection = BindingContextHolder.resolve(freewheelProperties.siteSectionIdLiquid)
                .ifEmpty { freewheelProperties.siteSectionId },
            videoAsset = videoStream.extras?.adId,
            profile = freewheelProperties.profile,
        )
        adView.setExternalLogLevel(5)
        adView.addEventListener(this)
        adView.setVideoPlayerContainer(oneAkamaiPlayerView.container)

        // Parameters are applied before the view is stored in manager, and the observer is
        // registered last, so lifecycle replay reaches a fully configured ad view.
        applyRequestParameters(adView)

        manager = adView
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Only stores the values. They take effect on the next applyRequestParameters call, from
     * setMedia or a consent change.
     */
    override fun setVideoPlayer(videoPlayer: VideoPlayer?, s3Config: S3Config) {
        this.videoPlayer = videoPlayer
        this.s3Config = s3Config
    }

    override fun start() {
        manager?.onResume().ignoreResult()
    }

    /**
     * Targeting keys used in the request parameters built by applyRequestParameters.
     */
    companion object {
        const val KEY_FW_AE = "_fw_ae"
        const val KEY_FW_US_PRIVACY = "_fw_us_privacy"
        const val KEY_FW_DEVICE_ID = "_fw_did"
    }


}
