/*
 * Extends the base player controls into an overlay driven by a remote or keyboard. The constructor
 * attaches the base controls to views in the overlay layout, tints the trick-play widgets and
 * turns user drags on the seek bar into relative seeks. handleKeyEvent shows the controls on most
 * keys, focuses the seek bar or the play/pause button, and maps media keys to skip, replay, play
 * and pause. Relative seeks share seekOffset, pendingSeekPosition and one posted Runnable, so
 * seeks made within seekDelayMs of each other end in a single clamped seekTo. A non-empty ad list
 * keeps the view GONE whatever visibility is requested, and each visibility call is reported to
 * the registered listeners.
 */
package ui.controls

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.annotation.IdRes
import android.view.LayoutInflater
import app.ext.themeColor
import app.player.ui.PlayerControlsView as BasePlayerControlsView
import com.hallmarkchannel.awe.R
import controls.VideoPlayerControls
import databinding.PlayerControlsBinding
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.player.akamai.controls.CustomSeekBar

class PlayerControlsView : BasePlayerControlsView {
    private val binding = PlayerControlsBinding.inflate(LayoutInflater.from(context), this)
    private val visibilityListeners = mutableSetOf<VideoPlayerControls.Listener>()
    /**
     * The timeline position in ms captured by the latest delayed seek, or null when no seek is
     * pending; applyPendingSeek adds seekOffset to it.
     */
    private var pendingSeekPosition: Int? = null
    /**
     * The sum of relative seek offsets in ms still waiting to be applied. applyPendingSeek resets
     * it to 0.
     */
    private var seekOffset = 0
    private var controlsVisible = false

    private var videoAds: List<VideoAds>? = null

    /**
     * Skip and replay steps in ms, converted to whole seconds for the buttons. For example, 10000
     * becomes 10 and 5000 becomes 5.
     */
    private var fastForwardMs = 10000L
    private var rewindMs = 5000L
    /**
     * With a positive delay, seeks are batched. A value of 0 or less makes seekRelative seek at
     * once.
     */
    private var seekDelayMs = 1000L

