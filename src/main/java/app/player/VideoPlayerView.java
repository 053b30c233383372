/*
 * Abstract GLSurfaceView base for playback engines that holds shared player state and routes
 * integer player events. notifyPlayerEvent queues each event on a main-looper Handler that toggles
 * the progress bar, sends analytics and handles content completion. It then passes the event to
 * every registered listener, registers or unregisters the audio-becoming-noisy receiver, and sends
 * error-beacon start or stop calls. Audio focus goes through AudioFocusHelper: it is requested on
 * start, resume and ad start, released on pause, stop and ad end, and its callbacks come back to
 * handleAudioFocusChange. Subclasses supply engine behaviour through the abstract methods, such as
 * play, seekTo and pauseForAudioLoss.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.tracker.AkamaiEvent;

import app.download.DownloadRequestProvider;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import analytics.AnalyticsTracker;

import background.BackgroundPlaybackManager;

import audiofocus.AudioFocusHelper;

import model.AdBreakInfo;
import media.QualityLevel;

import beacon.BeaconErrors;
import beacon.ErrorBeacon;

import mediasession.MediaPlayerHelper;
import mediasession.PlaybackCallbacks;

import ads.AdCuePoint;
import ads.AdsEventListener;
import ads.AdsInfo;
import ads.TimelineHelper;
import ads.TimelineListener;

import player.util.AbortListener;
import player.util.AmpLog;
import player.util.AmpUtils;

import license.LocalLicenseValidator;

import app.config.PlayerConfigHolder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Field initializers, including messageHandler and both listener sets, run after the GLSurfaceView
 * constructor and before this class's constructor body, so they already exist when the constructor
 * calls initComponents.
 */
public abstract class VideoPlayerView extends GLSurfaceView implements PlaybackCallbacks {

    /**
     * License Validator instance ,determine the allowance of running playback according to given license
     */
    public LocalLicenseValidator playerConfig;

    /**
     * Stays as initialized until setLicense receives a non-null string; isLicenseUsable and the
     * analytics license info read it.
     */
    public String license = "";

    /**
     * Keeps loadedAds and currentAdBreak in step with the ad component. Together with
     * fireAllPlaybackCompleteIfNoPostrolls, this makes event 28 fire once. When the loaded ads
     * have postrolls, it fires here when the postroll break ends. Otherwise it fires when content
     * completes.
     */
    public final AdsEventListener adsComponentListener = new AdsEventListener() {
        @Override
        public void onAdsLoaded(final AdsInfo adsInfo) {
            loadedAds = adsInfo;
        }

        @Override
        public void onAdsError(String errorMessage) {

        }

        @Override
        public void onAdsStarted(AdCuePoint adCuuePoint) {
            currentAdBreak = adCuuePoint;
            // requestAudioFocus only issues a request when none is outstanding, so repeated ad
            // starts or resumes do not stack requests.
            requestAudioFocus();
        }

        @Override
        public void onAdsTapped() {

        }

        @Override
        public void onAdsPlayheadUpdate(int adPlayhead) {

        }

        @Override
        public void onAdsPaused() {
            abandonAudioFocus();
        }


        @Override
        public void onAdsResumed() {
            requestAudioFocus();
        }


        @Override
        public void onAdsEnded() {
            abandonAudioFocus();
        }

        @Override
        public void onAdBreakStarted() {
        }

        @Override
        public void onAdBreakEnded() {
            AmpLog.logDebug(TAG, "onAdsEnded() ");
            // A break end with no recorded start does nothing, which includes the case after
            // onListenerRegistered has cleared the state.
            if (currentAdBreak == null) {
                return;
            }
            if (currentAdBreak.isPostroll()) {
                // Only a postroll break fires completion here, because
                // fireAllPlaybackCompleteIfNoPostrolls returns early whenever postrolls are
                // loaded.
                notifyPlayerEvent(28);
                AmpLog.logDebug(TAG, "onAdBreakEnded() fired PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED");
            }
            // Clearing the break means a second end callback without a new start cannot fire
            // completion again.
            currentAdBreak = null;
        }

        @Override
        public void onAllPostrollsEnded() {
        }

        @Override
        public void onPauseContentRequested() {
        }

        @Override
        public void onResumeContentRequested() {
        }

        @Override
        public void onListenerRegistered() {
            // A new registration drops ad info and break state from earlier ads, so stale postroll
            // data cannot block or trigger completion.
            loadedAds = null;
            currentAdBreak = null;
        }

        @Override
        public void onAdBufferingStarted() {
        }

        @Override
        public void onAdBufferingEnded() {
        }

    };


    private static final String TAG = "VideoPlayerView";
    public Surface surface;
    public Player.EventListener exoEventsListener;
    public Context bindingContext;

    public boolean playbackEnabled = true;
    public ErrorBeacon errorBeacon;
    public AdBreakInfo mediaResource;

