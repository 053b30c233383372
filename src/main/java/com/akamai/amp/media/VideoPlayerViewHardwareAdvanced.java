/*
 * Plays an HLS stream on a SurfaceView by pairing a PlaylistManager, which loads playlists and
 * hands each downloaded segment back through processBuffer, with a native decoder. The decoder is
 * MediaCodec-based when the device supports it and the helper player otherwise. A play request
 * runs playUrl → playInternalUrl → initPlayback → startPlaybackRunnable (once the surface has a
 * size) → playInternal, whose background loader parses the master playlist, builds a
 * BitrateSelector and starts the chosen variant. processBuffer enqueues each segment, starts
 * playback on the first accepted one, feeds the bandwidth estimate and may schedule a bitrate
 * switch or a deferred seek on a timer. serverState, the seek fields and the switch state are
 * shared across the UI handler, the loader task, seek threads and timer tasks, guarded partly by
 * playbackLock and bufferLock.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.amp.media.hls.PlayingSegmentInfo;

import sdk.video.core.stream.tracks.AudioTracks;
import sdk.video.core.player.BasePlayerView;
import sdk.video.core.player.MediaCodecPlayer;
import sdk.video.core.player.NativePlayer;
import sdk.video.core.player.PlayerListener;
import sdk.video.core.player.media.MediaSegment;
import sdk.video.core.player.media.QualityLevel;
import sdk.video.core.player.hls.BandwidthEstimator;
import sdk.video.core.player.hls.BitrateInfo;
import sdk.video.core.player.hls.DvrSegment;
import sdk.video.core.player.hls.PlayerControls;
import sdk.video.core.player.hls.PlaylistManager;
import sdk.video.core.player.hls.SeekResult;
import sdk.video.core.player.bridge.NativeBridge;
import sdk.video.core.player.bridge.NativeCallbacks;
import sdk.video.core.util.DeviceUtils;
import sdk.video.core.util.Logger;
import sdk.video.core.util.PlayerSession;
import sdk.video.core.util.SessionConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Deprecated
public class VideoPlayerViewHardwareAdvanced extends BasePlayerView
        implements SurfaceHolder.Callback, PlayerControls, PlayerListener, NativeCallbacks{
    public static final String TAG = VideoPlayerViewHardwareAdvanced.class.getSimpleName();

    /**
     * Set by pausePlayback and cleared by resumePlayback and playInternalUrl; processBuffer reads
     * it before unpausing the native player after a seek or sequence change.
     */
    public boolean paused = false;
    /**
     * Holds the result of createStreamingMediaPlayer in playInternal; a false value is only logged
     * and loading continues.
     */
    public boolean streamCreated = false;
    /**
     * Becomes true only in processBuffer when the first buffer is accepted while waiting for
     * start; the handler's 500 ms poll keeps rescheduling only while it stays true.
     */
    public boolean playbackStarted = false;
    /**
     * Zero until surfaceChanged reports a size; initPlayback defers the start while either
     * dimension is zero, unless skipSurface is set.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;

    /**
     * Frame rate reported by onVideoPropertiesChange; reset to 0 on every new play.
     */
    public int fps = 0;
    /**
     * Set by initPlayback when the surface had no size yet, so the next surfaceChanged schedules
     * the start instead.
     */
    public boolean startPending = false;
    /**
     * Set in onDetachedFromWindow; the posted runnables check it so work queued before detach does
     * nothing.
     */
    public boolean viewDetached = false;
    /**
     * Upper bound handed to each new BitrateSelector; setMaxBitrate also updates the live
     * selector.
     */
    public int maxBitrate = 8000000;
    /**
     * Variants parsed from the master playlist, null before the first load; indexes from the
     * selector and calculateBestBitrate point into this array.
     */
    public BitrateInfo[] availableBitrates;
    /**
     * Passed to the BitrateSelector when the master playlist loads, so a change only affects the
     * next load.
     */
    public int hlsStartingAlgorithm = 1;
    /**
     * Counts buffers since the last play or seek, capped at 10 in processBuffer.
     */
    public int bufferedSegmentCount = 0;
    /**
     * Moves IS_INITIALIZED or IS_STOPPED → IS_MAIN_PLAY_LIST_OBTAINED → IS_WAITING_FOR_START →
     * IS_PLAYING; processBuffer drops buffers in any state but the last two.
     */
    public ServerState serverState = ServerState.IS_INITIALIZED;
    /**
     * Result of playlistManager.seekTo, kept until the first buffer after the seek reaches
     * processBuffer, which takes its offset and clears it.
     */
    public SeekResult pendingSeek = null;
    /**
     * Integer.MIN_VALUE means no deferred seek; any other value is a seek target that
     * processBuffer hands to its timer task.
     */
    public int pendingSeekPosition = Integer.MIN_VALUE;
    public PlaylistManager playlistManager;
    public PlayerSession playerSession;
    public BandwidthEstimator bandwidthEstimator;
    public BitrateSelector bitrateSelector = null;
    public BitrateSwitchState bitrateSwitchState = BitrateSwitchState.NO_SWITCH;
    public SurfaceHolder surfaceHolder;
    public NativePlayer nativePlayer;
    /**
     * Read once from the default display in initView and only logged.
     */
    public int displayWidth = 0;
    public int displayHeight = 0;

    /** Flag to set to skip sending the surface to the native layer */
    public boolean skipSurface = false;

    /**
     * -1 when no start position was given; recoverFromInvalidSeek falls back to it after a failed
     * seek on a non-live stream.
     */
    public int startPosition = -1;

    /**
     * Cached by updatePositionInDvr, which posts a time event only when the position or its date
     * changes.
     */
    public int dvrPositionSeconds = 0;
    public Date dvrPositionDate = null;

    /**
     * Returned by getNetsessionMode.
     */
    public int netsessionMode;

    /** Initial position and date recorded once a live stream starts updating */
    public int initialTimePosition = -1;
    public Date initialTimeDate = null;

    /**
     * onSegmentUpdate sets this to false and passes it as the skipSurface argument of playUrl.
     */
    public boolean useLocalSource;
    /**
     * Start index from the last onSegmentUpdate, passed on to playUrl as the start position.
     */
    public int startIndex;
    /** enum: Current Bitrate Switch State */
    public enum BitrateSwitchState {NO_SWITCH, SWITCH_REQUESTED, SWITCH_PROCESSED};

    /** enum: Current Server State */
    public enum ServerState {IS_INITIALIZED, IS_STOPPED, IS_MAIN_PLAY_LIST_OBTAINED, IS_WAITING_FOR_START, IS_PLAYING};

    /** Flag to set when the play is loading */
    public boolean loading = false;
    /** Flag to set whether the manual Switching is being used */
    public boolean manualSwitching = false;
    /** Flag to set when stop operation is requested */
    public boolean stopRequested = false;

    /** Set when a seek resumed paused playback, to pause again once the seek completes */
    public boolean resumeAfterSeek = false;
    /** Last bitrate recorded */
    public long lastBitrate = -1;
    /** Timestamp Offset in Segment */
    public long segmentTsOffset = 0;
    /** Offset between Timestamp in HLS and Playing Position */
    public long streamOffset = -1;
    /** Whether a format change is forced on discontinuities */
    public boolean forceFormatChange = false;
    /** Forces using the NativeMediaPlayer instead of the HardwareMediaPlayer */
    public boolean forceOmx = false;
    /** Prevents seek "at the same time" HW */
    public boolean hardwareSeekProtection = false;
    /** Flag to detect that a seek operation has been requested and is in progress (completed) */
    public boolean seekRequested = false;

    /** Default value for the rate of upward and downward bitrate switching */
    public int bitrateSwitchInterval = 300000;
    /** Lock guarding play, stop and native player release */
    public Object playbackLock = new Object();

    /** Play request saved while a media is loading */
    public String delayedUrl = null;
    /**
     * Arguments of the play saved while loading; processBuffer replays them once playback has
     * started.
     */
    public boolean delayedUseLocalSource = false;
    public int delayedIndex = 0;
    /**
     * Set when stop is called during loading; processBuffer runs the stop once loading ends or
     * when the native player is gone.
     */
    public boolean pendingStop = false;

    /** Flag to set whether or not native player is falling back from MediaCodec to the OMX player */
    public boolean mediaCodecFallback = false;

    /** Lock guarding buffer processing and seeks */
    public final Lock bufferLock = new ReentrantLock();

    public VideoPlayerViewHardwareAdvanced(Context context, SessionConfig config){
       super(context, config);
    }

    /**
     * Runs loadMasterPlaylist on the AsyncTask background thread so playlist download and parsing
     * stay off the thread that called playInternal.
     */
    public class MasterPlaylistLoader extends AsyncTask<String, Void, String> {
        public VideoPlayerViewHardwareAdvanced owner;

        public MasterPlaylistLoader(VideoPlayerViewHardwareAdvanced owner) {
            this.owner = owner;
        }

        @Override
        public String doInBackground(String... args) {
            // Only the first argument is read; playInternal passes exactly one URL.
            String url = args[0];
            owner.loadMasterPlaylist(url);

            return url;
        }

        @Override
        public void onPostExecute(String url) {
            super.onPostExecute(url);
        }
    }

    @Override
    public void initView(Context context){
        super.initView(context);
        pendingSeek = null;
        paused = false;
        playbackStarted = false;
        skipSurface = false;
        resumeAfterSeek = false;
        seekRequested = false;
        // Registering here lets surfaceCreated and surfaceChanged reach this view, which
        // initPlayback relies on to start once the surface has a size.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        // The native player must exist before surfaceCreated, or the surface is only logged as not
        // set until playInternal sets it again.
        nativePlayer = createAndInitNativePlayer();

        sessionConfig = new SessionConfig(context);
        bandwidthEstimator = new BandwidthEstimator();
        playlistManager = new PlaylistManager(this);

        playerSession = new PlayerSession(this);
        playerSession.setSessionId("");

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null){
            return;
        }
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
        }
        Logger.debug(TAG, "Display dimensions " + displayWidth + "x" + displayHeight);
    }

    /**
     * Order matters: callbacks and engine are initialised before this view becomes the listener,
     * and the player is then registered with NativeBridge so native callbacks such as
     * onStartBuffering reach this view.
     */
    public final NativePlayer createAndInitNativePlayer() {
        NativePlayer nativePlayer = createNativePlayer();
        nativePlayer.initEventCallbacks();
        nativePlayer.initNativeEngine();
        nativePlayer.setListener(this);
        NativeBridge.registerListener(this);
        return nativePlayer;
    }

    /**
     * Picks MediaCodecPlayer when DeviceUtils reports MediaCodec support, otherwise the helper
     * player.
     */
    public final NativePlayer createNativePlayer() {
        if (DeviceUtils.supportsMediaCodec()) {
            Log.d(TAG, "Using MediaCodec HW Adv decoding module");
            return new MediaCodecPlayer();
        } else {
            Log.d(TAG, "Using OMX HW Adv decoding module");
            return new NativeMediaPlayerHelper();
        }
    }

    /**
     * Replaces the current decoder with the helper player, shutting the old one down first if it
     * is ready. The new player is initialised only if it reports ready. Called from
     * playInternalUrl when forceOmx is set and from onMediaCodecError under playbackLock.
     */
    public final void forceOmxDecoding() {
        Log.d(TAG, "Forcing OMX HW Adv decoding module");
        if (nativePlayer != null && nativePlayer.isReady()) {
            nativePlayer.shutdownNativeMediaEngine();
            nativePlayer.close();
        }
        nativePlayer = new NativeMediaPlayerHelper();
        if (nativePlayer.isReady()) {
            nativePlayer.initEventCallbacks();
            nativePlayer.initNativeEngine();
            nativePlayer.setListener(this);
        }
    }

    /**
     * Starts a fresh play. It resets the bandwidth estimate and base state, then schedules
     * startPlaybackRunnable after 50 ms, or sets startPending so surfaceChanged schedules it after
     * 200 ms. Example: a surface of 0x0 with skipSurface false sets startPending; a later
     * surfaceChanged to 1280x720 starts playback.
     */
    public final void initPlayback() {
        // Start bandwidth estimation over
        bandwidthEstimator.reset();
        // Skip the event while falling back from MediaCodec
        if (!mediaCodecFallback) {
            postEvent(9);
        }
        resetState();
        // Locks the same monitor as surfaceChanged so the size check and startPending cannot
        // interleave and lose the start.
        synchronized (this) {
            // With skipSurface no surface is needed, so there is no wait for its size.
            if ((surfaceWidth != 0 && surfaceHeight != 0) || skipSurface) {
                startPending = false;
                playbackHandler.postDelayed(startPlaybackRunnable, 50);
            } else {
                // Wait for the Surface size
                startPending = true;
            }
        }
    }

    /**
     * The second parameter is the skipSurface flag; nothing happens when canPlay refuses.
     */
    public void playUrl(String url, boolean skipSurface, int startIndex){
        if(!canPlay()) {
            return;
        }
        playInternalUrl(url, skipSurface, startIndex);
    }

    @Override
    public void onSegmentUpdate(MediaSegment segment, int startIndex) {
        super.onSegmentUpdate(segment, startIndex);
        useLocalSource = false;
        this.currentSegment = segment;
        this.startIndex = startIndex;
        playUrl(segment.getUrl(), useLocalSource, this.startIndex);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!skipSurface) {
            if (nativePlayer != null && nativePlayer.isReady()) {
                nativePlayer.setSurface(holder.getSurface());
            } else {
                Logger.debug(TAG, "Surface could not be set. Native Media player not created");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.debug(TAG, "surfaceChanged format=" + format + ", width="
                + width + ", height=" + height);
        synchronized (this) {
            if (surfaceWidth != width || surfaceHeight != height) {
                surfaceWidth = width;
                surfaceHeight = height;
            }
            if (startPending) {
                startPending = false;
                playbackHandler.postDelayed(startPlaybackRunnable, 200);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
    }

    @SuppressWarnings("unchecked")
    public final void releaseSurface() {
        if(surfaceHolder != null){
            Surface surface = surfaceHolder.getSurface();
            if(surface != null){
                try {
                    Method method = surface.getClass().getDeclaredMethod("release");
                    method.invoke(surface);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Runnable to initialize the Media Player once the surface is ready */
    public Runnable startPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewDetached){
                return;
            }
            Logger.debug(TAG, "Playing!!!");
            // Needs currentSegment to be non-null, which onSegmentUpdate sets before playUrl.
            playInternal(surfaceWidth, surfaceHeight, currentSegment.getUrl());
        }
    };

    /** Runnable to set the Media Player Size */
    public Runnable setSizeRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewDetached){
                return;
            }
            Logger.debug(TAG, "setting Video size!!!");

            Logger.debug(TAG, "Setting size of the video surface");
            // videoWidth and videoHeight come from onVideoPropertiesChange, which posts this
            // runnable instead of sizing the holder inline.
            surfaceHolder.setFixedSize(videoWidth,
                    videoHeight);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Message 1 is
     * a 500 ms poll that reschedules itself only while playbackStarted is true, so stopPlayer and
     * onPlaybackFinished end it.
     */
    public Handler playbackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (playbackStarted) {
                        // Live streams record the initial position and post a time event on every
                        // tick unless a seek is pending. VOD streams post only when the whole
                        // second changes: 11, 11, 12 posts once for 11 and once for 12.
                        if (isLiveStream()){
                            recordInitialTimePosition();
                            if (!hasPendingSeek()) {
                                postEvent(0);
                            }
                        } else if (lastSeekSecond != getCurrentStreamPosition()) {
                            lastSeekSecond = getCurrentStreamPosition();
                            postEvent(0);
                        }
                        sendMessageDelayed(obtainMessage(1), 500);
                    }
                    // Runs on every tick even after playback stops; lastBitrate is set when a
                    // switch is requested and cleared here the first time the pushed bitrate
                    // differs, so event 8 is posted once per switch.
                    if ((lastBitrate != -1) && (lastBitrate != getCurrentBitrate())) {
                        lastBitrate = -1;
                        postEvent(8);
                    }
                    break;
            }
        }
    };

    /**
     * Records the live start position and wall-clock date. Because the check is <= 0, a reading of
     * 0 keeps it retrying on each tick until a positive position appears.
     */
    public final void recordInitialTimePosition(){
        if (initialTimePosition <= 0) {
            initialTimePosition = getCurrentStreamPosition();
            initialTimeDate = new Date();
            Logger.debug(TAG, "Time - Initial time position: " + initialTimePosition);
            Logger.debug(TAG, "Time - Initial time date: " + initialTimeDate);
        }
    }

    /**
     * Does nothing unless the native player is ready. It sets the surface, creates the native
     * stream without a data source and then loads the master playlist in the background.
     */
    public final void playInternal(int width, int height, String url){
        Logger.debug(TAG, "playInternal");

        try{
            if (nativePlayer.isReady()){
                if (!skipSurface) {
                    Surface surface = surfaceHolder.getSurface();
                    if(surface != null){
                        nativePlayer.setSurface(surface);
                    }
                }
                // Create media player without setting data source
                streamCreated = nativePlayer.createStreamingMediaPlayer();
                if(!streamCreated){
                    Logger.error(TAG, "Error while creating the native media player");
                }
                //load the master playlist
                new MasterPlaylistLoader(VideoPlayerViewHardwareAdvanced.this).execute(url);
            }
        }
        catch(Exception ex){
            Logger.error(TAG, "Error while creating the native media player: " + ex.getMessage());
            postEvent(4);
            loading = false;
            mediaCodecFallback = false;
        }
    }

    /**
     * Runs on the loader's background thread. An empty or missing playlist, or a negative start
     * bitrate from the selector, posts an error unless a stop was requested and clears loading.
     * Otherwise the variant starts and processBuffer later moves the state to IS_PLAYING.
     */
    public final void loadMasterPlaylist(String url) {
        Logger.debug(TAG, "Loading the master playlist");

        availableBitrates = playlistManager.parseMasterPlaylist(url);
        if (availableBitrates != null) {
            for (BitrateInfo info : availableBitrates) {
                Logger.debug(TAG, "Bitrate: " + info.getBandwidth());
            }
        }
        if ((availableBitrates == null) || (availableBitrates.length == 0)) {
            Logger.error(TAG, "There was an error while trying to load the master playlists or the playlist was empty");
            // A stop requested while loading is not reported as an error.
            if (!stopRequested) {
                serverState = ServerState.IS_STOPPED;
                postEvent(4);
            }
            loading = false;
            return;
        }

        serverState = ServerState.IS_MAIN_PLAY_LIST_OBTAINED;
        // The selector is built from the current maxBitrate, starting algorithm and switch
        // interval, so setters called before this point take effect here.
        bitrateSelector = new BitrateSelector(playlistManager, availableBitrates, maxBitrate, hlsStartingAlgorithm,
                bitrateSwitchInterval);
        // manualSwitching is passed straight to setAutoSwitch, just as setManualSwitching does.
        bitrateSelector.setAutoSwitch(manualSwitching);
        int startingBitrate = bitrateSelector.getStartBitrate();
        if (startingBitrate < 0){
            Logger.error(TAG, "There was an error while trying to set the starting bitrate");
            if (!stopRequested) {
                serverState = ServerState.IS_STOPPED;
                postEvent(4);
            }
            loading = false;
            return;
        }

        Logger.debug(TAG, "Starting playing bitrate: " + startingBitrate);
        serverState = ServerState.IS_WAITING_FOR_START;

        playlistManager.startPlaylist(startingBitrate, -1, -1, startPosition, true);
    }

    @Override
    public void stopPlayback() {
        synchronized (playbackLock) {
            if (loading) {
                Log.d(TAG, "Media is loading: delaying stop");
                cancelDelayedPlay();
            } else if (serverState != ServerState.IS_STOPPED) {
                stopRequested = true;
                serverState = ServerState.IS_STOPPED;
                stopPlayer(true);
                pendingSeekPosition = Integer.MIN_VALUE;
                pendingSeek = null;
                seekRequested = false;
                if (rendering) {
                    stopRendering();
                }
                // During a MediaCodec fallback the stop event is suppressed, because
                // onMediaCodecError restarts playback right away.
                if (!mediaCodecFallback) {
                    postEvent(2);
                }
            }
        }
    }

    /**
     * Stops the playlist manager first so no more buffers are pushed while the native player is
     * released. Clearing playbackStarted ends the handler poll.
     */
    public final void stopPlayer(boolean releaseMediaPlayer) {
        Logger.debug(TAG, "Stopping player (" + releaseMediaPlayer + ")");
        // Stop other threads
        playlistManager.stop(releaseMediaPlayer);

        if (releaseMediaPlayer && nativePlayer != null && nativePlayer.isReady()) {
            nativePlayer.setPlayingPauseState(false);
            // Shutdown native media engine and release all input/output ports
            nativePlayer.releasePlayer();
        }
        playbackStarted = false;
    }

    @Override
    public void pausePlayback(){
        paused = true;
        if ((nativePlayer != null) &&
                nativePlayer.isReady()) {
            nativePlayer.setPlayingPauseState(false);
        }

        pendingSeekPosition = Integer.MIN_VALUE;
        pendingSeek = null;
        seekRequested = false;

        postEvent(16);
    }

    @Override
    public void resumePlayback() {
        if (pausedByPlugin) {
            Logger.debug(TAG, "Calling resume after plugin paused load request. Intializing playback...");
            pausedByPlugin = false;
            initPlayback();
        } else {
            paused = false;
            if ((nativePlayer != null) && nativePlayer.isReady()) {
                nativePlayer.setPlayingPauseState(true);
            }
            postEvent(15);
        }
    }

    @Override
    public void releaseNative() {
        NativeBridge.releaseNativeEngine(nativePlayer);
    }

    @Override
    public void releaseNativeOnStop() {
        NativeBridge.releaseOnStop(nativePlayer);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        if ((nativePlayer != null) &&
            nativePlayer.isReady()) {
            synchronized (playbackLock) {
                nativePlayer.shutdownNativeMediaEngine();
                nativePlayer.close();
                nativePlayer = null;
            }
        }

        releaseSurface();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPlaying() {
        return (playbackStarted && !paused);
    }

    @Override
    public boolean isLiveStream() {
        return (playlistManager != null) ? playlistManager.isLive() : false;
    }

    /**
     * Holds bufferLock so no buffer is processed between clearing the decoder queue and setting
     * pendingSeek. A null seek result clears all seek state and recovers; otherwise the next
     * buffer completes the seek in processBuffer. The lock is reentrant, so the timer task can
     * call this while holding it.
     */
    public final void seekInternal(int pos){
        try {
            bufferLock.lock();
            // Clear NativePlayer buffer
            if (nativePlayer != null) {
                nativePlayer.clearBuffer();
            }
            bufferedSegmentCount = 0;
            pendingSeek = playlistManager.seekTo(pos);
            if (pendingSeek == null) {
                Logger.debug(TAG, "seekInternal(" + pos + ") operation not valid");
                seekRequested = false;
                pendingSeek = null;
                pendingSeekPosition = Integer.MIN_VALUE;
                recoverFromInvalidSeek();
            } else {
                Logger.debug(TAG, "Seek result. Offset: " + pendingSeek.offset + ". Url: " + pendingSeek.url);
                pendingSeekPosition = Integer.MIN_VALUE;
            }
        } finally {
            bufferLock.unlock();
        }
    }

    /** Seeks to a valid position after a seek that could not be done */
    public final void recoverFromInvalidSeek() {
        if (isLiveStream()) {
            Log.e(TAG, "Invoking seekToLive() after invalid seekTo()");
            seekToLive();
        } else if (startPosition != -1) {
            Log.e(TAG, "Invoking seek(mStartPosition) after invalid seekTo(), mStartPosition is " + startPosition);
            seek(startPosition);
        } else {
            Log.e(TAG, "Invoking seek(0) after invalid seekTo()");
            seek(0);
        }
    }

    @Override
    public void seek(int pos) {
        Logger.debug(TAG, "Seek operation received: " + pos);
        if ( !seekRequested && (pendingSeek==null)){
            if ((nativePlayer != null) && nativePlayer.isReady()) {
                if (segmentTsOffset != 0) {
                    // pause playback during the seek
                    nativePlayer.setPlayingPauseState(false);
                }
                seekRequested = true;
                postEvent(19);

                if ((getBitrateSwitchState() != BitrateSwitchState.SWITCH_PROCESSED) && !loading && (segmentTsOffset != 0)) {
                    // If paused, resume so the seek buffer gets played; processBuffer pauses again once the seek completes
                    if (isPaused()) {
                        resumeAfterSeek = true;
                        resumePlayback();
                    }
                    Logger.debug(TAG, "Doing the seek: " + pos);
                    Thread seekThread = new Thread(new Runnable() {
                        private int seekPosition;

                        // init passes the target into the anonymous Runnable and returns it, so
                        // the thread can be built in one expression.
                        public Runnable init(int pos) {
                            seekPosition = pos;
                            return this;
                        }

                        @Override
                        public void run() {
                            postEvent(5);
                            seekInternal(seekPosition);
                        }
                    }.init(pos));
                    seekThread.start();
                } else {
                    Logger.debug(TAG, "Delaying the seek: " + pos + ", state=" + getBitrateSwitchState() + ", mIsLoading=" + loading
                            + ", mSegmentTSoffset=" + segmentTsOffset);
                    // A deferred seek still posts the buffering event so listeners see the wait.
                    pendingSeekPosition = pos;
                    postEvent(5);
                }
            }
        } else {
            Logger.debug(TAG, "Seek operation ignored: processing a previous seek");
        }
    }

    @Override
    public long getCurrentStreamPositionMS() {
        long ret = -1;
        // If the stream is stopped, ensure we return -1 for retrieving current position
        if (serverState == ServerState.IS_PLAYING && nativePlayer != null && nativePlayer.isReady()) {
            if (segmentTsOffset == 0) {
                segmentTsOffset = nativePlayer.getTimePosition();
                if (segmentTsOffset != 0) {
                    segmentTsOffset = segmentTsOffset - playlistManager.getStartOffset() * 1000;
                }
            }
            ret = nativePlayer.getTimePosition() - segmentTsOffset - streamOffset;
        }
        return ret;
    }

    @Override
    public int getCurrentStreamPosition() {
        return (int)getCurrentStreamPositionMS() / 1000;
    }

    @Override
    public boolean hasPendingSeek() {
        return ((pendingSeek != null) || seekRequested);
    }

    @Override
    public void setFullScreen(boolean value) {
        if (value){
            setFullScreenMode(3);
        }
        else{
            setFullScreenMode(1);
        }
    }

    @Override
    public void setFullScreenMode(int value) {
        Log.i(TAG, "Calling setFullScreen: " + value);
        ViewGroup.LayoutParams params;
        fullScreenMode = value;
        if (value == 1) {
            params = this.getLayoutParams();
            params.width = videoWidth;
            params.height = videoHeight;
            setLayoutParams(params);
        } else {
            params = this.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        // Notify the application that the layout parameters have changed
        postEvent(12);
    }

    @Override
    public int getFullScreenMode() {
        return fullScreenMode;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public int getStreamDuration() {
        return isLiveStream() ? 0 : playlistManager.getDuration();
    }

    @Override
    public long getBytesLoaded() {
        return playlistManager.getBytesLoaded();
    }

    @Override
    public long getDVRLength() {
        return playlistManager.getDvrLength();
    }

    @Override
    public int getPositionInDVR() {
        return updatePositionInDvr();
    }

    /**
     * Only while playing: finds the segment the decoder is showing in the DVR window. Its position
     * becomes the DVR position, and its date is now minus the distance to the live edge. Example:
     * DVR length 600 and segment at 540 give now − 60 s. An unknown segment counts as the live
     * edge at the current time. In every case the cached value is returned.
     */
    public final int updatePositionInDvr(){
        if (isPlaying()) {
            PlayingSegmentInfo segInfo = new PlayingSegmentInfo();
            if (nativePlayer != null && nativePlayer.isReady()) {
                nativePlayer.getCurrentPosition(segInfo);
            }
            int position;
            Date date;
            DvrSegment dvrSegment = playlistManager.findSegment(segInfo.segmentUrl, segInfo.sequenceNumber);
            if (dvrSegment != null) {
                position = dvrSegment.getPosition();
                date = new Date();
                date.setTime(date.getTime() - (playlistManager.getDvrLength() - position) * 1000);
            } else {
                position = playlistManager.getDvrLength();
                date = new Date();
            }
            if ((position != dvrPositionSeconds) || !DeviceUtils.isSameDate(date, dvrPositionDate)) {
                dvrPositionSeconds = position;
                dvrPositionDate = date;
                Logger.debug(TAG, "Position In DVR: " + dvrPositionSeconds + ", Date: " + dvrPositionDate);
                // Skip time events while a seek is pending
                if (!hasPendingSeek()) {
                    postEvent(0);
                }
            }
        }
        return dvrPositionSeconds;
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        updatePositionInDvr();
        return dvrPositionDate;
    }

    @Override
    public void seekToLive() {
        if (isLiveStream()) {
            seek((int)getDVRLength());
        }
    }

    @Override
    public List<QualityLevel> getQualityLevels() {
        Logger.error(TAG, "Not implemented in " + VideoPlayerViewHardwareAdvanced.class.getSimpleName() +
                " mode");
        return new ArrayList<QualityLevel>();
    }

    @Override
    public void setUnsupportedOption(long codeReference) {
        Logger.error(TAG, "option not available for this player mode");
    }

    @Override
    public void setNetSessionMode(int mode) {
        // This is unused
    }

    @Override
    public int getNetsessionMode() {
        return netsessionMode;
    }

    @Override
    public boolean isStopped() {
        return stopRequested;
    }

    @Override
    public void setQualityLevel(int index) {
        Logger.error(TAG, "Not implemented in " + VideoPlayerViewHardwareAdvanced.class.getSimpleName() +
                " mode");
    }

    @Override
    public void setStartingBitrateIndex(int bitOption) {
        // Leave unimplemented
    }

    @Override
    public void setAudioTrack(int index) {
    }

    @Override
    public void setManualSwitching(boolean value) {
        if (bitrateSelector != null) {
            bitrateSelector.setAutoSwitch(value);
        }
        manualSwitching = value;
    }

    @Override
    public void setMaxBitrate(int bitrateUpperBound) {
        if (bitrateSelector != null) {
            bitrateSelector.setMaxBitrate(bitrateUpperBound);
        }
        maxBitrate = bitrateUpperBound;
    }

    @Override
    public int getBandwidth() {
        int index = 0;
        if (availableBitrates != null) {
            if (bitrateSelector != null) {
                index = bitrateSelector.getCurrentIndex();
                if (index < 0) {
                    index = bitrateSelector.getStartBitrate();
                }
                if (index < availableBitrates.length) {
                    return availableBitrates[index].getBandwidth();
                }
            }
        }
        return 0;
    }

    @Override
    public long getCurrentBitrate() {
        if (nativePlayer != null && nativePlayer.isReady()) {
            return nativePlayer.getBitrateOfLastSegmentPushed();
        }
        return -1;
    }

    @Override
    public int getBitratesCount() {
        return (availableBitrates != null) ? availableBitrates.length : 0;
    }

    @Override
    public String getStreamsInfo() {
        String info = "";
        if (availableBitrates != null) {
            for (int i = 0; i < availableBitrates.length; i++) {
                info = info + "Bandwidth: " + availableBitrates[i].getBandwidth() + " Kbps; ";
            }
        }
        return info;
    }

    @Override
    public String getCurrentSegmentUrl() {
        PlayingSegmentInfo segInfo = new PlayingSegmentInfo();
        return nativePlayer.getCurrentPosition(segInfo) == 0 ? segInfo.segmentUrl : "";
    }

    @Override
    public long getCurrentPositionPeriodInMillis() {
        return 0;
    }

    @Override
    public int getRebuffers() {
        return 0;
    }

    @Override
    public double getRebufferingTime() {
        return 0;
    }

    @Override
    public int getBitratesSwitchesUp() {
        return 0;
    }

    @Override
    public int getBitratesSwitchesDown() {
        return 0;
    }

    @Override
    public void setVideoBufferSize(int bufferSize) {
        if(bufferSize > 0){
            if(bufferSize > 100){
                Log.d(TAG, "Buffer size might be too high, check value's validity");
            }
            PlaylistManager.bufferSize = bufferSize;
        }
        else{
            Log.e(TAG, "Buffer size cannot be zero or negative, automatically using default buffer size");
        }
    }

    @Override
    public float getFPS() {
        return fps;
    }

    @Override
    public int onStartBuffering() {
        Logger.debug(TAG, "onStartBuffering java called!");
        postEvent(5);
        return 0;
    }

    @Override
    public int onVideoPropertiesChange(int width, int height, int fps, int pixelAspectRatio) {
        Logger.debug(TAG, "onVideoPropertiesChange java called!");
        this.videoWidth = width;
        this.videoHeight = height;
        this.fps = fps;
        playbackHandler.post(setSizeRunnable);
        postEvent(13);
        return 0;
    }

    @Override
    public int onMediaCodecError() {
        if (!skipSurface) {
            boolean isLive = isLiveStream();
            // Read before stopPlayback, after which getCurrentStreamPositionMS no longer reports
            // IS_PLAYING.
            int position = isLive ? 0 : getCurrentStreamPosition();
            if (nativePlayer.isReady()) {
                Log.d(TAG, "onError MediaCodec: using NativeMediaPlayerHelper");
                try {
                    // This lock is needed to avoid releasing while stopPlayback()
                    synchronized (playbackLock) {
                        forceOmxDecoding();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onError: " + e.getMessage());
                    fallbackStop();
                    return 0;
                }
                // Zeroed so the new decoder's first timestamp is latched again.
                segmentTsOffset = 0;
                // Suppress state events while falling back
                mediaCodecFallback = true;
                stopPlayback();

                if(isLive){
                    onSegmentUpdate(currentSegment, -1);
                } else {
                    // Restart a little after the current position
                    onSegmentUpdate(currentSegment, position + 5);
                }

            } else {
                fallbackStop();
            }
        } else {
            Log.d(TAG, "onError MediaCodec: stopping playback");
            fallbackStop();
        }
        return 0;
    }

    /**
     * Acts only if no stop was requested, so it reports the error once per play. loading is
     * cleared first because stopPlayback only defers the stop while loading.
     */
    public final void fallbackStop() {
        if (!stopRequested) {
            errorLevel = 6;
            postEvent(4);
            loading = false;
            stopPlayback();
        }
    }

    @Override
    public int onEndBuffering() {
        Logger.debug(TAG, "onEndBuffering java called!");
        postEvent(6);
        return 0;
    }

    @Override
    public int onPlaybackFinished() {
        Logger.debug(TAG, "onPlaybackFinished java called!");
        playbackStarted = false;
        stopRequested = true;
        postEvent(2);
        return 0;
    }

    @Override
    public void onHttpStatus(int error, int httpStatus) {
        // Set http status code to inform applications, it is reset when a new play starts
        this.httpStatus = httpStatus;
        // Set the error level
        if( error == -1){
            errorLevel = 4;
        } else {
            errorLevel = httpErrorToLevel(httpStatus);
        }
        if (!stopRequested) {
            postEvent(4);
            loading = false;
            mediaCodecFallback = false;
        }
    }

    /**
     * Examples: 403 → 3; 404 or 500 → 2; 302 or 600 → 1.
     */
    public final int httpErrorToLevel(int httpStatus){
        int level = 1; // Error is recoverable, a retry can be done

        if(httpStatus == 403){
            level = 3; // Security error
        }
        else if((httpStatus >= 400) && (httpStatus < 600)){
            level = 2; // The error should not be recovered
        }

        return level;
    }

    @Override
    public void setAkamaiAlgorithmValue(int interval) {
        if (interval >= 0) {
            bitrateSwitchInterval = interval;
        }
    }

    @Override
    public int getBufferingPercentage() {
        return 0;
    }

    /** Last second sent */
    public int lastSeekSecond;

    /**
     * Called for each downloaded segment and runs entirely under bufferLock. It returns false for
     * rejected buffers, !bitrateSwitchNeeded when a switch or deferred seek is scheduled, and
     * otherwise the decoder's enqueue result.
     */
    @Override
    public boolean processBuffer(String url, byte[] buffer, int len, boolean newPlaylist, boolean forceStream, int streamType, int dateTimestampSec, boolean isSequenceChange) {
        try {
            bufferLock.lock();
            Log.d(TAG, "processBuffer start: " + url);
            // The decoder is null after detach or releaseResources; a stop saved during loading is
            // carried out here.
            if (nativePlayer == null) {
                Logger.debug(TAG, "Process Buffer returning. mNativeMediaPlayer is null");
                if (pendingStop) {
                    loading = false;
                    stopPlayback();
                    pendingStop = false;
                }
                return false;
            }
            // Buffers arriving after a stop or before the start bitrate is chosen are dropped.
            if((serverState != ServerState.IS_PLAYING) && (serverState != ServerState.IS_WAITING_FOR_START)){
                Logger.debug(TAG, "Process Buffer returning. State: " + serverState);
                return false;
            }
            // On a sequence change the MediaCodec decoder's queue is cleared and playback resumes
            // unless the user paused.
            if (isSequenceChange && nativePlayer instanceof MediaCodecPlayer){
                nativePlayer.clearBuffer();
                if (!paused) {
                    nativePlayer.setPlayingPauseState(true);
                }
            }
            boolean seekCompleted = false;
            int startingOffset = 0;
            // The first buffer after seekInternal completes the seek; its offset is reported with
            // event 11.
            if(pendingSeek != null){
                // Do not reset in seek as long as the user does not pause before
                if(!paused) {
                    nativePlayer.setPlayingPauseState(true);
                }
                seekCompleted = true;
                startingOffset = pendingSeek.offset;
                pendingSeek = null;
            }
            boolean async = false;
            // A processed switch means this buffer is the first of the new variant, so it is
            // enqueued asynchronously and the switch state goes back to NO_SWITCH.
            if(getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED) {
                setBitrateSwitchState(BitrateSwitchState.NO_SWITCH);
                async = true;
            }
            // A completed seek marks a discontinuity unless it coincides with a switch;
            // forceStream always marks one.
            boolean isDiscontinuity = seekCompleted && !async;
            // A discontinuity is forced on request
            if (forceStream) {
                isDiscontinuity = true;
            }
            // A forced format change also marks the discontinuity as asynchronous
            if (isDiscontinuity && forceFormatChange) {
                async = true;
            }

            boolean ret = true;
            // While a seek is requested but not yet completed, segments from the old position are
            // skipped and ret stays true.
            if (seekRequested && !isSequenceChange && !seekCompleted) {
                Logger.debug(TAG, "Enqueue buffer: ignoring segment while seek is requested");
            } else {
                ret = nativePlayer.enqueueBuffer(url, buffer, isDiscontinuity, async, len, newPlaylist, streamType, dateTimestampSec);
            }

            // Counter capped at 10
            if(bufferedSegmentCount < 10){
                bufferedSegmentCount++;
            }

            // Without seek protection the seek ends here. With it, a thread waits 3 s before
            // clearing seekRequested, so seek() rejects new requests during that window.
            if(seekCompleted){
                postEvent(6);
                if (!hardwareSeekProtection) {
                    postEvent(11, startingOffset, 0);
                    postBuffer(1, url, buffer);
                    seekRequested = false;
                } else {
                    Thread protectedSeek = new Thread(new Runnable() {
                        private int finalStartingOffset = 0;
                        private byte[] bufferBytes;
                        private String segUrl;

                        // init passes the buffer, URL and offset into the anonymous Runnable and
                        // returns it.
                        public Runnable init(byte[] bufferBytes, String url, int startingOffset) {
                            this.bufferBytes = bufferBytes;
                            this.segUrl = url;
                            this.finalStartingOffset = startingOffset;
                            return this;
                        }

                        @Override
                        public void run() {

                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            seekRequested = false;

                            postEvent(11, finalStartingOffset, 0);

                            postBuffer(1, segUrl, bufferBytes);
                        }
                    }.init(buffer, url, startingOffset));

                    protectedSeek.start();
                }

                // Restores the paused state that seek() lifted so the seek buffer could play.
                if (resumeAfterSeek) {
                    resumeAfterSeek = false;
                    pausePlayback();
                }
            }
            else{
                postBuffer(1, url, buffer);
            }
            // The first accepted buffer starts playback and clears loading. A saved play takes
            // priority over a pending stop, and either one returns early, skipping the handler
            // start and the bandwidth sample.
            if(ret && (serverState == ServerState.IS_WAITING_FOR_START)){
                Logger.debug(TAG, "Starting playback");
                nativePlayer.setPlayingPauseState(true);
                serverState = ServerState.IS_PLAYING;
                playbackStarted = true;
                if (!mediaCodecFallback) {
                    postEvent(3);
                }
                mediaCodecFallback = false;
                loading = false;
                // Is there any pending play to do?
                if (delayedUrl != null) {
                    // loading is false by now, so playUrl proceeds instead of saving the request
                    // again.
                    playUrl(delayedUrl, delayedUseLocalSource, delayedIndex);
                    return true;
                }
                if (pendingStop) {
                    pendingStop = false;
                    stopPlayback();
                    return true;
                }
                // Start position update
                Message msg = playbackHandler.obtainMessage(1);
                // Start time position update
                playbackHandler.sendMessage(msg);
            }
            // bitrateSelector is set in loadMasterPlaylist before the state reaches
            // IS_WAITING_FOR_START, which this method requires, so it is non-null here.
            int currentBandwidth = playlistManager.getCurrentBandwidth() * 1000;
            Log.d(TAG, "processBuffer: Current bandwidth: " + currentBandwidth);
            bandwidthEstimator.addSample(currentBandwidth);
            selectedBitrate = bandwidthEstimator.getEstimate();
            // The estimate is stored in selectedBitrate and reported with the best fitting variant
            // index.
            final int bestBitrate = calculateBestBitrate(selectedBitrate);
            postEvent(10, selectedBitrate, bestBitrate);
            final boolean bitrateSwitchNeeded = bitrateSelector.isBitrateSwitchNeeded(url, currentBandwidth);
            Logger.debug(TAG, "Bitrate switch needed: " + bitrateSwitchNeeded);
            if(bitrateSwitchNeeded || (pendingSeekPosition != Integer.MIN_VALUE)) {
                // Run the switch or the pending seek asynchronously to give time to process the upcoming buffer
                final Timer asyncTimer = new Timer();
                TimerTask asyncSwitch = new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            bufferLock.lock();
                            while(segmentTsOffset == 0 && !stopRequested){
                                try {
                                    Thread.currentThread().sleep(20);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if(bitrateSwitchNeeded) {
                                setBitrateSwitchState(BitrateSwitchState.SWITCH_PROCESSED);
                                if(pendingSeekPosition != Integer.MIN_VALUE){
                                    Logger.debug(TAG, "Doing bitrate switch with position (" + pendingSeekPosition + "): " + url);
                                    bitrateSelector.switchBitrate(url, pendingSeekPosition);
                                } else {
                                    Logger.debug(TAG, "Doing bitrate switch: " + url);
                                    bitrateSelector.switchBitrate(url, -1);
                                }
                            } else {
                                if(pendingSeekPosition != Integer.MIN_VALUE){
                                    Logger.debug(TAG, "Doing async seek");
                                    seekInternal(pendingSeekPosition);
                                }
                            }
                        } finally {
                            bufferLock.unlock();
                            asyncTimer.cancel();
                        }
                    }
                };

                asyncTimer.schedule(asyncSwitch, 200);

                // Recording the bitrate lets the handler post event 8 once the pushed bitrate
                // changes; the SWITCH_REQUESTED state posts event 7.
                lastBitrate = getCurrentBitrate();
                setBitrateSwitchState(BitrateSwitchState.SWITCH_REQUESTED);
                Logger.debug(TAG, "Process Buffer returning. Bitrate: " + bitrateSwitchNeeded);
                return !bitrateSwitchNeeded;
            } else {
                return ret;
            }
        } finally {
            bufferLock.unlock();
        }
    }

    private BitrateSwitchState getBitrateSwitchState(){
        return bitrateSwitchState;
    }

    /**
     * Only a move to SWITCH_REQUESTED posts an event.
     */
    private void setBitrateSwitchState(BitrateSwitchState state){
        bitrateSwitchState = state;
        if(bitrateSwitchState == BitrateSwitchState.SWITCH_REQUESTED){
            postEvent(7);
        }
    }

    @Override
    public int onAudioPropertiesChange(int sampleRate, int numChannels, int bitsPerSample) {
        Logger.debug(TAG, "onAudioPropertiesChange java called!");
        return 0;
    }

    @Override
    public boolean hasAudioTracks() {
        return false;
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        return 0;
    }

    /**
     * Returns the highest index whose bandwidth times 1.1 is below the download bitrate, stopping
     * at the first variant that does not fit, so it expects ascending order. Example: 500, 1000,
     * 2000 with 1200 → 550 fits, 1100 fits, 2200 stops, result 1. If nothing fits, it returns 0.
     */
    public final int calculateBestBitrate(int downloadBitrate)
    {
        int selectedAvailableBitrate = 0;

        if(availableBitrates == null)
        {
            Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");
        }
        for(int i = 0; i < availableBitrates.length; i++)
        {
            if(availableBitrates[i].getBandwidth() * 1.1 < downloadBitrate)
            {
                selectedAvailableBitrate = i;
            }
            else
            {
                break;
            }
        }

        return selectedAvailableBitrate;
    }

    @Override
    public void setBitrateToPlay(int bitrate) {
        for (BitrateInfo bitrateInfo : availableBitrates) {
            Log.d(TAG, "Bitrate:" + bitrateInfo);
        }
        bitrateSelector.setManualBitrate(bitrate);
    }

    @Override
    public void setHLSStartingAlgorithm (int algorithm) {
        hlsStartingAlgorithm = algorithm;
    }

    @Override
    public int getBuffersInQueue() {
        return nativePlayer != null ? nativePlayer.getBufferInQueue() : 0;
    }

    @Override
    public void onDetachedFromWindow(){
        Logger.debug(TAG, "View Detached");
        viewDetached = true;
        stopPlayback();
        if ((nativePlayer != null) &&
            nativePlayer.isReady()) {
            // Lock shared with play and stop
            synchronized (playbackLock) {
                nativePlayer.shutdownNativeMediaEngine();
                nativePlayer.close();
                nativePlayer = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int emWidth, int emHeight) {
        Log.i(TAG, "VideoPlayerHardwareAdv - onMeasure. Width: " + emWidth + " Height: " + emHeight + " FullScreen: " + fullScreenMode);
        int width = getDefaultSize(videoWidth, emWidth);
        int height = getDefaultSize(videoHeight, emHeight);
        Log.i(TAG, "VideoPlayerHardwareAdv - onMeasure 2. Width: " + width + " Height: " + height + " mVideoWidth: " + videoWidth + " mVideoHeight: " + videoHeight);
        if (fullScreenMode == 2) {
            if (videoWidth > 0 && videoHeight > 0) {
                if ( videoWidth * height  > width * videoHeight ) {
                    height = width * videoHeight / videoWidth;
                } else if ( videoWidth * height  < width * videoHeight ) {
                    width = height * videoWidth / videoHeight;
                }
            }
        }
        else if (fullScreenMode == 1){
            width = videoWidth;
            height = videoHeight;
        }
        setMeasuredDimension(width, height);
        surfaceHolder.setFixedSize(width, height);
        Log.i(TAG, "onMeasure - Setting size: " + width + "x" + height);
    }

    @Override
    public AudioTracks getAvailableAudioTracks() {
        return null;
    }

    /**
     * Sets whether to force a format change on discontinuities
     * @param enabled Whether to force the format change
     */
    @Override
    public void setForceFormatChange(boolean enabled) {
        // Read by processBuffer on each buffer, so it takes effect at the next discontinuity.
        forceFormatChange = enabled;
    }

    /**
     * Sets whether the NativePlayer should be used even when HW decoding is supported. This is
     * useful so the decoding is made by the CPU rather than the GPU
     * @param enabled Whether to force the usage of th OMX player
     */
    @Override
    public void setForceOMXdecoding(boolean enabled) {
        // Read by the next playInternalUrl; the current decoder is not replaced here.
        forceOmx = enabled;
    }

    /**
     * Sets the flag to prevent HW player from failing when seeking
     * @param enabled Whether HW protection should be used
     */
    @Override
    public void setHardwareSeekingProtection(boolean enabled) {
        // Read when a seek completes in processBuffer.
        hardwareSeekProtection = enabled;
    }

    /**
     * This method is used internally to save a play called when this player is loading
     * @param url The url to play
     * @param skipSurface Whether to use the surface to display video or not
     * @param index The index where to start playing from
     */
    public final void saveDelayedPlay(String url, boolean skipSurface, int index){
        // Only the latest request is kept, and clearing pendingStop means a play requested after a
        // stop wins.
        delayedUrl = url;
        delayedUseLocalSource = skipSurface;
        delayedIndex = index;
        pendingStop = false;
    }

    /**
     * This method is used internally to cancel a saved delayed play
     */
    public final void cancelDelayedPlay() {
        // A stop during loading drops any queued play and leaves pendingStop for processBuffer.
        delayedUrl = null;
        pendingStop = true;
    }

    /**
     * Wraps up the initialization of the player playback
     * @param url The URL of the stream to be loaded
     * @param skipSurface A flag used to execute the mirror in background
     * @param startPosition The position in the timeline of the stream to start playing from
     */
    public void playInternalUrl(String url, boolean skipSurface, int startPosition){
        // Under playbackLock. While loading, the request is only saved. Otherwise any saved
        // request is cleared, a player still in use is stopped, per-play state is reset, OMX is
        // forced if configured, and a plugin may hold the start until resumePlayback.
        synchronized (playbackLock) {
            Logger.debug(TAG, "Android SDK 9.5.0. URL: " + url);

            if (loading) {
                Log.d(TAG, "Media is loading: delaying playback");
                saveDelayedPlay(url, skipSurface, startPosition);
                return;
            }
            delayedUrl = null;
            pendingStop = false;
            if(serverState != ServerState.IS_INITIALIZED &&
                    serverState != ServerState.IS_STOPPED){
                Logger.debug(TAG, "playInternalUrl: Invalid service state: " + serverState);
                stopPlayer(true);
            }
            // Mark as loading
            loading = true;
            // Reset as play starting
            stopRequested = false;
            // Cleanup elements that can remain from previous session
            paused = false;
            this.skipSurface = skipSurface;
            httpStatus = 0;
            errorLevel = 0;
            initialTimePosition = -1;
            initialTimeDate = null;
            playbackStarted = false;
            bufferedSegmentCount = 0;
            videoWidth = 0;
            videoHeight = 0;
            fps = 0;
            lastSeekSecond = -1;
            this.selectedBitrate = 0;
            resumeAfterSeek = false;
            this.pendingSeekPosition = Integer.MIN_VALUE;
            this.startPosition = startPosition;
            this.streamOffset = -1;
            this.segmentTsOffset = 0;
            // Force OMX if required by app
            if (forceOmx && !skipSurface && !(nativePlayer instanceof NativeMediaPlayerHelper)){
                forceOmxDecoding();
            }
            // Notify plugins; when postEvent returns false, playback waits for a resume
            pausedByPlugin = !postEvent(14);
            if(!pausedByPlugin) {
                initPlayback();
            }
        }
    }

}
