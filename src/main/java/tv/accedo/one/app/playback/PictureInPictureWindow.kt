package tv.accedo.one.app.playback

import android.app.Activity
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Rational
import android.view.View
import app.ext.getDrawableResId
import app.ext.isRestrictedDevice
import app.ext.supportsPictureInPicture
import app.ext.withIconStyle
import billing.ConfigRepository
import com.hallmarkchannel.awe.R
import logging.AppLogger
import presenter.PlayerPresenter
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import ui.getViewBounds

/**
 * A picture in picture window for video player view.
 */
class PictureInPictureWindow(
    val configRepository: ConfigRepository,
    val activity: Activity,
) : VideoPlayer.Listener {

    companion object {
        /** The unique request code for Picture In Picture mode. */
        private const val REQUEST_CODE_PIP = 2000
    }

    /**
     * Read once at construction, so later config changes are not picked up. The same holds for
     * isEnabled.
     */
    val properties = configRepository
        .configOrDefault.featureConfig.playback.player.pictureInPicture

    private var videoPlayer: VideoPlayer? = null

    /** Whether PIP is enabled by the configuration and not restricted on the device. Note that the actual PIP availability is not checked. */
    val isEnabled = properties.enabled && !activity.isRestrictedDevice()

    private val actionPlay = createRemoteAction(
        context = activity,
        iconName = "play",
        titleResId = R.string.cast_play,
        action = MediaActionReceiver.ACTION_PLAY
    )

    private val actionPause = createRemoteAction(
        context = activity,
        iconName = "pause",
        titleResId = R.string.cast_pause,
        action = MediaActionReceiver.ACTION_PAUSE
    )

    private val actionRewind = createRemoteAction(
        context = activity,
        iconName = "arrow_counterclockwise_10",
        titleResId = R.string.cast_rewind,
        action = MediaActionReceiver.ACTION_REWIND
    )

    private val actionFastForward = createRemoteAction(
        context = activity,
        iconName = "arrow_clockwise_10",
        titleResId = R.string.cast_forward,
        action = MediaActionReceiver.ACTION_FAST_FORWARD
    )

    /**
     * Only real bounds changes refresh the params, so the aspect ratio and source rect follow the
     * player view's size. Layout passes with the same bounds are skipped.
     */
    private val videoPlayerLayoutChangeListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                update()
            }
        }

    /**
     * This init must stay below the action and listener properties. update() reads them, and if
     * they were declared after this block they would still be null here.
     */
    init {
        update()
    }

    /**
     * Attach the player to the PIP handler.
     * @param player Player to be attached.
     */
    fun attachPlayer(player: PlayerPresenter.Player) {
        AppLogger.info("Attaching player to PIP window handler.")
        with(player.videoPlayer) {
            // Registrations come before videoPlayer is set, and update() runs last, so the new
            // params are built from this player's view and state.
            view.addOnLayoutChangeListener(videoPlayerLayoutChangeListener)
            addListener(this@PictureInPictureWindow)
            this@PictureInPictureWindow.videoPlayer = this
        }
        update()
    }

    /**
     * Detach the player from the PIP handler.
     */
    fun detachPlayer() {
        AppLogger.info("Detaching player from PIP window handler.")
        videoPlayer?.run {
            removeListener(this@PictureInPictureWindow)
            view.removeOnLayoutChangeListener(videoPlayerLayoutChangeListener)
        }
        videoPlayer = null
        // With no player attached, the params revert to a 16:9 ratio, no source rect and the play
        // action.
        update()
    }

    /**
     * The entering into PIP mode.
     */
    fun enter() {
        // Activity is already finishing: ignore PIP request.
        if (activity.isFinishing)
            return
        if (!isEnabled)
            return

        // PIP is not available on the device.
        if (!isAvailable()) {
            AppLogger.info("Can't enter in Picture In Picture mode, PIP is not available on the device.")
            return
        }

        // The params are stored on the activity before entering, so later refreshes and automatic
        // entry start from the same ratio, rect and actions.
        val params = getPictureInPictureParams()
        activity.setPictureInPictureParams(params)
        activity.enterPictureInPictureMode(params)
    }

    /**
     * Check the PIP availability based on Android OS version, PIP system feature support
     * and the activity's PIP support.
     *
     * @return Returns if the PIP is available.
     */
    fun isAvailable() = isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            && activity.supportsPictureInPicture()

    /**
     * Update the PIP UI components.
     *
     * @param isPlaying The video player is playing.
     */
    fun update(isPlaying: Boolean = videoPlayer?.isPlaying ?: false) {
        // Activity is already finishing: ignore PIP request.
        if (activity.isFinishing)
            return
        if (!isEnabled)
            return

        // PIP is not available on the device.
        if (!isAvailable()) {
            AppLogger.info("Can't update the Picture In Picture parameters, PIP is not available on the device.")
            return
        }

        // If no argument is given, isPlaying comes from the attached player, or false when none is
        // attached. False shows the play action.
        val params = getPictureInPictureParams(isPlaying)
        activity.setPictureInPictureParams(params)
    }

    // region VideoPlayerListener override

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // Refresh the PIP actions with the current play state.
        update(playWhenReady && playbackState != 1 && playbackState != 4)
    }

    // endregion

    /**
     * When the activity is about to lose user focus, enter into PIP if possible.
     *
     * Android 12 or higher doesn't need to enter into PIP explicitly. The enter will
     * be automatically triggered with [PictureInPictureParams.Builder.setAutoEnterEnabled]
     * enabled in Android 12 or higher.
     */
    fun onUserLeaveHint() {
        // From API 31 the auto-enter flag set in the params handles entry, so explicit entry is
        // only done below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            enter()
    }

    // region Private functions

    /**
     * Create a [RemoteAction] that is an action item shown on the PIP window.
     *
     * @param context The context for accessing system resources.
     * @param iconName The drawable resource name of the icon.
     * @param titleResId The resource id of the string of the action title.
     * @param action The action string to be broadcast.
     */
    private fun createRemoteAction(
        context: Context,
        iconName: String,
        titleResId: Int,
        action: String
    ): RemoteAction? {
        var remoteAction: RemoteAction? = null
        // RemoteAction needs API 26. Below that the action is null, but isAvailable() is also
        // false there, so the params builder never sees it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            remoteAction = RemoteAction(
                Icon.createWithResource(
                    context,
                    activity.getDrawableResId(iconName.withIconStyle())
                ),
                context.getString(titleResId),
                context.getString(titleResId),
                MediaActionReceiver.createBroadcast(context, REQUEST_CODE_PIP, action)
            )
        }
        return remoteAction
    }

    /**
     * Get the params for PIP window.
     *
     * @param isPlaying The video player is playing.
     * @return The PIP params.
     */
    private fun getPictureInPictureParams(
        isPlaying: Boolean = videoPlayer?.isPlaying ?: false,
    ) = PictureInPictureParams.Builder().apply {

        // Display with video aspect ratio
        setAspectRatio(getRational())

        // Magic relocation animation from source to target,
        // the source is the location information of this view
        // at the moment triggered to open PIP.
        setSourceRectHint(getSourceRect())

        // Actions on the Pic-In-Pic window.
        if (isPlaying) {
            // The action list is replaced on every update, so only the middle item switches
            // between pause and play.
            setActions(listOf(actionRewind, actionPause, actionFastForward))
        } else {
            setActions(listOf(actionRewind, actionPlay, actionFastForward))
        }

        // Enable auto enter PIP for Android 12 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setAutoEnterEnabled(true)

            // Support smooth zooming animation from full-screen to PIP.
            setSeamlessResizeEnabled(true)
        }
    }.build()

    /**
     * Get the rational for PIP window.
     *
     * @returns The rational based on the video player aspect ratio.
     */
    private fun getRational(): Rational {
        val playerView = videoPlayer?.view
            ?: run {
                AppLogger.debug("No video player reference, returns with 16:9 rational.")
                return Rational(16, 9)
            }

        // For example, a 1920x1080 view gives 1920:1080. A view with zero width or height falls
        // back to 16:9.
        return if (playerView.width > 0 && playerView.height > 0) {
            AppLogger.debug("Returns with ${playerView.width}:${playerView.height} rational.")
            Rational(playerView.width, playerView.height)
        } else {
            AppLogger.debug("Video player view has no dimensions, returns with 16:9 rational.")
            Rational(16, 9)
        }
    }

    /**
     * Get the source rect for PIP window.
     *
     * @returns The source rectangle, use null for no source.
     */
    private fun getSourceRect(): Rect? {
        val playerView = videoPlayer?.view
            ?: run {
                AppLogger.debug("No video player reference, returns without source rect.")
                return null
            }

        // An empty bounds rect is reported as no source rect hint rather than a zero-size one.
        return getViewBounds(playerView).takeUnless { it.isEmpty }
            ?.also { AppLogger.debug("Source rect: $it") }
            ?: run {
                AppLogger.debug("Source rect is empty, returns without source rect.")
                null
            }
    }

    // endregion
}