    public int repeatMode = 0;
    /**
     * canGoFullScreen is false only when this is 1, so the default of 2 allows full screen.
     */
    public int fullScreenMode = 2;

    public View progressBarControl = null;
    public boolean progressBarShown = false;

    public boolean released = false;

    public AbortListener abortListener;
    /**
     * Set through setAbortState; abortPlayback resets it to false before notifying the listener.
     */
    public boolean abortPlaybackFlag;
    public boolean prepared = false;
    public boolean autoResume = false;


    public AudioFocusHelper audioFocusHelper;
    public boolean playOnAudioFocus = true;
    public boolean backgroundPlaybackAllowed = false;


    public TimelineHelper timeline;
    public boolean adPlaying;
    public AdsInfo loadedAds;
    public AdCuePoint currentAdBreak;


    /**
     * Set on transient or full focus loss and cleared when a later focus gain restarts play, so
     * the gain handler only resumes playback that focus loss interrupted.
     */
    public boolean resumeAfterFocusLoss = false;

    public int selectedBitrate = -1;


    /**
     * The touch listener routes every touch through handleTouch, which forwards to all listeners
     * in touchListeners.
     */
    public VideoPlayerView(Context context, LocalLicenseValidator playerConfig) {
        super(context);
        this.setOnTouchListener((v, event) -> handleTouch(v, event));
        // playerConfig is assigned before the lambda is passed to the license manager, so
        // validateLicense can reach isLicenseUsable whenever the manager runs it.
        this.playerConfig = playerConfig;
        AMPLicenseManager.g().n(() -> validateLicense());
        analytics = new AnalyticsTracker(context);
        // initComponents creates audioFocusHelper and timeline, which the focus methods and
        // timeline conversions dereference.
        initComponents(context);
    }

    private void setAbortListener(AbortListener abortListener) {
        this.abortListener = abortListener;
    }

    private void setAbortPlayback(boolean abortPlaybackFlag) {
        this.abortPlaybackFlag = abortPlaybackFlag;
    }

    /**
     * The listener must be set before abortPlayback runs, because abortPlayback calls it without a
     * null check.
     */
    public void setAbortState(boolean aborted, AbortListener callback) {
        setAbortPlayback(aborted);
        setAbortListener(callback);
    }

    /**
     * Which license-manager check decides the result depends on the manager's own state;
     * isPlaybackAllowed uses the result.
     */
    public final boolean checkLicense() {
        if (AMPLicenseManager.g().j()) {
            return AMPLicenseManager.g().k(getContext());
        }
        return AMPLicenseManager.g().i();
    }

