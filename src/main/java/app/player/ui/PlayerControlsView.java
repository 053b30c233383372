/*
 * Binds a layout of playback controls to a video player and keeps the two in step. Player events
 * arrive through onPlayerEvent and update the play button, scrub bar, time labels, captions and
 * quality levels. Ad events arrive through adsEventListener and can hide the overlay or pin its
 * visibility. Clicks, touches and scrub gestures go back to the player and are announced to the
 * registered ControlsListeners as integer event codes. The shared OverlayState carries paused,
 * loading, live, ad, caption, volume and fullscreen flags between these paths.
 * setVideoPlayerContainer must run before most handlers do anything, and the setup methods must
 * run after a controls layout is inflated so the view fields are bound.
 */
package app.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.errors.ErrorType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.player.PlayerEventListener;
import app.player.VideoPlayerView;
import ads.AdCuePoint;
import ads.AdsEventListener;
import ads.AdsInfo;
import player.adsplayer.VideoAdsPlayer;
import player.cast.CastManager;
import player.controls.ControlsListener;
import player.devices.DeviceEventsListener;
import model.AdBreakInfo;
import player.quality.QualityManager;
import player.res.IconResources;
import player.res.StringResources;
import player.util.AmpUtils;
import player.util.AmpLog;

/**
 * An overlay laid over the player view. Its visibility is driven only through setOverlayReady, and
 * its child views are looked up by id with findViewById in the setup methods.
 */
public class PlayerControlsView extends FrameLayout implements PlayerEventListener {
    public static final String TAG = "f";

    /**
     * Non-null only while registered. registerVolumeReceiver and unregisterVolumeReceiver use it
     * as the flag that keeps registration to at most one at a time.
     */
    public VolumeReceiver volumeReceiver;
    public IntentFilter volumeFilter;

    public ImageButton playButton;
    public ImageButton replayButton;
    public ImageButton skipButton;

    public ImageButton ccButton;
    public ImageButton settingsButton;
    public ImageButton volumeButton;
    public ImageButton fullscreenButton;

    /**
     * Sum of the x and y coordinates at the last touch down on the player, or 0 when no long press
     * is pending. handleTouch compares later moves against it.
     */
    public int touchPosition;

    /**
     * The pending long-press task. It is replaced on each scheduleLongPress and removed from the
     * handler when the gesture moves too far or ends.
     */
    public Runnable longPressRunnable;

    //View for Chromecast button
    public View chromecastButton;
    public            CastManager castManager        = new CastManager();
    /**
     * Created on the constructing thread. Runnables posted to it, such as the long-press task, run
     * on that thread's looper.
     */
    public final      Handler     handler            = new Handler();
    //holds the overlay's status information
    public            OverlayState       overlayState       = new OverlayState();
    public QualityManager qualityManager;
    public TextView remainingTimeText, currentTimeText, durationText, liveText;
    public           VideoPlayerContainer  playerContainer;
    public Context context;
    public SeekBar seekBar;

    /**
     * A copy-on-write list, so notifyListeners can iterate while a listener adds or removes
     * listeners, without a ConcurrentModificationException.
     */
    public List<ControlsListener> listeners = new CopyOnWriteArrayList<>();
    public InactivityTimer inactivityTimer;
    public VideoPlayerView player;
    public List<AdCuePoint> cuePoints;              // ad cue points information
    public AdCuePoint               currentAd;

    /**
     * Set from setAdForcedVisible when loaded ads include a preroll. Together with
     * adPlaybackActive it makes setOverlayReady ignore visibility changes.
     */
    public boolean adForcedVisible = false;

    public boolean adPlaybackActive = false; // set once ads have started, failed or handed back to content
    //drawable resources id
    public int playIcon = IconResources.play, pauseIcon = IconResources.pause, loadingIcon = IconResources.loading;
    public int fullscreenEnterIcon = IconResources.fullscreenEnter, fullscreenExitIcon = IconResources.fullscreenExit;
    public int ccOnIcon, ccOffIcon;
    public int volumeOnIcon, volumeOffIcon;
    public int skipEnabledIcon, skipDisabledIcon;
    /**
     * Cleared by setAdForcedVisible(true). Player event 18 then only sets it back to true once,
     * instead of toggling the controls.
     */
    public boolean showControlsAtStart = true;
    public boolean longPressEnabled = false;


    // when true, play/pause clicks are not forwarded to the player
    public boolean         controlsSuppressed = false;
    public final DeviceEventsListener deviceEventsListener  = new DeviceEventsListener() { };

    //Listener for Seek Bar
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for both user drags and programmatic setProgress calls, because fromUser is not
            // checked.
            handleSeekProgress(seekBar, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancelling the inactivity timer keeps the overlay from hiding while the thumb is
            // held; onStopTrackingTouch restarts it.
            inactivityTimer.cancel();
            beginSeekTracking();
            handleSeekProgress(seekBar, seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            inactivityTimer.reset();
            endSeekTracking();

            // The progress is read only at release, so one seek is issued per drag however many
            // progress changes fired. The cast session is then told to sync to the new position.
            int newProgress = seekBar.getProgress();
            seekTo(newProgress);
            castManager.syncPosition();
        }
    };

