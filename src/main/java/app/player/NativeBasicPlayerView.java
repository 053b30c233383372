/*
 * Plays one media URL through Android's MediaPlayer on this view's surface and reports progress to
 * listeners through numbered notifyPlayerEvent calls. A load runs playMedia, then openUrl (resets
 * the per-stream counters and may defer the load until play), then startPlayback (creates or
 * resets the player and waits for a nonzero surface unless playOnStart was set), then playTask
 * (sets the data source and prepares asynchronously), and finally onPrepared, which starts
 * playback. MediaPlayer callbacks and seek calls set the shared flags seeking, rebuffering,
 * completed and mediaInfoRendered. A handler loop polling every 500 ms reads those flags to detect
 * when the position moves again, which ends a rebuffer and adds its time. Most bitrate, quality
 * and audio-track methods return fixed values or only log.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.source.TrackGroupArray;

import mediasession.MediaPlayerHelper;
import mediasession.PlaybackCallbacks;
import player.util.AmpLog;
import player.util.AmpUtils;
import license.LocalLicenseValidator;
import model.AdBreakInfo;
import media.QualityLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Video player view backed by Android's MediaPlayer.
 */
public class NativeBasicPlayerView extends VideoPlayerView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, PlaybackCallbacks {

    /**
     * Internal variables for interaction with Android Components and Callbacks.
     */
    public static final String TAG = "l";
    /**
     * Created by initMediaPlayer and set to null by stopPlayback, which makes the polling loop
     * stop on its next tick; startPlayback creates a new one when it finds null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Last size reported by surfaceChanged; while either dimension is zero, startPlayback parks
     * the load in pendingSurfaceLoad instead of posting playTask.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    /**
     * Filled once in initComponents from the default display and only logged here.
     */
    public int displayWidth = 0;
    public int displayHeight = 0;
    public SurfaceHolder surfaceHolder;
    /**
     * Handed between startPlayback and surfaceChanged under synchronized(this), so a load deferred
     * for the surface is posted exactly once when a size arrives.
     */
    public boolean pendingSurfaceLoad = false;
    public boolean hasVideoSize = false;
    public boolean muted = false;
    /**
     * Treated as "no levels" when null: the count reads 0, the current bitrate reads -1 and the
     * streams info string is empty.
     */
    public QualityLevel[] bitrateLevels;
    public int currentBitrateIndex = 0;
    public int bufferingPercentage = 0;
    /**
     * Number of MEDIA_INFO_BUFFERING_START events since the last openUrl.
     */
    public int rebuffers2 = 0;
    /**
     * Set when the view is detached, so a playTask still queued on the handler returns before
     * touching the player.
     */
    public boolean released2 = false;
    /**
     * Duration in whole seconds, set by onPlaybackStarted; a value of zero or less makes
     * getCurrentStreamPosition report 0 and, once media info is rendered, makes isLive true.
     */
    public int streamDuration = 0;
    public int dvrLength = 0;
    public boolean rebuffering = false;
    /**
     * Sum of whole seconds spent between a seek or buffering start and the next observed position
     * change.
     */
    public double rebufferingTime = 0;
    /**
     * Internal variables used to control the player's state
     */
    public boolean seeking = false;
    /**
     * Reset to false by openUrl; while true, pauseForAudioLoss leaves the player running.
     */
    public boolean audioOnly = false;
    public int positionInDvr = 0;
    public Date currentStreamPositionDate = null;
    public long bytesLoaded = 0;
    public boolean completed = false;
    /**
     * Resume point in seconds from playMedia; the default -1, and also 0, skip the seek in
     * startVideoPlayback.
     */
    public int startPositionSeconds = -1;
    public boolean preparing = false;
    /**
     * Copy of openUrl's playOnStart; when true the load does not wait for a surface and the player
     * gets a null display.
     */
    public boolean startWhenReady = false;
    /**
     * Set to -1 by openUrl, so the first poll after a load always sees a change and emits event 0.
     */
    public int lastStreamPosition;
    public int unusedPosition = 0;
    /**
     * Set the first time onPlaybackStarted runs after openUrl; it gates onCompletion and isLive,
     * and it picks between event 6 and onPlaybackStarted when a rebuffer ends.
     */
    public boolean mediaInfoRendered = false;
    /**
     * Position in seconds captured at the first poll after a seek or rebuffer starts; -1 means no
     * baseline has been taken yet.
     */
    public int pendingSeekPosition;
    /**
     * Start of the current seek or rebuffer, set by setBufferLength and by
     * MEDIA_INFO_BUFFERING_START.
     */
    public Date lastSeekTime;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * poll, playTask and the state they touch run on that thread.
     */
    public Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Returning without reposting ends the loop, so after stopPlayback nulls the
                    // player the polling stops.
                    if (mediaPlayer == null) {
                        break;
                    }
                    // This block runs only while the player reports that it is playing.
                    if (!isPaused()) {
                        //paying attention to position change
                        if (lastStreamPosition != getCurrentStreamPosition()) {
                            // Positions are whole seconds, so with 500 ms polling event 0 fires at
                            // most about once per second of playback.
                            lastStreamPosition = getCurrentStreamPosition();
                            notifyPlayerEvent(0);
                            AmpLog.logDebug(TAG, "Duration: " + mediaPlayer.getDuration());
                        }
                        //checking whether we are out of rebuffering
                        if (seeking || rebuffering) {
                            // Two-step check. For a seek to 30 s the first poll stores 30, and a
                            // later poll that reads 31 ends the rebuffer. When streamDuration is
                            // zero or less, positions always read 0, so this comparison never sees
                            // a change.
                            if (pendingSeekPosition == -1) {
                                pendingSeekPosition = getCurrentStreamPosition();
                            } else if (pendingSeekPosition != getCurrentStreamPosition()) {
                                if (lastSeekTime != null) {
                                    Date now = new Date();
                                    // The division is on longs, so each interval is cut to whole
                                    // seconds before it is added. A gap of 2,700 ms adds 2.
                                    // lastSeekTime is never cleared, so the interval is always
                                    // measured from the most recent setBufferLength call or
                                    // rebuffering start.
                                    rebufferingTime += ((now.getTime() - lastSeekTime.getTime()) / 1000);
                                }
                                rebuffering = false;
                                // After media info has been rendered, event 6 is sent. On the
                                // first exit, onPlaybackStarted runs instead and emits event 3
                                // once.
                                if (mediaInfoRendered) {
                                    notifyPlayerEvent(6);
                                } else {
                                    onPlaybackStarted();
                                }
                                seeking = false;
                                // Clearing the baseline lets the next seek or rebuffer take a
                                // fresh one.
                                pendingSeekPosition = -1;
                            }
                            // This sits outside the change check, so it logs on every poll while
                            // seeking or rebuffering.
                            AmpLog.logDebug(TAG, "Out of rebuffering. Is this ok?");
                        }
                    }
                    //rechecking every 500 miliseconds
                    Message newMsg = obtainMessage(1);
                    // Reposting at the end of each tick keeps the loop running while the player
                    // exists, whether or not it is paused.
                    sendMessageDelayed(newMsg, 500);
                    break;
            }
        }
    };
    /**
     * Posted by startPlayback after 50 ms or by surfaceChanged after 200 ms, and runs on the
     * handler's thread.
     */
    public Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (released2) {
                return;
            }

            if (mediaPlayer == null) {
                AmpLog.logError(TAG, "mPlayTask.run() found a NULL mMediaPlayer.");
                return;
            }

            try {
                // Left empty when there is no mediaResource. The URL comes from mediaResource, not
                // from openUrl's argument, so the httplive rewrite in openUrl applies here.
                String url = "";
                if(mediaResource != null) {
                    url = mediaResource.getUrl();
                }
                mediaPlayer.setDataSource(url);

                // The surface is attached only when this load waited for it; a playOnStart load
                // runs with a null display.
                if (!startWhenReady) {
                    // Tell the mediaPlayer which surface to use for
                    // graphics
                    mediaPlayer.setDisplay(surfaceHolder);
                } else {
                    mediaPlayer.setDisplay(null);
                }

                mediaPlayer.setScreenOnWhilePlaying(true);

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Returns at once; onPrepared fires later and starts playback.
                mediaPlayer.prepareAsync();
                preparing = true;

                // Starts the 500 ms polling loop for this load.
                Message msg = playbackHandler.obtainMessage(1);
                playbackHandler.sendMessage(msg);

            } catch (IllegalArgumentException e) {
                // Each of the three setup failures is reported the same way as a MediaPlayer
                // error, as event 4.
                e.printStackTrace();
                notifyPlayerEvent(4);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                notifyPlayerEvent(4);
            } catch (IOException e) {
                e.printStackTrace();
                notifyPlayerEvent(4);
            }
        }
    };

    /**
     * Constructor
     *
     * @param context          Application's context
     * @param licenseValidator License validator passed to the base view
     */
    public NativeBasicPlayerView(Context context, LocalLicenseValidator licenseValidator) {
        super(context, licenseValidator);
    }

    /**
     * The duration in ms is cut to whole seconds, and setBufferLength multiplies by 1000 again, so
     * a 95,800 ms stream seeks to 95,000 ms.
     */
    @Override
    public void seekToEnd() {
        if (mediaPlayer != null) {
            setBufferLength(mediaPlayer.getDuration() / 1000);
        }
    }

    @Override
    public void stopPlayback() {
        AmpLog.logDebug(TAG, "stop");

        if (mediaPlayer != null) {
            // Failures from stop and release are swallowed. The finally block still nulls the
            // player and sends event 2, so listeners always hear the stop.
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            } finally {
                mediaPlayer = null;
                notifyPlayerEvent(2);
            }
        }

        // debugingActive comes from the base view.
        if (debugingActive) {
            sendErrorReport();
        }
    }

    @Override
    public void selectAudioTrack(int num) {
        //Not implemented with this module
    }

    @Override
    public void initComponents(Context context) {
        super.initComponents(context);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // This type is ignored on newer Android versions, where the system sets it itself.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                // Raw display size, used only in the log line below.
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();


                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
            }

            AmpLog.logDebug(TAG, "Display dimensions " + displayWidth + "x" + displayHeight);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Creating the player here means the first startPlayback takes the reset branch.
        initMediaPlayer();
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public boolean isDvrEnabled() {
        return false;
    }

    @Override
    public void updateMediaSession() {
        // Passes the current player, which is null after stopPlayback.
        MediaPlayerHelper.updateMediaSession(mediaPlayer);
    }

    @Override
    public void releaseMediaSession() {
        MediaPlayerHelper.releaseMediaSession(mediaPlayer);
    }

    @Override
    public boolean isBuffering() {
        if (mediaPlayer == null) {
            return false;
        }
        // True after completion, or when the position in ms equals the duration; false when there
        // is no player.
        return (completed || (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()));
    }

    /**
     * To be called internally to set the Display Surface size
     */
    public final void applyFixedSize() {
        // Skipped when either video dimension is still zero.
        if ((videoWidth != 0) && (videoHeight != 0)) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * To be called internally on initialisation to generate the Android Media Player class and attach
     * the callbacks that we are going to use
     */
    public final void initMediaPlayer() {
        // Registers this view for every MediaPlayer callback it implements and as the
        // MediaPlayerHelper playback callback; startPlayback calls this again after a stop.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        setKeepScreenOn(true);
        MediaPlayerHelper.setCallbacks(this);
    }

    @Override
    public boolean isLive() {
        // A duration under 1000 ms also counts, since 999 / 1000 gives 0 in onPlaybackStarted.
        return mediaInfoRendered && streamDuration <= 0;
    }

    /**
     * To be called internally to open the Url using available functions and reset all internals
     *
     * @param url         Url to the start playing
     * @param playOnStart If set, playback starts without waiting for a display surface
     */
    public final void openUrl(String url, boolean playOnStart) {
        // A refused load leaves all state from the previous stream untouched.
        if (!isPlaybackAllowed()) {
            return;
        }

        Log.d(TAG, "Android SDK 9.9.6. Url: " + url);
        Log.d(TAG, "Using Native Basic Decoding Module");
        if (!AmpUtils.isAvailable()) {
            //HLS sources are switched to the httplive scheme
            if (url.contains(".m3u8")) {
                mediaResource.setUrl(mediaResource.getUrl().replace("http://", "httplive://"));
            }
        }
        // Per-stream counters and flags restart here, so statistics cover only the current URL;
        // streamDuration and startPositionSeconds are not reset.
        hasVideoSize = false;
        bufferingPercentage = 0;
        rebuffering = false;
        rebuffers2 = 0;
        rebufferingTime = 0;
        preparing = false;
        seeking = false;
        audioOnly = false;
        bytesLoaded = 0;
        completed = false;
        lastMeasuredBandwidth = 0;
        lastStreamPosition = -1;
        mediaInfoRendered = false;
        lastHttpErrorCode = 0;
        pendingSeekPosition = -1;
        //we use this flag to know if we are waiting for the surface
        startWhenReady = playOnStart;
        // If the event-14 notification returns false, the load is held with progressBarShown set
        // until play() starts it.
        progressBarShown = !notifyPlayerEvent(14);
        if (!progressBarShown) {
            startPlayback();
        }
        // Set after startPlayback, which only posts work, so it is cleared before playTask runs.
        prepared = false;
    }

    public final void startPlayback()
    {
        // reset() returns an existing player to its idle state, so setDataSource can be called
        // again for the new URL.
        notifyPlayerEvent(9);
        resolveServerAddress();
        if (mediaPlayer == null) {
            initMediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        //wait for the surface unless startWhenReady is set
        synchronized (this) {
            // Shares the view's lock with surfaceChanged. A 0x0 surface without startWhenReady
            // parks the load; a 1080x608 surface posts playTask after 50 ms.
            if (!startWhenReady && ((surfaceWidth == 0) || (surfaceHeight == 0))) {
                pendingSurfaceLoad = true;
            } else {
                pendingSurfaceLoad = false;
                playbackHandler.postDelayed(playTask, 50);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // isPaused reports false without a player, so the null check here keeps a missing player
        // from counting as playing.
        return mediaPlayer != null && !isPaused();
    }

    /**
     * Reached from the poll loop, BUFFERING_END and VIDEO_RENDERING_START. The duration is
     * refreshed on each call, while event 3 fires only once per load.
     */
    public void onPlaybackStarted() {
        streamDuration = mediaPlayer.getDuration() / 1000;
        if (!mediaInfoRendered) {
            notifyPlayerEvent(3);
            mediaInfoRendered = true;
        }
    }

    @Override
    public TrackGroupArray getAvailableAudioTracks() {
        //this module will always report null because it doesn't support multiaudio
        return null;
    }

    @Override
    public int getBitratesCount() {
        return bitrateLevels != null ? bitrateLevels.length : 0;
    }

    @Override
    public int getBitratesSwitchesDown() {
        //this module will always report 0 because it doesn't support bitrate switching
        return 0;
    }

    @Override
    public int getBitratesSwitchesUp() {
        //this module will always report 0 because it doesn't support bitrate switching
        return 0;
    }

    @Override
    public int getBufferingPercentage() {
        return bufferingPercentage;
    }

    @Override
    public long getBytesLoaded() {
        return bytesLoaded;
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        //this module will always report 0 because it doesn't support multiaudio
        return 0;
    }

    @Override
    public long getCurrentBitrate() {
        // Returns -1 when there are no levels or the index is past the end.
        return bitrateLevels != null && currentBitrateIndex < bitrateLevels.length ? bitrateLevels[currentBitrateIndex].getBitrate() : -1;
    }

    @Override
    public long getCurrentPositionPeriodInMillis() {
        //this module will always report 0 because it doesn't support date/timing info
        return 0;
    }

    @Override
    public int getCurrentStreamPosition() {
        // Whole seconds, so 12,750 ms reads as 12. It returns -1 without a player, and 0 while
        // streamDuration is zero or less, which includes the time before the first
        // onPlaybackStarted.
        int value = -1;
        if (mediaPlayer != null) {
            value = mediaPlayer.getCurrentPosition() / 1000;
            if (getStreamDuration() <= 0) {
                value = 0;
            }
        }
        return value;
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        return currentStreamPositionDate;
    }

    @Override
    public long getCurrentStreamPositionMS() {
        // Raw milliseconds with no zeroing for zero-duration streams, unlike
        // getCurrentStreamPosition.
        long value = -1;
        if (mediaPlayer != null) {
            value = mediaPlayer.getCurrentPosition();
        }
        return value;
    }

    @Override
    public long getDVRLength() {
        return dvrLength;
    }

    @Override
    public int getFullScreenMode() {
        return fullScreenMode;
    }

    @Override
    public int getPositionInDVR() {
        return positionInDvr;
    }

    @Override
    public List<QualityLevel> getQualityLevels() {
        //this module will always report an empty list because it doesn't support quality levels
        AmpLog.logError(TAG, "Not implemented in " + NativeBasicPlayerView.class.getSimpleName() + " mode");
        return new ArrayList<QualityLevel>();
    }

    @Override
    public double getRebufferingTime() {
        return rebufferingTime;
    }

    @Override
    public int getRebuffers() {
        return rebuffers2;
    }

    @Override
    public int getStreamDuration() {
        return streamDuration;
    }

    @Override
    public String getStreamsInfo() {
        // Joins the string form of each level; empty when there are no levels.
        String streams = "";
        if (bitrateLevels != null) {
            for (int x = 0; x < bitrateLevels.length; x++) {
                streams += "Bandwidth: " + bitrateLevels[x] + " Kbps; ";
            }
        }
        return streams;
    }

    @Override
    public boolean isPaused() {
        // No player reads as not paused.
        if (mediaPlayer != null) {
            return !mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Called only from onPrepared. The seek comes after start and turns the resume point in
     * seconds into ms, for example 45 to 45,000.
     */
    public final void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        mediaPlayer.start();
        if (startPositionSeconds > 0) {
            mediaPlayer.seekTo(startPositionSeconds * 1000);
        }

    }

    @Override
    public boolean isEnded() {
        // Reports the seeking flag.
        return seeking;
    }

    @Override
    public void pauseForAudioLoss() {
        AmpLog.logDebug(TAG, "Calling pause");
        // This pauses only a playing player that is neither seeking nor audio-only.
        if (mediaPlayer != null && !isPaused() && !seeking && !audioOnly) {
            // Sends event 16 only when it actually pauses.
            mediaPlayer.pause();
            notifyPlayerEvent(16);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        AmpLog.logDebug(TAG, "MediaPlayerEvent - OnBuffering: " + percent);
        bufferingPercentage = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completions before media info has been rendered are ignored; this includes the one
        // MediaPlayer raises after an unhandled error.
        if (!mediaInfoRendered) {
            return;
        }
        // The completed flag keeps event 2 to one per load; openUrl and setBufferLength clear it.
        if (!completed) {
            completed = true;
            AmpLog.logDebug(TAG, "OnCompletion");
            notifyPlayerEvent(2);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        AmpLog.logDebug(TAG, "View Detached");

        // Set before stopping, so a playTask already queued does nothing afterwards.
        released2 = true;
        stopPlayback();

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String message;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                message = "Media not valid for progressive playback";
                notifyPlayerEvent(4);
                break;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                message = "Server died";
                notifyPlayerEvent(4);
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                message = "Unknown media error";
                notifyPlayerEvent(4);
                break;
            }
            default:
                message = "Unknown";
                break;
        }

        AmpLog.logError(TAG, "Error while playing. Error code: " + message);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only MEDIA_INFO_UNKNOWN returns true; every other code returns false after logging.
        if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
            return true;
        }
        boolean returnCode = true;
        String message;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                message = "Bad interleaving";
                returnCode = false;
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                message = "End Buffering";
                // This runs onPlaybackStarted but leaves rebuffering set; the poll loop clears it
                // once the position moves.
                onPlaybackStarted();
                returnCode = false;
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                AmpLog.logDebug(TAG, "Rebuffering start event received");
                // Starts a rebuffer: it is counted, flagged and timestamped so the poll loop can
                // measure how long it lasts.
                rebuffers2++;
                rebuffering = true;
                lastSeekTime = new Date();

                message = "Start Buffering";
                returnCode = false;
                break;
            }
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                message = "Metadata update";
                returnCode = false;
                break;
            }
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                message = "Media not seekable";
                returnCode = false;
                break;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                // Event 6 is sent before onPlaybackStarted, so on the first render listeners get 6
                // and then 3.
                notifyPlayerEvent(6);
                onPlaybackStarted();
                message = "Media Info rendering start";
                returnCode = false;
                break;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                message = "Video track lagging";
                returnCode = false;
                break;
            }
            default:
                message = "Unknown";
                returnCode = false;
                break;
        }

        AmpLog.logDebug(TAG, "MediaPlayerEvent: " + message + " Code: " + what);

        return returnCode;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Starts from the video size limited by the parent's spec; any mode other than 1 or 2,
        // such as 3, keeps these values.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);

        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        int width2 = width;
        int height2 = height;

        // mode 2 keeps the aspect ratio, mode 1 uses the original video size
        if ((fullScreenMode == 2)) {


            // The guard avoids dividing by zero before the size is known.
            if ((videoWidth > 0) && (videoHeight > 0)) {
                if ((videoWidth * height2) > (width2 * videoHeight)) {
                    // Letterboxing: a 1920x1080 video in a 1080x1920 space gives 1920*1920 >
                    // 1080*1080, so the height becomes 1080*1080/1920 = 607 and the width stays
                    // 1080.
                    height = width2 * videoHeight / videoWidth;
                } else if ((videoWidth * height2) < (width2 * videoHeight)) {
                    width = height2 * videoWidth / videoHeight;
                }
            }

        } else if (fullScreenMode == 1) {
            // Mode 1 ignores the parent's spec and uses the video's pixel size.
            width = videoWidth;
            height = videoHeight;
        }

        Log.i(TAG, "Setting size: " + width + "x" + height);

        setMeasuredDimension(width, height);
        // Sets the buffer to the measured size, replacing the video size that onPrepared or
        // applyFixedSize set.
        surfaceHolder.setFixedSize(width, height);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AmpLog.logDebug(TAG, "onPrepared called");
        // Reads the size from the field rather than from the mp argument.
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        if (videoWidth != 0 && videoHeight != 0) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }

        AmpLog.logDebug(TAG, "Starting video from onPrepared - " + hasVideoSize);
        AmpLog.logDebug(TAG, "Duration: " + mediaPlayer.getDuration());
        // Playback starts as soon as preparation finishes, whether or not the load used
        // playOnStart.
        startVideoPlayback();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        AmpLog.logDebug(TAG, "MediaPlayerEvent. Seeking completed");
        // Only seeking is cleared; rebuffering stays set until the poll loop sees the position
        // move.
        seeking = false;
        notifyPlayerEvent(6);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // Touches are not consumed here.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        AmpLog.logDebug(TAG, "onVideoSizeChanged called: " + "width(" + width
                + "), height(" + height + ")");
        // A zero dimension is ignored, keeping the previous video size.
        if ((width == 0) || (height == 0)) {
            AmpLog.logError(TAG, "invalid video width(" + width + ") or height("
                    + height + ")");
            return;
        }
        Log.i(TAG, "Video Widht: " + width + " Video Height: " + height);
        hasVideoSize = true;
        videoWidth = width;
        videoHeight = height;
        applyFixedSize();
        // Reapplies the current mode so mode 1's layout follows the new video size; this also
        // sends event 12.
        setFullScreenMode(fullScreenMode);
    }

    @Override
    public void playMedia(AdBreakInfo source, int resumePos) {
        super.playMedia(source, resumePos);
        // resumePos is taken as seconds.
        startPositionSeconds = resumePos;
        // The argument false makes the load wait for a surface.
        openUrl(source.getUrl(), false);
    }

    @Override
    public void setBitrateToPlay(int bitrateLevel) {
        //this module will never do anything because it doesn't support bitrate switching
    }

    @Override
    public void setFullScreen(boolean enabled) {
        // true picks mode 3 (fill the parent), false picks mode 1 (the video's pixel size).
        this.setFullScreenMode(enabled ? 3 : 1);
    }

    @Override
    public void setFullScreenMode(int mode) {
        Log.i(TAG, "Calling setFullScreen: " + mode);

        fullScreenMode = mode;

        ViewGroup.LayoutParams lp;

        // mode 1 uses the original video size, every other mode fills the parent
        if (mode != 1) {
            lp = getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp = getLayoutParams();
            lp.width = videoWidth;
            lp.height = videoHeight;
        }

        setLayoutParams(lp);
        notifyPlayerEvent(12);
    }

    @Override
    public void setManualSwitching(boolean enabled) {
        //this module will never do anything because it doesn't support bitrate switching
        AmpLog.logError(TAG, "setManualSwitching not available in hardware decoding mode");
    }

    @Override
    public void setMaxBitrate(int maxBPS) {
        //this module will never do anything because it doesn't support bitrate switching
    }

    @Override
    public void setNetSessionMode(int sessionMode) {
        //this module will never do anything because it doesn't support network sessions
    }

    @Override
    public void setQualityLevel(int qualityIndex) {
        //this module will never do anything because it doesn't support quality levels
        AmpLog.logError(TAG, "Not implemented in " + NativeBasicPlayerView.class.getSimpleName() + " mode");
    }

    @Override
    public void setStartingBitrateIndex(int bitratePos) {
        //this module will never do anything because it doesn't support bitrate switching
    }

    @Override
    public void setVideoBufferSize(int sizeSeconds) {
        //this module will never do anything because it doesn't support buffer size
        Log.e(TAG, "The Buffer size is not modifiable for Native Basic mode");
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int form, int width, int height) {
        AmpLog.logDebug(TAG, "Surface Change!");

        // Event 13 fires only when the size actually changes, while a parked load is posted on any
        // surfaceChanged.
        if ((surfaceWidth != width) || (surfaceHeight != height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            notifyPlayerEvent(13);
        }
        synchronized (this) {
            if (pendingSurfaceLoad) {
                pendingSurfaceLoad = false;
                // 200 ms here against 50 ms in startPlayback.
                playbackHandler.postDelayed(playTask, 200);
            } else {
                AmpLog.logDebug("OnSurfaceChanged", "Updating surface");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
    }

    @Override
    public void play() {
        // A load held by openUrl starts here instead of resuming, and progressBarShown is cleared
        // first so a second call resumes normally.
        if(progressBarShown){
            AmpLog.logDebug(TAG, "Calling resume after plugin paused load request. Intializing playback...");
            progressBarShown = false;
            startPlayback();
            return;
        }
        AmpLog.logDebug(TAG, "Calling resume");
        // Only a paused player is started and sends event 15.
        if (mediaPlayer != null && isPaused()) {
            mediaPlayer.start();

            notifyPlayerEvent(15);
        }


    }

    @Override
    public void setBufferLength(int seconds) {
        AmpLog.logDebug(TAG, "seek");
        // Takes seconds, converted to ms. A player is required; this path has no null check.
        mediaPlayer.seekTo(seconds * 1000);
        notifyPlayerEvent(5);
        // Sets both flags and the timestamp so the poll loop counts the time until the position
        // moves as rebuffering.
        lastSeekTime = new Date();
        if (completed) {
            // After completion the player is not playing, so play() restarts it.
            play();
            completed = false;
        }
        rebuffering = true;
        seeking = true;

    }

    @Override
    public void seekTo(long millisecond) {
        // Only logs; seeking in this view goes through setBufferLength in whole seconds.
        AmpLog.logError(TAG, "option not available for this player mode");
    }
}
