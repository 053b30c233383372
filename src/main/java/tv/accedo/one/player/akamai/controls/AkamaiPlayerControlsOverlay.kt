/*
 * Turns the base player overlay into a controls layer for both touch and remote input. The init
 * block inflates the layout and registers its buttons, position texts and seek bar through the
 * inherited manage calls, and setTrickPlay later shows or hides the skip, replay and seek
 * controls. Seek bar drags are funnelled through seekBy, which sums offsets in pendingSeekMS and
 * posts seekRunnable after the throttle delay, so rapid input ends in one seek.
 * dispatchMediaKeyEvent maps hardware media keys to showing, hiding, pausing, starting or clicking
 * the skip buttons. Visibility is forced to GONE while video ads are set, and each change is
 * reported to the registered listeners.
 */
package tv.accedo.one.player.akamai.controls

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar

import config.ConfigHolder

import databinding.AkamaiControlsOverlayBinding

import extensions.inflater

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

import p6.f_2

import playback.ConfigurableControls
import playback.PlayerControls

import resources.R

import tv.accedo.one.core.plugins.interfaces.VideoAds

/**
 * Player controls overlay that implements [ConfigurableControls], uses skipTo and replayTo buttons for trick play
 * and throttles seeking.
 */
public class AkamaiPlayerControlsOverlay
constructor(context: Context, attrs: AttributeSet?) : f_2(context, attrs), ConfigurableControls {
    private val binding: AkamaiControlsOverlayBinding
    private var isVisible = false
    private val controlsListeners: MutableSet<PlayerControls.Listener> = mutableSetOf()
    // Offset in ms summed from seekBy calls since the last applied seek; seekRunnable resets it to
    // zero.
    private var pendingSeekMS = 0
    // Player position read at the latest queued seek, or null when nothing is queued; seekRunnable
    // adds pendingSeekMS to it.
    private var pendingSeekPlayerPositionMS: Int? = null
    // Delay in ms before a queued seek is applied; a value of zero or less makes seekBy act at
    // once.
    private var seekThrottle = DEFAULT_SEEK_THROTTLE_MS
    private var seekRunnable: Runnable? = null
    private var seekForward = DEFAULT_SEEK_FORWARD_MS
    private var seekBackward = DEFAULT_SEEK_BACKWARD_MS
    public var videoAds: List<VideoAds>? = null
    init {
        // Adds the pending offset to the recorded position and clamps the result between zero and
        // the duration times 1000. For example, 30000 - 10000 gives 20000, while 55000 + 10000
        // with a duration of 60 is capped at 60000. It then clears the pending state.
        seekRunnable = Runnable {
            mVideoView?.apply {
                val curlS = pendingSeekPlayerPositionMS ?: currentTimelinePositionMS
                w0(max(0, min(curlS + pendingSeekMS, timelineDuration * 1000)))
                pendingSeekMS = 0
                pendingSeekPlayerPositionMS = null
            }
        }
        // The inherited manage calls below refer to view ids in akamai_controls_layout, which
        // overrideControlsLayout sets just before them.
        binding = AkamaiControlsOverlayBinding.inflate(context.inflater, this)
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.BOTTOM
        )
        overrideControlsLayout(R.layout.akamai_controls_layout)
        managePlayPause(R.id.playPauseButton, R.drawable.ic_pause, R.drawable.ic_play)
        manageCurrentPosition(R.id.currentPosition)
        manageVideoDuration(R.id.videoDuration)
        manageScrubbing(R.id.seekBar, R.id.elapsedTime)
    }
    override fun setConfigHolder(configHolder: ConfigHolder) {
        val color = ColorStateList.valueOf(configHolder.getColor(R.attr.progressBarForeground))
        // The seek bar's unfilled track uses the overlay color at 20% alpha; the progress,
        // secondary progress and thumb all share the progress color.
        val bg = ColorStateList.valueOf(configHolder.getColorWithAlpha(R.attr.overlayForeground, 0.2F))
        (binding.seekBar as? SeekBar)?.apply {
            progressTintList = color
            secondaryProgressTintList = color
            thumbTintList = color
            progressBackgroundTintList = bg
        }
        binding.positionText.setTextColor(color)
        binding.playPauseButton.imageTintList = color
    }

    override fun onPlayerEvent(event: Int): Boolean {
        return super.onPlayerEvent(event).also {
            // player event 29 brings the play/pause button back
            if (event == 29) playPauseButton.visibility = VISIBLE
        }
    }
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser.not()) return
        // progress is in seconds. The offset is measured from where the player will be once
        // pending seeks apply, so progress 45 with a position of 30000 and 5000 pending gives
        // seekBy(10000).
        val totalMS = progress * 1000
        mVideoView?.let {
            val currentTimeMS = totalMS - (it.currentTimelinePositionMS + pendingSeekMS)
            seekBy(currentTimeMS)
        }
        super.onProgressChanged(seekBar, progress, fromUser)
    }
    fun addListener(listener: PlayerControls.Listener) {
        controlsListeners.add(listener)
    }
    fun removeListener(listener: PlayerControls.Listener) {
        controlsListeners.remove(listener)
    }
    fun hideControls() {
        setShowControlsAtStart(false)
    }
    // Disabling hides the skip, replay and seek bar views; enabling registers the skip and replay
    // buttons in whole seconds, which is 10 and 5 for the defaults.
    fun setTrickPlay(enable: Boolean) {
        val visibility = if (enable) View.VISIBLE else View.GONE
        binding.replayToButton.visibility = visibility
        binding.skipToButton.visibility = visibility
        binding.seekBar.visibility = visibility
        if (enable) {
            manageSkipToPosition(
                R.id.skipToButton,
                TimeUnit.MILLISECONDS.toSeconds(seekForward).toInt()
            )
            manageReplayToPosition(
                R.id.replayToButton,
                TimeUnit.MILLISECONDS.toSeconds(seekBackward).toInt()
            )
        } else enableSkipForwardButton(false)
    }

    fun dispatchMediaKeyEvent(event: KeyEvent): Boolean {
        autohideEffectHandler.d()
        val keyCode = event.getKeyCode()
        // While the controls are shown, releasing BACK hides them and consumes the key; while
        // hidden, any other key shows them with focus chosen by findFirstFocus, and handling then
        // continues.
        if (visibility == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                autohideEffectHandler.b()
                hideControls()
                return true
            }
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            showControls(findFirstFocus(keyCode))
        }
        // With no container, or for keys outside isHandledMediaKey, the event is left for other
        // handlers.
        if ((mVideoContainer == null) || !isHandledMediaKey(keyCode)) {
            return false
        }
        // Only key presses act; releases of handled keys still reach the final return true and are
        // consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                // At position zero the rewind and fast-forward keys are consumed without clicking
                // the buttons.
                if (mVideoView.currentTimelinePositionMS == 0) return true
                val replayToButton: ImageButton = replayToButton ?: return true
                replayToButton.callOnClick();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
                if (mVideoView.currentTimelinePositionMS == 0) return true
                val skipToButton: ImageButton = skipToButton ?: return true
                skipToButton.callOnClick();
            } else if (event.getRepeatCount() == 0) {
                when (keyCode) {
                    KeyEvent.KEYCODE_HEADSETHOOK,
                    KeyEvent.KEYCODE_SPACE,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                    -> if (mVideoView.g0() == true) {
                        mVideoContainer.pause()
                        return true
                    }

                    KeyEvent.KEYCODE_MEDIA_STOP,
                    KeyEvent.KEYCODE_MEDIA_PAUSE,
                    -> {
                        mVideoContainer.pause()
                        return true
                    }

                    KeyEvent.KEYCODE_MEDIA_PLAY -> {}
                    else -> return true
                }
                mVideoContainer.start()
            }
        }
        return true
    }

    override fun setVisibility(visibility: Int) {
        var safeVisibility = visibility
        // A non-empty ad list forces GONE, so the controls stay hidden even when VISIBLE is
        // requested.
        if (videoAds.isNullOrEmpty().not()) safeVisibility = GONE
        super.setVisibility(safeVisibility)
        isVisible = safeVisibility == VISIBLE
        // may be called from the super constructor, before the listeners set exists
        controlsListeners?.forEach { it.onControllerVisibilityChanged(isVisible) }
    }

    fun showControls(firstFocusViewId: Int = R.id.playPauseButton) {
        setShowControlsAtStart(true)
        // If no view has this id, the controls are shown without moving focus.
        findViewById<View>(firstFocusViewId)?.apply {
            requestFocus()
        }
    }
    private fun findFirstFocus(keyCode: Int): Int {
        // Horizontal and trick-play keys prefer the seek bar, which is used only when it is
        // present, focusable and enabled; otherwise the play/pause button gets focus.
        val defaultFocus: Int = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
            -> R.id.seekBar

            else -> R.id.playPauseButton
        }
        val firstFocusView = findViewById<View?>(defaultFocus)
        return if (firstFocusView != null && firstFocusView.isFocusable && firstFocusView.isEnabled) defaultFocus
        else R.id.playPauseButton
    }
    @SuppressLint("InlinedApi")
    private fun isHandledMediaKey(keyCode: Int): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
        KeyEvent.KEYCODE_BUTTON_R2,
        KeyEvent.KEYCODE_MEDIA_REWIND,
        KeyEvent.KEYCODE_BUTTON_L2,
        KeyEvent.KEYCODE_HEADSETHOOK,
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
        KeyEvent.KEYCODE_SPACE,
        KeyEvent.KEYCODE_MEDIA_PLAY,
        KeyEvent.KEYCODE_MEDIA_PAUSE,
        KeyEvent.KEYCODE_MEDIA_STOP,
        -> true

        else -> false
    }
    private fun seekBy(time: Int) {
        // With throttling off, the seek is applied at once and clamped as in seekRunnable.
        if (seekThrottle <= 0) {
            val newPositionMS = mVideoView.currentTimelinePositionMS + time
            val durationMS = mVideoView.timelineDuration * 1000
            mVideoView.w0(max(0, min(newPositionMS, durationMS)))
            return
        }
        // Removing the queued runnable and posting it again restarts the delay. With the 1000 ms
        // default, two +10000 offsets 500 ms apart give one seek of +20000, 1000 ms after the
        // second.
        mVideoView.removeCallbacks(seekRunnable)
        pendingSeekMS += time
        pendingSeekPlayerPositionMS = mVideoView?.currentTimelinePositionMS
        mVideoView.postDelayed(seekRunnable, seekThrottle)
    }
    public companion object {
        /**
         * All three values are in milliseconds; the forward and backward defaults feed
         * setTrickPlay.
         */
        private const val DEFAULT_SEEK_THROTTLE_MS = 1000L
        public const val DEFAULT_SEEK_FORWARD_MS: Long = 10000L
        public const val DEFAULT_SEEK_BACKWARD_MS: Long = 5000L
    }
}