    public final AdsEventListener adsEventListener = new AdsEventListener() {
        @Override
        public void onAdBreakEnded() {
            // While casting, ad callbacks leave the overlay state alone. The same check guards the
            // other ad handlers below.
            if (!overlayState.isCasting()) {
                overlayState.setAdPlaying(false);
                playButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdBreakStarted() {
        }

        @Override
        public void onAdBufferingEnded() {
        }

        @Override
        public void onAdBufferingStarted() {
        }

        @Override
        public void onAdsEnded() {
            if (!overlayState.isCasting()) {
                showAdEndedToast(currentAd);
                currentAd = null;
            }
        }

        @Override
        public void onAdsError(String error) {
            // Marking ads as active even on error releases the setOverlayReady guard. Without it,
            // an overlay forced by a preroll that fails would never respond to visibility changes
            // again.
            adPlaybackActive = true;
            overlayState.setAdPlaying(false);
        }

        @Override
        public void onAdsLoaded(AdsInfo adsInfo) {
            if (adsInfo == null) {
                return;
            }
            if (adsInfo.hasPreroll()) {
                // A preroll pins the overlay: setAdForcedVisible also calls
                // setShowControlsAtStart(false) and so hides the controls if the guard is not yet
                // up.
                setAdForcedVisible(true);
            }
        }

        @Override
        public void onAdsPaused() {
        }

        @Override
        public void onAdsPlayheadUpdate(int position) {
        }

        @Override
        public void onAdsResumed() {
        }

        @Override
        public void onAdsStarted(AdCuePoint ad) {
            // Set before the casting check, so starting an ad releases the visibility guard even
            // while casting.
            adPlaybackActive = true;
            if (!overlayState.isCasting() && ad != null) {
                overlayState.setAdPlaying(true);
                currentAd = ad;
                showAdStartedToast(ad);
            }
        }

        @Override
        public void onAdsTapped() {
            // Routed as a touch-down, so tapping an ad toggles the overlay the same way a tap on
            // the player does.
            handleTapAction(MotionEvent.ACTION_DOWN);
        }

        @Override
        public void onAllPostrollsEnded() {
        }

        @Override
        public void onListenerRegistered() {
        }

        @Override
        public void onPauseContentRequested() {
            if (!overlayState.isCasting()) {
                // The ad flag is raised before toggleControls. toggleControls then passes false to
                // setOverlayVisible and hides the overlay, and the play button stays hidden until
                // onAdBreakEnded.
                overlayState.setAdPlaying(true);
                toggleControls();
                playButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onResumeContentRequested() {
            adPlaybackActive = true;
        }
    };

    /**
     * Added to the container by reloadStream, so a player rebuilt for the reloaded URL is bound to
     * this overlay again.
     */
    public final VideoPlayerContainer.VideoPlayerContainerCallback containerCallback = new VideoPlayerContainer.VideoPlayerContainerCallback() {
        @Override
        public void onResourceError(ErrorType errorType, Exception exception) {
        }

        @Override
        public void onResourceReady(AdBreakInfo resource) {
        }

        @Override
        public void onVideoPlayerCreated() {
            // Each newly created player gets the overlay bound to it again.
            setVideoPlayerContainer(playerContainer);
        }
    };

    /**
     * Changes player volume level based on current system volume
     */
    public class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcasts that reach this receiver are ignored; only the volume-change action
            // updates the state.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                setNewVolumeLevel(context);
                // stored inverted, toggleVolume() flips it back and applies it to the player
                overlayState.setVolumeOn(overlayState.getVolumeLevel() == 0);
                // Trace: system volume drops to 0, so volumeOn is set true; toggleVolume then sees
                // it on, mutes the player and stores false. For any level above 0, volumeOn is set
                // false; toggleVolume unmutes and stores true.
                toggleVolume();

            }
        }
    }


    /**
     * Creates a new instance of {@link PlayerControlsView}
     */
    public PlayerControlsView(Context context, AttributeSet attrs) {
        // Field initializers have already run at this point, so adForcedVisible is false and the
        // setOverlayReady(false) call below takes effect: the overlay starts invisible.
        super(context, attrs);
        AmpUtils.checkModuleVersion(TAG, "9.9.6");
        qualityManager = new QualityManager(context);
        this.context = context;
        setOverlayReady(false);
        setKeepScreenOn(true);
        bringToFront();
        // Created last, after the state it may touch is ready. Most handlers reset or cancel this
        // timer, so it must exist before any event arrives.
        inactivityTimer = new InactivityTimer(this);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public View getView() {
        return this;
    }

    public AdsEventListener getAdsComponentListener() {
        return adsEventListener;
    }

    /**
     * Both device getters return the same listener instance, whose methods are all inherited.
     */
    public DeviceEventsListener getCastEventsListener() {
        return deviceEventsListener;
    }

    public DeviceEventsListener getOttDeviceEventsListener() {
        return deviceEventsListener;
    }

    public OverlayState getCurrentOverlayState() {
        return overlayState;
    }

    private void setCurrentPosition(String position) {
        if (currentTimeText != null) {
            // For live streams the current-time label is hidden, but its text is still updated.
            if (player != null && player.isLive()) {
                currentTimeText.setVisibility(View.GONE);
            }
            currentTimeText.setText(position);
        }

    }

    /**
     * Shows the video duration
     */
    private void setVideoDuration(String duration) {
        if (durationText != null) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(duration);
        }
    }


    /**
     * Returns the current volume of the music stream
     */
    public final int getSystemVolume(Context context) {
        // Reads the music stream, the same stream the volume-change broadcast reports on.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Stores the system volume when it differs from the saved level
     * @param context the application's context.
     */
    private void setNewVolumeLevel(Context context) {
        // The level is written only when it changed, so repeated broadcasts at the same level do
        // not rewrite the state.
        int newVolumeLevel = getSystemVolume(context);
        if (overlayState.getVolumeLevel() != newVolumeLevel)
            overlayState.setVolumeLevel(newVolumeLevel);
    }

    /**
     * Shows the stored volume flag on the button. It does not touch the player, so it can be used
     * after layout binding without side effects.
     */
    public void updateVolumeButton() {
        if (volumeButton == null) {
            return;
        }
        if (overlayState.isVolumeOn()) {
            ViewUtils.setImage(volumeButton, volumeOnIcon);
            volumeButton.setContentDescription(context.getString(StringResources.volumeOnDescription));
        } else {
            ViewUtils.setImage(volumeButton, volumeOffIcon);
            volumeButton.setContentDescription(context.getString(StringResources.volumeOffDescription));
        }
    }

    /**
     * Flips the volume flag only when a player is bound: when on, it fires listener event 7 and
     * mutes; when off, it fires event 6 and unmutes. The button icon is refreshed in both cases.
     */
    public void toggleVolume() {
        if (player != null) {
            boolean volumeOn;
            if (overlayState.isVolumeOn()) {
                notifyListeners(7);
                player.mute();
                if (volumeButton != null) {
                    volumeButton.setContentDescription(context.getString(StringResources.mutedDescription));
                }
                volumeOn = false;
            } else {
                notifyListeners(6);
                player.unmute();
                if (volumeButton != null) {
                    volumeButton.setContentDescription(context.getString(StringResources.unmutedDescription));
                }
                volumeOn = true;
            }
            overlayState.setVolumeOn(volumeOn);
        }
        updateVolumeButton();
    }

    /**
     * Registers with the given context only when no receiver exists, so repeated calls do not
     * stack receivers.
     */
    public void registerVolumeReceiver(Context context) {
        if (volumeReceiver == null) {
            volumeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            volumeReceiver = new VolumeReceiver();
            context.registerReceiver(volumeReceiver, volumeFilter);
        }
    }

    /**
     * Unregistering clears the field, so a later registerVolumeReceiver creates and registers a
     * new receiver.
     */
    public void unregisterVolumeReceiver(Context context) {
        VolumeReceiver receiver = volumeReceiver;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            volumeReceiver = null;
        }
    }

    /**
     * This is a callback that will be executed when the underlying player emits events
     */
    @Override
    public boolean onPlayerEvent(int event) {

        // The event code is also passed to handleKeyPress, so codes 21 and 22 register or
        // unregister the volume receiver in addition to any case below.
        handleKeyPress(event);

        switch (event) {

            // Only applied while the player reports it is not playing, so this path syncs the
            // scrub bar and its range when position changes happen outside normal playback.
            case 0:
                if (player == null){
                    break;
                }
               int position = player.getCurrentTimelinePosition();
                if (!player.isPlaying()){
                    setScrubBarProgress(position);
                    setupScruBarAfterPlaybackStarted(position);
                }
                break;

            case 1:
                // seekToLive is a no-op unless live seeking is enabled in the state; the UI
                // refresh runs in any case.
                seekToLive();
                refreshPlaybackUi();
                onPlaybackResumed();
                break;

            case 2:
                showLoading();
                break;

            case 3: {
                // If the player has playback disabled, the overlay shows the paused state and
                // stops keeping the screen on. The state is then re-synced: loading off, live
                // flag, scrub bar, captions and quality levels.
                updateVolumeButton();

                if (player != null && !player.isPlaybackEnabled()) {
                    setPlayButtonState(false);
                    overlayState.setPaused(true);
                    setKeepScreenOn(false);
                    getCurrentOverlayState().setPlaybackActive(context, false);
                }

                this.hideLoading();
                overlayState.setLive(player != null && player.isLive());
                this.refreshPlaybackUi();
                // flipCaptions leaves the caption flag unchanged but re-announces it to listeners,
                // so a new stream gets the current caption choice.
                this.flipCaptions();
                this.refreshQualityLevels();
                break;
            }

            // The seek bar is disabled while the play button stays enabled and shows the pause
            // icon.
            case 14:
                setSeekBarEnabled(false);
                setPlayButtonEnabled(true);
                setPlayButtonState(true);
                break;

            case 15:
                // Only at stream position 0 with playback disabled is playback marked active and
                // the inactivity timer restarted; otherwise this case just shows the playing
                // state.
                if (player != null && !player.isPlaybackEnabled() && player.getCurrentStreamPosition() == 0) {
                    getCurrentOverlayState().setPlaybackActive(context, true);
                    inactivityTimer.reset();
                }
                setPlayButtonState(true);
                refreshPlaybackUi();
                overlayState.setPaused(false);
                setKeepScreenOn(true);
                break;

            case 16:
                setPlayButtonState(false);
                overlayState.setPaused(true);
                setKeepScreenOn(false);
                break;

            case 18: {
                // The first such event after setShowControlsAtStart(false) is consumed here. Later
                // ones toggle the controls unless casting.
                if (!showControlsAtStart) {
                    showControlsAtStart = true;
                } else if (!overlayState.isCasting()) {
                    toggleControls();
                }
                break;
            }

            // Event 22 also re-registers the volume receiver through handleKeyPress, and
            // additionally drops the stored stream info.
            case 22:
                onPlaybackEnded();
                overlayState.setStreamInfo(null);
                break;

            case 23:
                onPlaybackEnded();
                break;

            case 29: {
                if (playButton != null) {
                    playButton.setVisibility(View.INVISIBLE);
                }
                break;
            }

            case 30: {
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        return true;
    }
    /**
     * Despite the name, it receives player event codes from onPlayerEvent, not key codes.
     */
    public final void handleKeyPress(int keyCode) {
        switch (keyCode) {

            case 21:
                unregisterVolumeReceiver(getContext());
                break;

            case 22:
                registerVolumeReceiver(getContext());
                break;
        }
    }


    public void onPlaybackResumed() {

    }

    public final void onPlaybackEnded() {

    }

    public final void beginSeekTracking() {

    }

    public final void endSeekTracking() {

    }

    /**
     * Swaps the play button icon for the loading icon and hides replay and skip. hideLoading
     * reverses this.
     */
    public void showLoading() {
        overlayState.setLoading(true);
        ViewUtils.setImage(playButton, loadingIcon);
        if (replayButton != null) {
            replayButton.setVisibility(View.INVISIBLE);
        }
        if (skipButton != null) {
            skipButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideLoading() {
        // Store the overlay state
        overlayState.setLoading(false);

        // Reset the inactivity timer
        inactivityTimer.reset();

        // Make sure the play button is enabled after the loading animation
        setPlayButtonEnabled(true);
        if (!overlayState.isPaused()) {
            setPlayButtonState(true);
        }
        if (player != null) {
            // Re-derives the scrub bar range and live state from the player's timeline, since the
            // duration may only be known once loading ends.
            setupScruBarAfterPlaybackStarted(player.getCurrentTimelinePosition());
        }

        if (!overlayState.isAdPlaying()) {
            if (replayButton != null) {
                replayButton.setVisibility(View.VISIBLE);
            }
            if (skipButton != null) {
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupScruBarAfterPlaybackStarted(int position) {
        if (seekBar == null || player == null)
            return;

        // A non-positive timeline duration is treated as a stream with no seekable window. The bar
        // is shown full at 100 of 100, disabled, and the live label is shown.
        int durationSeconds = player.getTimelineDuration();
        setVideoDuration(ViewUtils.formatTime(durationSeconds));
        //no need to continue Setting seek bar since there will be no seek needs at this point
        if (durationSeconds <= 0) {
            liveText.setVisibility(View.VISIBLE);
            seekBar.setMax(100);
            seekBar.setProgress(100);
            setSeekBarEnabled(false);
            return;
        }

        // Set the max of the scrub
        seekBar.setMax(durationSeconds);
        setSeekBarEnabled(true);

        if (player.isLive()) {
            liveText.setVisibility(View.VISIBLE);
            seekBar.setProgress(player.getPositionInDVR());
            setCurrentPosition(ViewUtils.formatTime(position));
            updateRemainingTime();

            // At the live edge (position equal to duration) the player is moved to live. Otherwise
            // the live label turns gray and the bar is placed at the position; for example a
            // duration of 3600 with a position of 3500 leaves the skip button enabled.
            if (position == durationSeconds) {
                seekToLive();
            } else {
                updateLiveState(position);
                seekBar.setProgress(position);
                setScrubBarProgress(position);
            }

        } else {
            liveText.setVisibility(View.GONE);
        }
    }

    private void setupLiveNotification(int viewId) {
        liveText = (TextView) findViewById(viewId);
        // The live label is clickable and jumps back to the live edge.
        liveText.setOnClickListener(getLiveDVRNotificationClickEvent());
    }

    private void setPlayButtonState(Boolean isPlaying) {
        if (playButton == null) {
            return;
        }
        ViewUtils.setImage(playButton, isPlaying ? pauseIcon : playIcon);
    }

    public final void handleSeekProgress(SeekBar seekBar, int progress) {

    }

    public final void updateRemainingTime() {
        if (remainingTimeText == null || player == null) {
            return;
        }
        if (!player.isLive()) {
            remainingTimeText.setVisibility(View.GONE);
        }
        // Remaining time is the timeline duration minus the bar's progress. For example, 600 minus
        // 150 gives 450 formatted, with a leading minus when the state asks for negative remaining
        // time and the value is not 0.
        int secondsRemaining = player.getTimelineDuration() - seekBar.getProgress();
        if (overlayState.showsNegativeRemainingTime() && secondsRemaining != 0) {
            remainingTimeText.setText(String.format("-%s", ViewUtils.formatTime(secondsRemaining)));
        } else {
            remainingTimeText.setText(ViewUtils.formatTime(secondsRemaining));

        }

    }

    public final void showAdEndedToast(AdCuePoint ad) {
        showAdMessage(ad, StringResources.adEndedMessage);
    }

    public final void showAdStartedToast(AdCuePoint ad) {
        showAdMessage(ad, StringResources.adStartedMessage);
    }

    public final void seekToLive() {
        // Everything here depends on the live-seek flag in the overlay state; when it is off, the
        // whole method does nothing.
        if (overlayState.isLiveSeekEnabled()) {
            if (liveText != null) {
                liveText.setTextColor(Color.WHITE);
                setSkipButtonEnabled(false);
            }
            // The duration is multiplied by 1000 in long arithmetic, so a large int duration
            // cannot overflow before the seek.
            player.seekTo(1000L * player.getStreamDuration());
            // The stored live position is the timeline duration, which is the bar's maximum, so
            // the bar lands at its right end.
            overlayState.setLivePosition(player.getTimelineDuration());

            if (seekBar != null) {
                seekBar.setProgress(overlayState.getLivePosition());
            }
            setCurrentPosition(ViewUtils.formatTime(overlayState.getLivePosition()));
            updateRemainingTime();
        }
    }

    /**
     * Drops references to the views of the current layout. chromecastButton, listeners and the
     * player binding are kept.
     */
    public final void unbindViews() {
        playButton = null;
        seekBar = null;
        currentTimeText = null;
        durationText = null;
        remainingTimeText = null;
        liveText = null;
        fullscreenButton = null;
        replayButton = null;
        skipButton = null;
        settingsButton = null;

        ccButton = null;
        volumeButton = null;

    }

    public void replaceControlsLayout(int layoutId) {
        // Unbinding comes first so no handler writes into views that are about to be removed. The
        // setup methods must be called again to bind the new layout's views.
        unbindViews();
        removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, this, true);
        bringToFront();
    }

    /*
     Seek & Scrubbar related functions
    */
    private void setScrubBarProgress(int position) {

        // Updates are skipped during ads, while the user holds the thumb, and for one second after
        // seekTo marks the seek time. This stops periodic player positions from pulling the thumb
        // back right after a user seek.
        if (seekBar != null
                && !overlayState.isAdPlaying() && !seekBar.isPressed() && System.currentTimeMillis() - overlayState.getLastSeekTime() > 1000

                ) {
            // Positions beyond the bar's current maximum are dropped rather than clamped.
            if (position <= seekBar.getMax()) {
                seekBar.setProgress(position);
                setCurrentPosition(ViewUtils.formatTime(position));
                updateRemainingTime();
            }
        }
    }

    public final void toggleCaptions() {
        // Fires listener event 5 when turning captions off and event 4 when turning them on, and
        // always stores the new flag before the button refresh.
        if (overlayState.isCaptionsOn()) {
            notifyListeners(5);
            overlayState.setCaptionsOn(false);
        } else {
            notifyListeners(4);
            overlayState.setCaptionsOn(true);
        }

        updateCcButton();

    }

    public final void flipCaptions() {
        // Pre-inverting the flag makes toggleCaptions restore it. Trace: captions on become off
        // here, then toggleCaptions sees off, fires event 4 and sets them on again.
        boolean captionsOn = !overlayState.isCaptionsOn();
        overlayState.setCaptionsOn(captionsOn);
        toggleCaptions();
    }

    public void setCCButtonState(boolean captionsOn) {
        // Once the user has pressed the CC button, external caption state is ignored, so the
        // user's choice sticks.
        if (overlayState.isCaptionsSelectedByUser()) {
            return;
        }
        overlayState.setCaptionsOn(captionsOn);
        updateCcButton();
    }

    public void notifyListeners(int event) {
        for (ControlsListener listener : listeners) {
            listener.onControlsEvent(event);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        overlayState.setFullscreen(fullscreen);
        updateFullscreenButton();
    }

    public final void togglePlayback() {
        if (player == null) {
            return;
        }
        // While buffering, a press reloads the stream, provided it has a non-empty URL, instead of
        // toggling pause. The paused flag is then left as it was.
        if (player.isBuffering()) {
            String streamUrl = player.getStreamUrl();
            if (streamUrl != null && !streamUrl.isEmpty()) {
                reloadStream();
            }
        } else {
            boolean paused;
            if (overlayState.isPaused()) {
                // With controlsSuppressed set, the player is not called, but the paused flag,
                // listener events 0 and 1 and the button description still flip.
                if (!controlsSuppressed) {
                    player.resumePlayback();
                }
                paused = false;
                notifyListeners(0);
                playButton.setContentDescription(context.getString(StringResources.pauseDescription));
            } else {
                if (!controlsSuppressed) {
                    player.pausePlayback();
                }
                notifyListeners(1);
                playButton.setContentDescription(context.getString(StringResources.playDescription));
                paused = true;
            }
            overlayState.setPaused(paused);
        }
        setPlayButtonState(!overlayState.isPaused());
    }

    public final void reloadStream() {
        // Resetting to 0 goes through setScrubBarProgress, so it is skipped during ads or within a
        // second of a seek.
        setScrubBarProgress(0);
        // The callback must be added before playUrl so the player created for this URL is bound
        // through onVideoPlayerCreated.
        playerContainer.addListener(containerCallback);
        playerContainer.playUrl(player.getStreamUrl());
        notifyListeners(8);
        notifyListeners(0);
    }

    private View.OnClickListener getPlayPauseButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                togglePlayback();

            }
        };
    }

    private OnClickListener getVolumeButtonClickEvent() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                toggleVolume();

            }
        };
    }

    private OnClickListener getCCButtonClickEvent() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                overlayState.setCaptionsSelectedByUser(true);
                toggleCaptions();

            }
        };
    }
    private View.OnClickListener getLiveDVRNotificationClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                // Only streams with a positive timeline duration jump to live.
                if (player.getTimelineDuration() > 0) {
                    seekToLive();
                }

            }
        };
    }
    private View.OnClickListener getReplayToButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                if (player == null) {
                    return;
                }
                // Steps back by the configured replay seconds, clamped at 0. For example, progress
                // 5 with 10 replay seconds gives 0.
                int seekTo = seekBar.getProgress() - overlayState.getReplaySeconds();
                if (seekTo < 0) {
                    seekTo = 0;
                }
                seekBar.setProgress(seekTo);
                setScrubBarProgress(seekTo);
                seekTo(seekTo);



            }
        };
    }
    private View.OnClickListener getSkipToButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                if (player == null) {
                    return;
                }
                // Steps forward by the configured skip seconds, clamped to the stream duration.
                // For example, progress 590 plus 30 with a stream duration of 600 gives 600.
                int seekTo = seekBar.getProgress() + overlayState.getSkipSeconds();
                if (seekTo > player.getStreamDuration()) {
                    seekTo = player.getStreamDuration();
                }
                seekBar.setProgress(seekTo);
                setScrubBarProgress(seekTo);
                seekTo(seekTo);
            }
        };
    }
    private View.OnClickListener getFullScreenButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inactivityTimer.reset();
                // Listener event 3 fires before the flag flips, so listeners run while the state
                // still holds the old fullscreen value.
                notifyListeners(3);
                setFullscreen(!overlayState.isFullscreen());
            }
        };
    }

    private View.OnClickListener getQualityLevelsButtonClickEvent() {
    return new OnClickListener() {
            @Override
            public void onClick(View v) {
            // Toggles the quality picker. It does not reset the inactivity timer, unlike the other
            // buttons.
            if (qualityManager.isShowing()) {
                qualityManager.hide();
            } else {
                qualityManager.show();
            }
        }
    };
}

    /**
     * The icons are stored before initPlayButton so the first updatePlayButton already uses them.
     */
    public void setupPlayButton(int viewId, int playIcon, int pauseIcon) {
        playButton = (ImageButton) findViewById(viewId);
        this.playIcon = playIcon;
        this.pauseIcon = pauseIcon;
        initPlayButton();
    }

    public final void initPlayButton() {
        updatePlayButton();
        // A player that is already playing gets the pause icon even if the paused flag says
        // otherwise.
        if (player != null && player.isPlaying()) {
            setPlayButtonState(true);
        }
        playButton.setOnClickListener(getPlayPauseButtonClickEvent());
    }

    public void setupReplayButton(int viewId, int seconds) {
        // The step size lives in the overlay state, so the click handler reads it at click time.
        overlayState.setReplaySeconds(seconds);
        replayButton = (ImageButton) findViewById(viewId);
        replayButton.setOnClickListener(getReplayToButtonClickEvent());
    }

    public void setupSkipButton(int viewId, int seconds) {
        overlayState.setSkipSeconds(seconds);
        skipButton = (ImageButton) findViewById(viewId);
        skipButton.setOnClickListener(getSkipToButtonClickEvent());
    }

    public void setupSeekBar(int viewId, int liveViewId) {
        seekBar = (SeekBar) findViewById(viewId);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Cue points set before the seek bar existed are applied now; setCuePoints covers the
        // opposite order.
        if (cuePoints != null) {
            applyCuePoints();
        }
        setupLiveNotification(liveViewId);
        // The live label is bound before refreshPlaybackUi, because the scrub setup writes to
        // liveText.
        refreshPlaybackUi();
    }

    public void setupCurrentPosition(int viewId) {
        currentTimeText = (TextView) findViewById(viewId);
        // Starts hidden; refreshPlaybackUi makes it visible for streams that are not live.
        currentTimeText.setVisibility(View.GONE);
    }

    public void setupDurationText(int viewId) {
        durationText = (TextView) findViewById(viewId);
        if (player != null) {
            setVideoDuration(ViewUtils.formatTime(player.getTimelineDuration()));
        }
    }

    public final void setSeekBarEnabled(boolean enable) {
        if (seekBar != null) {
            seekBar.setEnabled(enable);
        }

    }
    /**
     * Enabling and the icon change go together, and both are skipped when no skip button is bound.
     */
    public void setSkipButtonEnabled(boolean enable) {
        if (skipButton != null) {
            skipButton.setEnabled(enable);
            updateSkipButton(enable);
        }
    }

    public final void setPlayButtonEnabled(boolean enable) {
        if (playButton != null) {
            playButton.setEnabled(enable);
        }
    }

    public final void updateCcButton() {
        if (overlayState.isCaptionsOn()) {
            ViewUtils.setImage(ccButton, ccOnIcon);
        } else {
            ViewUtils.setImage(ccButton, ccOffIcon);
        }
    }

    /**
     * Order matters here: the seek time is marked first, so setScrubBarProgress ignores player
     * positions for the next second while the player catches up.
     */
    public final void seekTo(int progress) {
        if (player == null) {
            return;
        }

        overlayState.markSeekTime();
        if (player.isLive()) {
            // Without a timeline the bar runs 0 to 100. For example, progress 50 with a DVR length
            // of 3600 gives 1800. The multiply runs before the divide, so small values are not cut
            // to 0.
            if (player.getTimelineDuration() == 0) {
                // without a timeline the progress is a percentage of the DVR window
                int dvrDuration = (int) player.getDVRLength();
                progress = (progress * dvrDuration) / 100;
            } else {
                updateLiveState(progress);
            }
            overlayState.setLivePosition(progress);
        }

        // While buffering with a known URL, the stream is played again instead of applying the
        // position.
        if (player.isBuffering() && player.getStreamUrl() != null
                && player.getStreamUrl().length() > 0) {
            playerContainer.playUrl(player.getStreamUrl());
        } else {
            // The progress is converted to a timeline position and passed to setBufferLength; this
            // is how the position reaches the player on this path.
            int bufferSize = player.toTimelinePosition(progress);
            player.setBufferLength(bufferSize);
        }

        setCurrentPosition(ViewUtils.formatTime(progress));
        updateRemainingTime();

        // Listener event 2 is fired after the labels are updated, on both paths.
        notifyListeners(2);
    }

    public final void updateLiveState(int position) {
        boolean skipEnabled;
        // Equality with the timeline duration counts as being at the live edge; any other position
        // counts as behind live.
        if (position == player.getTimelineDuration()) {
            liveText.setTextColor(Color.WHITE);
            skipEnabled = false;
        } else {
            liveText.setTextColor(Color.GRAY);
            skipEnabled = true;
        }
        setSkipButtonEnabled(skipEnabled);
    }

    public final void refreshPlaybackUi() {
        if (player != null) {
            if (player.isLive()) {
                if (remainingTimeText != null) {
                    remainingTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                if (currentTimeText != null) {
                    currentTimeText.setVisibility(View.VISIBLE);
                }
            }
            // A live position of 0 means none has been stored yet, so it starts at the end of the
            // timeline.
            if (overlayState.getLivePosition() == 0) {
                overlayState.setLivePosition(player.getTimelineDuration());
            }
            setupScruBarAfterPlaybackStarted(player.getCurrentTimelinePosition());
            // The scrub setup runs before the progress update, so the bar's maximum is set before
            // the position is checked against it.
            setScrubBarProgress(player.getCurrentTimelinePosition());
        }
    }

    public final void refreshQualityLevels() {
        qualityManager.setPlayer(player);
        // Audio-only streams (no video height) get no quality levels. player must be bound here.
        if (player.getVideoHeight() > 0) {
            qualityManager.setQualityLevels(player.getQualityLevels());
        }
    }

    public final void applyCuePoints() {
        if (cuePoints == null) {
            return;
        }
        // Cue points reach the bar only when the layout uses a CuePointSeekBar; any other seek bar
        // keeps the list without drawing it.
        if (seekBar instanceof CuePointSeekBar) {
            ((CuePointSeekBar) seekBar).setCuePoints(cuePoints);
        }
    }

    public void setCuePoints(List<AdCuePoint> cuePoints) {
        this.cuePoints = cuePoints;
        applyCuePoints();
    }

    // long press is only tracked while the overlay is hidden; moves over 50px cancel it
    public void handleTouch(MotionEvent event, View view, int visibility) {
        // Masking drops the pointer index bits, so multi-touch actions compare equal to their base
        // actions.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN && view == player) {
            if (longPressEnabled && visibility == View.INVISIBLE) {
                // The x and y coordinates are summed into one number. For example, a touch down at
                // (100, 200) stores 300, and a move to (130, 240) gives 370; the difference of 70
                // exceeds 50 and cancels the press.
                touchPosition = (int) (event.getX() + event.getY());
                scheduleLongPress(action);
            } else {
                handleTapAction(action);
            }
        }
        // A touch down falls through to the return below, so only a large move, a touch up or a
        // cancel reach the code that clears the pending press.
        if (action == MotionEvent.ACTION_MOVE) {
            int newPosition = (int) (event.getX() + event.getY());
            if (Math.abs(touchPosition - newPosition) <= 50) {
                return;
            }
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        touchPosition = 0;
        handler.removeCallbacks(longPressRunnable);
    }

    public final void scheduleLongPress(final int action) {
        // Replaces any earlier task. When the task fires, it toggles the overlay as if tapped,
        // after the system long-press timeout.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                handleTapAction(action);
            }
        };
        handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    public final void showAdMessage(AdCuePoint ad, int messageId) {
        if (ad == null)
            return;
        // The message resource is formatted with the ad's position and the total ad count. A null
        // ad, such as onAdsEnded with no current ad, shows nothing.
        String message = context.getString(messageId, ad.adPosition, ad.totalAds);
        MessageHelper.showMessage(message, context, getClass());
    }

    public void handleTapAction(int action) {
        // Only a touch down toggles the overlay, and the new visibility is the opposite of the
        // view's current one.
        if (action == MotionEvent.ACTION_DOWN)
            setOverlayVisible(getVisibility() != VISIBLE);
    }

    public void setOverlayVisible(boolean visible) {
        // Showing is refused while an ad plays; in that case the overlay is hidden instead, and
        // the inactivity timer restarts only on show.
        if (visible && !overlayState.isAdPlaying()) {
            setOverlayReady(true);
            inactivityTimer.reset();
        } else {
            setOverlayReady(false);
        }
    }

    public void toggleControls() {
        // Shows the controls when no ad is playing and hides them during an ad.
        setOverlayVisible(!overlayState.isAdPlaying());
    }

    public void setOverlayReady(boolean ready) {
        // While a preroll has pinned the overlay and no ad has started, failed or handed back to
        // content, visibility changes are dropped entirely.
        if (adForcedVisible && !adPlaybackActive) {
            return;
        }
        overlayState.setOverlayReady(ready);
        int visibility;
        if (ready) {
            // Raising the view on show keeps the controls above the player's own views.
            bringToFront();
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        setVisibility(visibility);
    }

    public void setAdForcedVisible(boolean forced) {
        adForcedVisible = forced;
        // Forcing turns off showing at start, which also hides the overlay now unless the guard
        // above already applies.
        setShowControlsAtStart(!forced);
    }

    public void setShowControlsAtStart(boolean show) {
        showControlsAtStart = show;
        setOverlayVisible(show);
    }


    /**
     * Unlike setPlayButtonState, this also updates the accessibility description and does not
     * check for a missing play button.
     */
    public final void    updatePlayButton() {
        if (overlayState.isPaused()) {
            ViewUtils.setImage(playButton, playIcon);
            playButton.setContentDescription(context.getString(StringResources.playDescription));
        } else {
            ViewUtils.setImage(playButton, pauseIcon);
            playButton.setContentDescription(context.getString(StringResources.pauseDescription));
        }
    }

    public final void updateFullscreenButton() {
        if (fullscreenButton == null) {
            return;
        }
        if(overlayState.isFullscreen()) {
            ViewUtils.setImage(fullscreenButton, fullscreenExitIcon);
            fullscreenButton.setContentDescription(context.getString(StringResources.exitFullscreenDescription));
        } else {
            ViewUtils.setImage(fullscreenButton, fullscreenEnterIcon);
            fullscreenButton.setContentDescription(context.getString(StringResources.enterFullscreenDescription));
        }
    }
    public void setQualityLevel(int index) {
        if (qualityManager == null)
            return;
        qualityManager.setQualityLevel(index);
    }

    public final void updateSkipButton(boolean enabled) {
        if (enabled) {
            ViewUtils.setImage(skipButton, skipEnabledIcon);
        } else {
            ViewUtils.setImage(skipButton, skipDisabledIcon);
        }

    }

    public void setChromecastButton(View button) {
        if (button == null) {
            return;
        }
        chromecastButton = button;
        // The button starts hidden; setControlsVisibility later shows or hides it with the other
        // controls.
        button.setVisibility(View.GONE);
    }

    public void setControlsLayout(int layoutId) {
        // Inflates on top of the current children without unbinding or removing them;
        // replaceControlsLayout does both.
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    public void setControlsVisibility(int visibility) {
        // The seek bar is used without a null check, so a seek bar must be bound before this is
        // called.
        seekBar.setVisibility(visibility);
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(visibility);
        }
        if (chromecastButton != null) {
            chromecastButton.setVisibility(visibility);
        }
    }

    /**
     * Replaces the play/pause toggle that initPlayButton installed.
     */
    public void setPlayButtonClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public void setVideoAdsPlayerView(VideoAdsPlayer adsPlayer) {
    }

    public void setVideoPlayerContainer(VideoPlayerContainer container) {
        // The container is stored even when null, but the bound player changes only for a non-null
        // container.
        playerContainer = container;
        if (container == null) {
            return;
        }
        VideoPlayerView videoPlayer = container.getVideoPlayer();
        player = videoPlayer;
        if (videoPlayer != null) {
            // This view listens to the player's events; touches on the player are routed to
            // handleTouch with the overlay's current visibility.
            videoPlayer.addPlayerEventsListener(this);
            player.addTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    handleTouch(event, view, getVisibility());
                    PlayerControlsView.this.performClick();
                    // Returning true consumes every touch on the player, after handleTouch and
                    // performClick have run.
                    return true;
                }
            });
        } else {
            AmpLog.logDebug("UI", "Video player View is not ready");
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The module check runs again here, because views built from XML reach this point after
        // the constructor.
        AmpUtils.checkModuleVersion(TAG, "9.9.6");
    }


}