    /**
     * A NONE license type blocks playback outright. Otherwise the manager's check is tried first,
     * then the local validator with the stored license string. Example: after setLicense sets the
     * type to RSA, if checkLicense returns false but playerConfig accepts the string, the result
     * is true.
     */
    public boolean isPlaybackAllowed() {
        if (AMPLicenseManager.f == AMPLicenseManager.LICENSE_TYPE.NONE) {
            AmpLog.logError("AMPLicense", "No valid license was found, playback is not allowed");
            return false;
        } else {
            // Fall back to the locally configured license when the license manager rejects it
            if (!checkLicense()) {
                if (isLicenseUsable()) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    public void onBeforePlayback() {

    }


    /**
     * Delegates to the local validator with the string stored by setLicense.
     */
    public final boolean isLicenseUsable() {
        return playerConfig.checkLicense(license);
    }

    public void onPlayerStopped() {
    }

    public void pausePlayback() {
        // The paused flag backs isPausedByUser and, through isPlaybackAllowedInBackground, decides
        // whether focus changes are acted on.
        paused = true;
        abandonAudioFocus();
        notifyPlayerEvent(17);
    }

    public void stopPlayback() {
        abandonAudioFocus();
        // The background manager is a shared singleton, so it is deactivated only when it reports
        // being active.
        if (BackgroundPlaybackManager.getInstance().isActive()) {
            BackgroundPlaybackManager.getInstance().deactivate();
        }
    }

    public void resumePlayback() {
        // paused is cleared before event 18 goes out, so listeners reacting to it already see
        // isPausedByUser return false.
        paused = false;
        notifyPlayerEvent(18);
        requestAudioFocus();
        MediaPlayerHelper.attachSession(this);
    }


    public final void abandonAudioFocus() {
        audioFocusHelper.abandon();
    }

    public final void startPlayback(AdBreakInfo mediaResource) {
        // Resetting lastException means getLastException only reports errors from the playback
        // started here.
        lastException = BeaconErrors.NO_EXCEPTION;
        // resolveServerAddress, getStreamUrl and sendErrorReport all read this resource, so it is
        // stored before anything else runs.
        this.mediaResource = mediaResource;
        requestAudioFocus();
        if (debugingActive) {
            AmpUtils.clearLogcat();
        }

        updateMediaSession();
    }

    /**
     * Only event types 4 and 20 produce beacon calls, and nothing is sent while no beacon is set.
     */
    public final void dispatchBeaconEvent(int eventType) {
        ErrorBeacon eb = errorBeacon;
        if (null == eb) return;

        switch (eventType) {
            case 4:
                eb.sendStartEvent();
                break;
            case 20:
                eb.sendStopEvent();
                break;
        }
    }

    /**
     * Called by messageHandler for message 2, right after audio focus is released.
     */
    public final void fireAllPlaybackCompleteIfNoPostrolls() {
        AmpLog.logDebug(TAG, "fireAllPlaybackCompleteIfNoPostrolls() ");
        // With postrolls pending, completion is fired once the postroll ad break ends
        if (loadedAds != null && loadedAds.hasPostrolls()) {
            return;
        }
        notifyPlayerEvent(28);
        AmpLog.logDebug(TAG, "fireAllPlaybackCompleteIfNoPostrolls() fired PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED");
    }

    /**
     * Each listener sees the event whatever it returns, and the method always returns true, so the
     * view consumes every touch.
     */
    public boolean dispatchTouch(View v, MotionEvent event) {
        Iterator<OnTouchListener> iterator = touchListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTouch(v, event);
        }
        return true;
    }

    public int toTimelinePosition(int streamPosition) {
        return timeline.convertToTimeline(streamPosition);
    }


    /**
     * The handler message is only queued, so the main looper handles it after this method returns,
     * while listeners run synchronously on the caller's thread. Example: for event 2 with two
     * listeners returning true and false, the result is false; later the handler releases focus
     * and may send event 28 back through here. Events 21 and 22 also unregister or register the
     * noisy receiver, and events 4 and 20 reach the beacon.
     */
    public final boolean notifyPlayerEvent(int playerEventType) {
        messageHandler.sendEmptyMessage(playerEventType);
        boolean possitiveResponse = true;
        Iterator<PlayerEventListener> iterator = playerEventListeners.iterator();
        while (iterator.hasNext()) {
            // every listener is notified; the result is true only if all of them handled the event
            possitiveResponse = iterator.next().onPlayerEvent(playerEventType) && possitiveResponse;
        }

        handleNoisyReceiver(playerEventType);

        dispatchBeaconEvent(playerEventType);
        return possitiveResponse;
    }

    public void removePlayerEventsListener(PlayerEventListener playerEventListener) {
        playerEventListeners.remove(playerEventListener);
    }

    public final void requestAudioFocus() {
        // The isRequested guard lets start, resume, ads and requestAudioFocusAndPlay all call this
        // freely with one outstanding request.
        if (!audioFocusHelper.isRequested()) {
            audioFocusHelper.request(getAudioFocusListener());
        }
    }

    public void requestAudioFocusAndPlay() {
        requestAudioFocus();
        play();
    }

    /**
     * Null and duplicate listeners are rejected with an error log, not an exception; the contains
     * check keeps each listener in the set only once.
     */
    public void addPlayerEventsListener(PlayerEventListener listener) {
        String errorMessage = "IPlayerEventsListener Error: ";

        if (listener == null) {
            errorMessage += "Listener cannot be null";
        } else if (playerEventListeners.contains(listener)) {
            errorMessage += "listener was already added " + listener;
        } else {
            playerEventListeners.add(listener);
            AmpLog.logDebug(TAG, "IPlayerEventsListener added: " + listener);
            return;
        }

        AmpLog.logError(TAG, errorMessage);
    }

    /**
     * The same null and duplicate rules as addPlayerEventsListener apply to touch listeners.
     */
    public void addTouchListener(View.OnTouchListener listener) {
        String errorMessage = "OnTouchListener Error: ";

        if (listener == null) {
            errorMessage += "Listener cannot be null";
        } else if (touchListeners.contains(listener)) {
            errorMessage += "listener was already added " + listener;
        } else {
            touchListeners.add(listener);
            AmpLog.logDebug(TAG, "OnTouchListener added: " + listener);
            return;
        }

        AmpLog.logError(TAG, errorMessage);
    }

    public final void setProgressBarVisible(boolean show) {
        // Without a control view, neither the visibility change nor the 29 or 30 event happens.
        if (progressBarControl == null) return; // nothing to do

        if (show) {
            // Events 29 and 30 go through notifyPlayerEvent, which queues them on messageHandler,
            // but the handler has no case for them, so this does not recurse.
            notifyPlayerEvent(29);
            progressBarControl.setVisibility(VISIBLE);
        } else {
            notifyPlayerEvent(30);
            progressBarControl.setVisibility(INVISIBLE);
        }
    }

    /**
     * The base class ignores the runnable; only engines that override this run it.
     */
    public void queueRunnable(Runnable runnable) {
    }


    public ListenerSet<OnTouchListener> touchListeners = new ListenerSet<>();

    /*******************************************************
     *
     *          ABSTRACT METHODS - implementing specific engines
     *
     *******************************************************/

    public abstract void play();

    /** An engine without a playlist has none to clear. */
    public void clearPlaylist() {
    }

    public abstract void setBufferLength(int bufferSizeSec);

    public abstract int getBufferingPercentage();

    /**
     * Engines that cannot change speed report normal rate.
     */
    public float getPlaybackRate() {
        return 1.0F;
    }

    public abstract void setVideoBufferSize(int bufferSizeSec);

    public abstract void seekTo(long streamPositionSec);

    public void setVideoQuality(int quality) {
    }

    public abstract boolean isLive();

    public abstract boolean isDvrEnabled();

    public abstract boolean isBuffering();

    public abstract boolean isPlaying();

    public abstract boolean isSeeking();

    public boolean isStopped() {
        return stopped;
    }

    public abstract void pauseForAudioLoss();

    public abstract TrackGroupArray getAvailableAudioTracks();

    public abstract int getCurrentAudioTrackIndex();

    public abstract void selectAudioTrack(int trackId);

    public abstract long getBytesLoaded();

    public abstract int getStreamDuration();

    /**
     * Kept as an alias so older callers keep getting getStreamDuration.
     */
    @Deprecated
    public int getDuration() {
        return getStreamDuration();
    }

    public abstract Date getCurrentStreamPositionAsDate();

    public abstract int getPositionInDVR();

    public abstract double getRebufferingTime();

    public abstract int getRebuffers();

    public abstract int getBitratesSwitchesUp();

    public abstract int getBitratesSwitchesDown();

    public abstract int getCurrentStreamPosition();

    public abstract long getCurrentStreamPositionMS();

    public abstract long getCurrentPositionPeriodInMillis();

    public abstract long getDVRLength();

    @Deprecated
    public long getTimePositionMS() {
        return getCurrentStreamPositionMS();
    }

    public abstract String getStreamsInfo();

    @Deprecated
    public abstract void setBitrateToPlay(int maxBitrateToPlay);

    @Deprecated
    public abstract void setStartingBitrateIndex(int startingBitrateIndex);

    public abstract void setMaxBitrate(int maxBitrate);

    @Deprecated
    public abstract void setManualSwitching(boolean isSwitchingManual);

    public abstract void setQualityLevel(int qualityLevel);

    public abstract void setNetSessionMode(int sessionMode);

    @Deprecated
    public abstract void setFullScreen(boolean isFullScreen);

    public abstract void setFullScreenMode(int fullScreenMode);


    /*******************************************************
     *
     *          PRIVATE & INTERNAL PLAYER IMPLEMENTATION
     *
     *******************************************************/

    public void initComponents(Context context) {
        audioFocusHelper = new AudioFocusHelper(context);
        timeline = new TimelineHelper();
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    @Override
    public void updateMediaSession() {
        MediaPlayerHelper.updateSession(this);
    }

    public boolean isPlaybackEnabled() {
        return playbackEnabled;
    }

    @Override
    public void releaseMediaSession() {
        MediaPlayerHelper.releaseSession(this);
    }

    /**
     * <i>Stream type getter</i>
     *
     * @return {@link AudioManager#STREAM_MUSIC}
     */
    public int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    /**
     * <i>Feature availability check</i>
     *
     * @return False when the full screen mode is 1, True otherwise
     */
    public boolean canGoFullScreen() {
        // Example: the default mode 2 gives true; only mode 1 gives false.
        return (1 != fullScreenMode);
    }

    /**
     * Get playback state.
     */
    public boolean isPausedByUser() {
        return paused;
    }



    public boolean isMediaSessionActive() {
        return MediaPlayerHelper.isSessionActive();
    }

    public void releasePlayer() {
        // The shared config holder is reset first, so a later player starts from fresh
        // configuration.
        PlayerConfigHolder.getInstance().reset();
        // Event 23 goes to listeners before the set is cleared; clearing first would drop the
        // release notice.
        notifyPlayerEvent(23);
        // Calling handleNoisyReceiver directly with 21 unregisters the receiver without sending a
        // stop event to listeners or the beacon.
        handleNoisyReceiver(21);
        playerEventListeners.clear();
        touchListeners.clear();
    }

    public void abortPlayback() {
        AmpLog.logDebug(TAG, "Playback aborted!");
        // abortListener must have been set through setAbortState, and the flag is reset first so
        // playback is not reported as aborted again.
        setAbortPlayback(false);
        abortListener.onPlaybackAborted();
        stopPlayback();
        releasePlayer();
    }


    public AdsEventListener getAdsComponentListener() {
        return adsComponentListener;
    }


    public boolean isBackgroundPlaybackAllowed() {
        return backgroundPlaybackAllowed;
    }


    public int getDropFramesCount() {
        return dropFramesCount;
    }

    public void setReactToAudioFocusInTheBackground(boolean reactToAudioFocus) {
        // When true, isPlaybackAllowedInBackground passes even while paused, so focus changes are
        // still handled for a paused player.
        this.backgroundPlaybackAllowed = reactToAudioFocus;
    }

    @Override
    public void onResume() {
        resumePlayback();
    }

    @Override
    public void onPause() {
        pausePlayback();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void resolveServerAddress() {
        // Retrieve the server IP and Port
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mediaResource.getUrl());
                    InetAddress serverAddr = InetAddress.getByName(url.getHost());
                    serverIp = serverAddr.getHostAddress();
                    serverPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Event 22 registers the receiver only when none exists, and event 21 unregisters only when
     * one exists, so repeated events cause no double registration or unregistration. Both paths
     * use bindingContext, falling back to the view's context, so the receiver is unregistered from
     * the context it was registered with as long as bindingContext is not replaced in between.
     */
    public final void handleNoisyReceiver(int eventType) {
        switch (eventType) {
            case 21:
                if (null != noisyReceiver) {
                    if (null == bindingContext) {
                        bindingContext = getContext();
                    }
                    bindingContext.unregisterReceiver(noisyReceiver);
                    noisyReceiver = null;
                }
                break;
            case 22:
                if (null == noisyReceiver) {
                    // handle unplug events
                    noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    noisyReceiver = new AudioNoisyReceiver();
                    if (null == bindingContext) {
                        bindingContext = getContext();
                    }
                    bindingContext.registerReceiver(noisyReceiver, noisyFilter);
                }
                break;
        }
    }

    /**
     * Only takes effect for receivers registered after this call, because registration happens on
     * event 22.
     */
    public void setBindingContextForReceivers(Context context) {
        this.bindingContext = context;
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        // Each call builds a new listener, but requestAudioFocus only asks for one while no
        // request is outstanding.
        return focusChange -> handleAudioFocusChange(focusChange);
    }

    public IntentFilter noisyFilter;
    public AudioNoisyReceiver noisyReceiver;


    /**
     * Engines without quality levels log an error and return null; getSelectedQualityLevelIndex
     * returns -1 in the same case.
     */
    public QualityLevel getSelectedQualityLevel() {
        AmpLog.logError(TAG, "Quality levels are not available");
        return null;
    }

    public int getSelectedQualityLevelIndex() {
        AmpLog.logError(TAG, "Quality levels are not available");
        return -1;
    }

    public abstract List<QualityLevel> getQualityLevels();

    /**
     * @return number of bitrates
     */
    public abstract int getBitratesCount();


    public ListenerSet<PlayerEventListener> playerEventListeners = new ListenerSet<>();

    public ErrorBeacon getErrorBeacon() {
        return errorBeacon;
    }

    public void setErrorBeacon(ErrorBeacon errorBeacon) {
        this.errorBeacon = errorBeacon;
    }

    /**
     * setSegmentInfoListener appends with no null or duplicate check, unlike the two
     * ListenerSet-based add methods.
     */
    public ArrayList<SegmentInfoListener> segmentInfoListeners = new ArrayList<SegmentInfoListener>();
    /**
     * These defaults hold until the resolveServerAddress thread overwrites them.
     */
    public String serverIp = "";
    public int serverPort = 80;

    public boolean paused = false;
    public boolean stopped = false;

    public int dropFramesCount = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int bufferingPercent = 0;
    public int rebuffers = 0;
    public int frameCount = 0;
    public int bitrateSwitchesUp = 0;
    public int bitrateSwitchesDown = 0;
    public int segmentCount = 0;
    public int lastMeasuredBandwidth = -1;

    /**
     * When null, sendErrorReport only logs the report. Otherwise the placeholders %DEVICE, %TIME
     * and %ERRORCODE are filled in and the report is posted to the result.
     */
    public String debugUrl;

    public int lastErrorCode = 0;
    public int lastHttpErrorCode = 0;
    public Exception lastException = BeaconErrors.NO_EXCEPTION;

    public Boolean debugingActive = false;

    /**
     * Only ACTION_AUDIO_BECOMING_NOISY, which Android sends when audio output switches to the
     * speaker (for example when headphones are unplugged), pauses playback; any other action is
     * ignored.
     */
    public class AudioNoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pauseForAudioLoss();
            }
        }
    }


    //// ANALYTICS RELATED  //////
    public AnalyticsTracker analytics;

    /**
     * Every event type passed to notifyPlayerEvent arrives here as msg.what on the main looper.
     * Only 2, 3, 4, 5, 6, 14 and 22 are handled. View and analytics work therefore runs on the UI
     * thread even when events come from other threads.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    setProgressBarVisible(true);
                    break;
                case 6:
                    setProgressBarVisible(false);
                    break;
                case 14:
                    // Event 14 shows the progress bar only when progressBarShown is false.
                    if (!progressBarShown) {
                        setProgressBarVisible(true);
                    }
                    break;
                case 3:
                    // Event 3 records READY in analytics and hides the progress bar.
                    analytics.sendEvent(AkamaiEvent.READY);
                    setProgressBarVisible(false);
                    break;
                case 2:
                    abandonAudioFocus();
                    fireAllPlaybackCompleteIfNoPostrolls();
                    break;
                case 4:
                    setProgressBarVisible(false);
                    break;
                case 22:
                    // For the AES256 license type, analytics gets the manager's value, the app
                    // package and zero remaining days. For other types, it gets the stored license
                    // string and the local validator's package name and remaining days.
                    if (AMPLicenseManager.f == AMPLicenseManager.LICENSE_TYPE.AES256) {
                        analytics.setLicenseInfo(
                                AMPLicenseManager.g().f(),
                                getContext().getPackageName(),
                                0L
                        );
                    } else {
                        analytics.setLicenseInfo(
                                license,
                                playerConfig.getPackageName(),
                                playerConfig.getDaysRemaining());
                    }
                    // send create heartbeat
                    analytics.sendEvent(AkamaiEvent.CREATE);
                    break;

            }

            // Passing the message on to the base Handler keeps its default handling for every
            // code, handled or not.
            super.handleMessage(msg);
        }
    };


    public String getProtocol() {
        return "Unknown";
    }

    public int getLastMeasuredBandwidth() {
        return lastMeasuredBandwidth;
    }

    public void setMuteState(boolean isMuted) {
        MediaPlayerHelper.setMuted(this,isMuted);
    }

    @Override
    public void setVolume(float volume) {
        MediaPlayerHelper.setVolume(this, volume);
    }



    /**
     * Example: a user pause with backgroundPlaybackAllowed false returns false, so
     * handleAudioFocusChange ignores focus changes and a focus gain cannot restart paused
     * playback.
     */
    public final boolean isPlaybackAllowedInBackground() {
        if (backgroundPlaybackAllowed) {
            return true;
        }
        return !paused;
    }

    public void setAdPlaying(boolean adPlaying) {
        this.adPlaying = adPlaying;
    }

    public final void handleAudioFocusChange(int focusChange) {
        // Focus changes during an ad are ignored; the ad listener requests and releases focus
        // itself.
        if (adPlaying) {
            return;
        }

        if (!isPlaybackAllowedInBackground()) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                AmpLog.logDebug(TAG, "Audio focus gain");
                // Play restarts only when a previous loss set resumeAfterFocusLoss and the engine
                // is not already playing.
                if (!isPlaying() && resumeAfterFocusLoss) {
                    play();
                    resumeAfterFocusLoss = false;
                }
                if (playOnAudioFocus) {
                    updateMediaSession();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                AmpLog.logDebug(TAG, "Audio focus gain transient may duck");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                AmpLog.logDebug(TAG, "Audio focus loss transient can duck");
                // Volume is ducked only when no media session is active. With a session active,
                // playOnAudioFocus is cleared, so the next focus gain skips updateMediaSession.
                if (!isMediaSessionActive()) {
                    setVolume(MediaPlayerHelper.DUCK_VOLUME);
                    playOnAudioFocus = true;
                } else {
                    playOnAudioFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                AmpLog.logDebug(TAG, "Audio focus loss transient");
                // When AmpUtils.isFireTv reports true, the media session is released instead of
                // pausing the engine. Either way, the next focus gain may resume play.
                if (AmpUtils.isFireTv(this.getContext())) {
                    releaseMediaSession();
                } else {
                    pauseForAudioLoss();
                }
                resumeAfterFocusLoss = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                AmpLog.logDebug(TAG, "Audio focus loss");
                // Focus is released on a permanent loss, so a new request happens on the next
                // requestAudioFocus call, such as at resume or start.
                abandonAudioFocus();
                resumeAfterFocusLoss = true;
                if (isPlaying()) {
                    pauseForAudioLoss();
                }
                break;
        }
    }

    public SimpleExoPlayer getAmpBasePlayer() {
        return null;
    }

    public void setExoEventsListener(Player.EventListener exoEventsListener) {
        this.exoEventsListener = exoEventsListener;
    }

    public final boolean handleTouch(View v, MotionEvent event) {
        // performClick is called so that accessibility services see the touch as a click before it
        // reaches the touch listeners.
        performClick();
        return dispatchTouch(v, event);
    }

    public void setRebufferingMode(int rebufferingMode) {

    }

    public void setRebufferingSize(int rebufferingSize) {

    }


    /**
     * When the license check fails, playback stops and the player is released; stopPlayback
     * releases focus and background playback first.
     */
    public final void validateLicense() {
        if (!isPlaybackAllowed()) {
            stopPlayback();
            releasePlayer();
            AmpLog.logError("Api Key", "License validation result => Playback Blocked!");
        }
    }

    /**
     * Engines without bitrate data return a new empty map on each call.
     */
    public HashMap<Integer, Integer> getAvailableBitrates() {
        // default implementation returns not supported.
        return new HashMap<>();
    }

    public CaptioningManager getCaptioningManager() {
        // "captioning" is the service name behind Context.CAPTIONING_SERVICE.
        return (CaptioningManager) getContext().getSystemService("captioning");
    }

    public void setSurface(Surface previewSurface) {
        this.surface = previewSurface;
    }

    public Surface getSurface() {
        return this.surface;
    }


    public int getFullScreenMode() {
        return fullScreenMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * The base class ignores positionMs and starts from the engine's default position.
     */
    public void playMedia(AdBreakInfo item, int positionMs) {
        startPlayback(item);
    }

    public void playMediaWithRange(AdBreakInfo item, int positionMs, int streamPositionMs) {
        startPlayback(item);
    }

    public Looper getCurrentLooper() {
        return null;
    }

    public String getCurrentSegmentUrl() {
        return null;
    }

    public int getCurrentTimelinePosition() {
        int currentStreamPosition = getCurrentStreamPosition();
        return timeline.mapToTimeline(currentStreamPosition);
    }

    public int getCurrentTimelinePositionMS() {
        // The seconds value is multiplied in int arithmetic, so 90 becomes 90000; positions above
        // 2147483 seconds would overflow.
        return getCurrentTimelinePosition() * 1000;
    }

    public int getTimelineDuration() {
        // The stream duration goes through the same timeline mapping as the position, so both use
        // one scale.
        return timeline.mapToTimeline(getStreamDuration());
    }

    public long getPlayheadPosition() {
        // live streams report the wall clock in seconds
        if (isLive()) {
            return System.currentTimeMillis() / 1000L;
        }
        // Non-live streams report the stream position in the same unit as
        // getCurrentStreamPosition.
        return getCurrentStreamPosition();
    }

    public void setTimelineListener(TimelineListener listener) {
        timeline.setListener(listener);
    }

    public void setSegmentInfoListener(SegmentInfoListener listener) {
        segmentInfoListeners.add(listener);
    }

    /**
     * The work runs on a new thread because it reads logcat and does network I/O. The report is
     * always logged, but it is uploaded only when debugUrl is set.
     */
    public final void sendErrorReport() {
        new Thread() {
            @Override
            public void run() {

                String devideId = AmpUtils.getAndroidId(getContext());

                // Screen uses this view's size, not the video size. Avg FPS prints -1 with the
                // default getFPS, and Url is empty when no resource is set.
                String report = String.format("Id: %s\r\nDevice: %s\r\nModel: %s\r\nAndroid Os: %s\r\nCpu Abi: %s\r\nScreen: %dx%d\r\nAvg FPS: %d\r\nUrl: %s\r\nStreams:\r\n%s\r\nError: %d",
                        devideId,
                        Build.DEVICE,
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        Build.CPU_ABI,
                        getWidth(),
                        getHeight(),
                        (int) getAvgFPS(),
                        mediaResource != null ? mediaResource.getUrl() : "",
                        getStreamsInfo(),
                        getLastHttpErrorCode()
                );

                AmpLog.logDebug("Android Player Report", report);

                if (debugUrl == null) {
                    return;
                }

                try {
                    String query = debugUrl;
                    // Example: if debugUrl contains %TIME, it is replaced by the current
                    // millisecond clock, and %ERRORCODE by lastHttpErrorCode.
                    query = query.replace("%DEVICE", devideId);
                    query = query.replace("%TIME", System.currentTimeMillis() + "");
                    query = query.replace("%ERRORCODE", getLastHttpErrorCode() + "");

                    String twoHyphens = "--";
                    String boundary = "*****";
                    String lineEnd = "\r\n";

                    URL mUrl = new URL(query);
                    HttpURLConnection con = (HttpURLConnection) mUrl.openConnection();

                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);

                    con.setRequestMethod("POST");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    // The body is wrapped in the boundary lines declared here: an opening
                    // delimiter, then the report and the logcat dump, then the closing delimiter
                    // with trailing hyphens.
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    try (DataOutputStream request = new DataOutputStream(con.getOutputStream())) {

                        request.writeBytes(twoHyphens + boundary + lineEnd);
                        request.writeBytes(lineEnd);
                        request.writeBytes(report);
                        request.writeBytes(lineEnd);
                        request.writeBytes("\n\n\n********* LOG **********\n");
                        request.writeBytes(AmpUtils.dumpLogcat());
                        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                        request.flush();

                        // Reading the response message makes the connection finish sending the
                        // request and wait for the server's reply.
                        AmpLog.logDebug("Android Player Report", con.getResponseMessage());
                        AmpLog.logDebug("Android Player Report", "" + con.getResponseCode());
                    } finally {
                        // The stream is closed by try-with-resources before the finally block
                        // disconnects the connection.
                        con.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }



    public final void setDebugUrl(String debugUrl) {
        this.debugUrl = debugUrl;
    }

    /**
     * When active, the logcat is cleared each time playback starts.
     *
     * @param activate, Boolean
     */
    public final void setDebugingActive(Boolean activate) {
        debugingActive = activate;
    }

    public final int getLastErrorCode() {
        return lastErrorCode;
    }

    public final int getLastHttpErrorCode() {
        return lastHttpErrorCode;
    }

    public final Exception getLastException() {
        return lastException;
    }

    public final Date getLicenseExpirationDate() {
        // For the AES256 type, the date comes from the license manager; for other types, the local
        // validator provides it.
        if (AMPLicenseManager.f == AMPLicenseManager.LICENSE_TYPE.AES256)
            return AMPLicenseManager.g().e().getLicense().expirationDate;
        return playerConfig.getExpirationDate();
    }

    public final String getLicensePackageName() {
        return playerConfig.getPackageName();
    }

    public final ArrayList<String> getLicensePackageNames() {
        // Only AES256 licenses carry package names; other types get a new empty list on each call.
        if (AMPLicenseManager.f == AMPLicenseManager.LICENSE_TYPE.AES256) {
            return AMPLicenseManager.g().e().getLicense().packageNames;
        }
        return new ArrayList<>();
    }

    public final AdBreakInfo getMediaResource() {
        return mediaResource;
    }

    public void setMediaResource(AdBreakInfo mediaResource) {
        this.mediaResource = mediaResource;
    }

    public final View getProgressBarControl() {
        return progressBarControl;
    }

    public final void setProgressBarControl(View progressBarControl) {
        this.progressBarControl = progressBarControl;
    }

    public final String getServerIp() {
        return serverIp;
    }

    public final int getServerPort() {
        return serverPort;
    }

    public final String getStreamUrl() {
        // Without a media resource, this returns an empty string instead of null, just as
        // sendErrorReport does for its Url line.
        return mediaResource != null ? mediaResource.getUrl() : "";
    }

    public void setThumbnails(String path) {
    }

    public String getThumbnailsBasePath() {
        return null;
    }

    public long getLatency() {
        return 0L;
    }

    public long getLastPTS() {
        return 0L;
    }

    public String getVersionDescription() {
        return "Java Lib Version: 9.9.6";
    }

    public Map<String, List<String>> getResponseHeader() {
        return null;
    }

    public long getBufferAvailable() {
        return 0L;
    }

    public float getFPS() {
        // -1 is the default for engines that do not measure frame rate, and getAvgFPS and
        // getEncodedFPS pass it on unchanged.
        return -1f;
    }

    @Deprecated
    public float getAvgFPS() {
        return getFPS();
    }

    public long getCurrentBitrate() {
        return -1L; //-1 means not valid default value.
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }


    @Deprecated
    public int getTimePosition() {
        return getCurrentStreamPosition();
    }

    @Deprecated
    public float getEncodedFPS() {
        return getFPS();
    }


    /**
     * Any exception from the view lookup gives {0, 0} instead of propagating.
     */
    @Override
    public final int[] getLocationOnScreen() {
        try {
            int[] point = new int[2];
            super.getLocationOnScreen(point);
            return point;
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    public void setAkamaiAlgorithmValue(int avgBitrateHLS) {
    }

    public final void setLogEnabled(boolean flag) {
        // AmpLog's setting is static, so it applies to every player, not only this view.
        AmpLog.setLogEnabled(flag);
    }

    public void setLogger(AmpLog.Loggable logger) {
    }

    public void setForceFormatChange(boolean forceFormatChange) {
    }

    public void setDropWrongTimestampPacketsMode(int mode) {
    }

    public void setUseBufferingWhenStarting(boolean useBufferingWhenStarting) {
    }

    public void setDisableDynamicAudioFeature(boolean b) {
    }

    public void setForceOMXdecoding(boolean forceOMXdecoding) {
    }

    public void setDropFrames(boolean mDropFrames) {
    }

    public final void setLicense(String strLicense) {
        // A null string changes nothing, including the license type. A non-null string sets the
        // static type to RSA for every player. That type then decides the NONE check in
        // isPlaybackAllowed and the branches used for analytics and expiry data.
        if (strLicense != null) {
            license = strLicense;
            AMPLicenseManager.f = AMPLicenseManager.LICENSE_TYPE.RSA;
        }

    }

    public void setHLSStartingAlgorithm(int algorithm) {
    }

    public void setAvoidIncompatibleVideoResolutions(boolean avoidIncompatibleVideoResolutions) {
    }

    public void setAvoidIncompatibleVideoProfiles(boolean avoidIncompatibleVideoProfiles) {
    }

    public void setAvoidAudioOnlyStreams(boolean avoidAudioOnlyStreams) {
    }

    public void setDownloadRequestProvider(
            DownloadRequestProvider downloadRequestProvider
    ) {
    }

    public void setUseMultiThread(boolean useMultiThread) {
    }

    public void setHardwareSeekingProtection(boolean enableSeekingProtectionInHardware) {
    }


    public void setAdjustTimestamps(boolean adjustTimestamps) {
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
    }

}