    /**
     * One shared Runnable instance lets removeCallbacks cancel the previously posted seek before a
     * new one is posted.
     */
    private val pendingSeekTask = Runnable { applyPendingSeek() }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // Fills the parent, with the controls anchored at the bottom.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.BOTTOM,
        )

        setControlsLayout(R.layout.player_controls_overlay)
        setupPlayButton(R.id.play_pause_button, R.drawable.ic_play, R.drawable.ic_pause)
        setupCurrentPosition(R.id.current_time)
        setupDurationText(R.id.duration)
        setupSeekBar(R.id.seek_bar, R.id.seek_bar_label)

        val primaryColor = themeColor(R.attr.controlsPrimaryColor)
        val primaryColorStateList = ColorStateList.valueOf(primaryColor)

        val progressBackgroundColor =
            themeColor(R.attr.controlsBackgroundColor, 0.2f)
        val progressBackgroundColorStateList = ColorStateList.valueOf(progressBackgroundColor)

        // Tint the controls with the theme colors
        binding.trickPlaySeekBar.progressTintList = primaryColorStateList
        binding.trickPlaySeekBar.secondaryProgressTintList = primaryColorStateList
        binding.trickPlaySeekBar.thumbTintList = primaryColorStateList
        binding.trickPlaySeekBar.progressBackgroundTintList = progressBackgroundColorStateList

        binding.labelText.setTextColor(primaryColorStateList)
        binding.iconImage.imageTintList = primaryColorStateList

        (seekBar as? CustomSeekBar)?.addOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Progress changes made in code rather than by the user are ignored, so they
                    // never start a seek.
                    if (!fromUser) return
                    player?.let { player ->
                        val currentPosition = player.currentTimelinePositionMS + seekOffset
                        // Progress is read as seconds, so it is scaled to ms.
                        val offset = progress * 1000 - currentPosition
                        seekRelative(offset)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            },
        )
    }

    private fun applyPendingSeek() {
        player?.let { player ->
            val basePosition = pendingSeekPosition ?: player.currentTimelinePositionMS
            val newPosition = basePosition + seekOffset
            // Multiplied by 1000 to match the millisecond positions. The result is clamped to the
            // range 0 to that value.
            val duration = player.timelineDuration * 1000
            player.seekTo(max(0, min(newPosition, duration)).toLong())
            // Clears the batch so the next seek starts from zero.
            seekOffset = 0
            pendingSeekPosition = null
        }
    }

    fun showControlsAndFocus(
        focusId: Int = R.id.play_pause_button,
    ) {
        setShowControlsAtStart(true)
        // If no view has this id, the controls are shown but focus does not move.
        val view: View? = findViewById(focusId)
        view?.requestFocus()
    }

    fun getVideoAds(): List<VideoAds>? {
        return videoAds
    }

    fun setVideoAds(videoAds: List<VideoAds>?) {
        // Only stores the list. The next setVisibility call decides whether the ads hide the
        // controls.
        this.videoAds = videoAds
    }

    override fun onPlayerEvent(event: Int): Boolean {
        // The base handling runs first, and its result is returned unchanged. Event 29 only makes
        // the play button visible again.
        val result = super.onPlayerEvent(event)
        if (event == 29) {
            playButton.visibility = View.VISIBLE
        }
        return result
    }

    fun setTrickPlay(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        binding.trickPlayPosition.visibility = visibility
        binding.trickPlayDuration.visibility = visibility
        binding.trickPlaySeekBar.visibility = visibility
        if (enabled) {
            // Skip and replay buttons are set up only while trick play is on. Turning it off
            // disables the skip button.
            setupSkipButton(R.id.skip_button, TimeUnit.MILLISECONDS.toSeconds(fastForwardMs).toInt())
            setupReplayButton(R.id.replay_button, TimeUnit.MILLISECONDS.toSeconds(rewindMs).toInt())
        } else {
            setSkipButtonEnabled(false)
        }
    }

    override fun setVisibility(visibility: Int) {
        // A null or empty ad list passes the requested visibility through. Any ads force GONE.
        val newVisibility = if (!videoAds.isNullOrEmpty()) GONE else visibility
        super.setVisibility(newVisibility)
        // Listeners are told on every call, even when the visibility has not changed.
        controlsVisible = newVisibility == VISIBLE
        // May be called before the listener set is initialized
        this@PlayerControlsView.visibilityListeners?.forEach {
            it.onControllerVisibilityChanged(controlsVisible)
        }
    }

    fun addVisibilityListener(listener: VideoPlayerControls.Listener) {
        this.visibilityListeners.add(listener)
    }

    fun handleKeyEvent(e: KeyEvent): Boolean {
        // Reset the inactivity timer on every key event
        this.inactivityTimer.reset()
        // Only the UP of BACK hides the controls. Its DOWN falls through and returns false, since
        // BACK is not a control key.
        val keyCode = e.keyCode
        // Handle key events when controls are visible
        if (visibility == VISIBLE && e.action == KeyEvent.ACTION_UP &&
            keyCode == KeyEvent.KEYCODE_BACK
        ) {
            // Stop the inactivity timer when the back button is pressed.
            this.inactivityTimer.cancel()
            // Hide controls when back button is pressed
            hideControls()
            return true
        }
        // If controls are not visible, show and focus on the appropriate button
        if (visibility != VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            // After showing the controls, the key is still handled below, so a media key both
            // reveals the controls and acts.
            val focusId = resolveFocusId(keyCode)
            showControlsAndFocus(focusId)
        }
        // Without a player container, no key is consumed.
        val container = this.playerContainer ?: return false
        if (isControlKey(keyCode)) {
            // Control keys are consumed on both DOWN and UP, but only DOWN acts.
            if (e.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_REWIND,
                    KeyEvent.KEYCODE_BUTTON_L2,
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                    KeyEvent.KEYCODE_BUTTON_R2 -> {
                        // Skip and replay run on every DOWN, including repeats, so holding the key
                        // keeps clicking the button.
                        if (player.currentTimelinePositionMS == 0) {
                            // Ignore skip/replay while the position is still zero
                            return true
                        }
                        val button = when (keyCode) {
                            KeyEvent.KEYCODE_MEDIA_REWIND,
                            KeyEvent.KEYCODE_BUTTON_L2 -> replayButton

                            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                            KeyEvent.KEYCODE_BUTTON_R2 -> skipButton

                            else -> null
                        } ?: return true
                        button.callOnClick()
                    }
                    else -> {
                        // Play and pause act only on the first DOWN, so a held key does not toggle
                        // again and again.
                        if (e.repeatCount == 0) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_SPACE,
                                KeyEvent.KEYCODE_HEADSETHOOK,
                                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                                    -> {
                                    if (player.isPaused) {
                                        // When the container has no video player, the key is still
                                        // consumed.
                                        container.getVideoPlayer()?.play() ?: return true
                                    } else {
                                        container.getVideoPlayer()?.pauseForAudioLoss() ?: return true
                                    }
                                }

                                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                                    container.getVideoPlayer()?.play() ?: return true
                                }

                                KeyEvent.KEYCODE_MEDIA_PAUSE,
                                KeyEvent.KEYCODE_MEDIA_STOP,
                                    -> {
                                    container.getVideoPlayer()?.pauseForAudioLoss() ?: return true
                                }
                            }
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    @IdRes
    private fun resolveFocusId(keyCode: Int): Int {
        // Determine which button to focus based on the key pressed
        val focusId =
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_MEDIA_REWIND,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                KeyEvent.KEYCODE_BUTTON_L2,
                KeyEvent.KEYCODE_BUTTON_R2,
                    -> {
                    R.id.seek_bar
                }
                else -> R.id.play_pause_button
            }
        // Falls back to play/pause when the chosen view is missing, not focusable or disabled.
        return findViewById<View?>(focusId)?.run {
            if (isFocusable && isEnabled) focusId else R.id.play_pause_button
        } ?: R.id.play_pause_button
    }

    private fun hideControls() {
        setShowControlsAtStart(false)
    }

    @SuppressLint("InlinedApi")
    private fun isControlKey(keyCode: Int): Boolean {
        // These keys are consumed by handleKeyEvent. Any other key returns false after the
        // controls are possibly shown.
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
            keyCode == KeyEvent.KEYCODE_BUTTON_R2 ||
            keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ||
            keyCode == KeyEvent.KEYCODE_BUTTON_L2 ||
            keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
            keyCode == KeyEvent.KEYCODE_SPACE ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE ||
            keyCode == KeyEvent.KEYCODE_MEDIA_STOP
    }

    fun removeVisibilityListener(listener: VideoPlayerControls.Listener) {
        this.visibilityListeners.remove(listener)
    }

    /**
     * Either seeks at once, clamped to the range 0 to the duration, or queues the offset for
     * applyPendingSeek.
     */
    private fun seekRelative(offset: Int) {
        if (seekDelayMs <= 0L) {
            val newPosition = player.currentTimelinePositionMS + offset
            val duration = player.timelineDuration * 1000
            player.seekTo(max(0, min(newPosition, duration)).toLong())
        } else {
            // Accumulate seeks and apply them after the delay
            player.removeCallbacks(pendingSeekTask)
            seekOffset += offset
            // Overwritten on each call. applyPendingSeek uses the position recorded by the most
            // recent call in the batch.
            pendingSeekPosition = player?.currentTimelinePositionMS
            player.postDelayed(pendingSeekTask, seekDelayMs)
        }
    }

    companion object
}
