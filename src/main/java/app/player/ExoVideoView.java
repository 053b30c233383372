/*
 * Wraps a PlayerController, which holds the SimpleExoPlayer, in a video view. It forwards
 * playback, seek, track, bitrate and surface calls to the controller, and turns ExoPlayer state,
 * load and error callbacks into numbered player events through notifyPlayerEvent. The controller
 * is built by initPlayer from the constructor, can be nulled by releasePlayer and rebuilt by
 * recoverPlayer, so most methods check it for null and return a default; several setters store
 * their value in a field that initPlayer re-applies to each new controller. The flags seeking,
 * buffering, resumed and playing are raised by commands and lifecycle calls and cleared when the
 * ready state arrives, so each pending notification fires once. onTimelineChanged starts a
 * self-reposting position loop, and onMeasure scales the video size to the view limits according
 * to fullScreenMode.
 */
package app.player;

import actions.ActionQueue;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import app.download.DownloadRequestProvider;
import app.player2.PlayerController;
import app.player2.TextTrackInfo;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.errors.ErrorType;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import events.ViewEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import license.LocalLicenseValidator;

import model.AdBreakInfo;
import media.QualityLevel;

import mediasession.MediaPlayerHelper;
import mediasession.PlaybackCallbacks;

import player.util.AmpLog;
import player.util.AmpUtils;

public class ExoVideoView extends VideoPlayerView implements SurfaceHolder.Callback, Player.EventListener, PlaybackCallbacks, MediaSourceEventListener
{
    public static final String TAG = "k";

    /**
     * Receives source errors from onPlaybackStateChanged and is passed to every controller that
     * initPlayer builds.
     */
    public final VideoPlayerContainer container;
    /**
     * Read only by initPlayer: when true at that point, the new controller gets enableSubtitles.
     */
    public               boolean       startRequested          = false;
    /**
     * Text group and text track chosen through setTrackIndex, setFormatIndex or setTrackSelection;
     * -1 means unset, and initPlayer then skips re-applying it to a new controller.
     */
    public                      int   trackIndex              = -1;
    public                      int   formatIndex             = -1;
    /**
     * Index into getQualityLevels() set by setQualityLevel and read by getSelectedQualityLevel; -1
     * selects nothing.
     */
    public                      int   qualityLevelIndex       = -1;
    /**
     * Set by seekTo, setBufferLength and clearPlaylist; cleared together with event 11 by the next
     * ready state or by onSeekCompleted.
     */
    public boolean seeking            = false;
    /**
     * Set on the buffering state so that the following ready state sends event 6 exactly once.
     */
    public boolean buffering          = false;
    /**
     * Set by onResume so that the next ready state sends event 1 once.
     */
    public boolean resumed            = false;
    /**
     * False until the first ready state after a start; the ended state and stopPlayback set it
     * back to false, so the next ready state repeats the start handling.
     */
    public boolean playing            = false;
    public boolean thumbnailsEnabled  = false;
    /**
     * Start position given to playMedia in seconds, stored in milliseconds: 30 becomes 30000.
     */
    public         int    startOffsetMs           = 0;
    /**
     * Holds the last value read by getCurrentBitrate; fps below is filled the same way by getFPS.
     */
    public         long   currentBitrate          = -1;
    /**
     * Baseline for updateBitrateCounters; -1 until the first bitrate reading.
     */
    public         long   lastBitrate             = -1;
    public         int    bitrateUpCount          = 0;
    public         int    bitrateDownCount        = 0;
    public         float  fps                     = -1;
    public         long   pendingStartTime        = -1;
    public         boolean liveReady              = false;
    /**
     * Holds only a positive live answer from the controller; playMedia resets it to null so each
     * new item is evaluated again.
     */
    public         Boolean liveCache              = null;
    /**
     * Accumulated side-loaded text tracks; initPlayer re-sends the whole list to a new controller.
     */
    public         List<TextTrackInfo> textTracks;
    public         DownloadRequestProvider downloadRequestProvider;
    public         boolean        rendererSet         = false;
    public         String         latestChunkUri      = "";
    /**
     * Runnables from queueRunnable, such as surfaceSizeUpdater, wait here instead of running in
     * the calling callback.
     */
    public         ActionQueue    pendingActions      = new ActionQueue();
    /**
     * Static, so shared by every instance: a text track and format index waiting for the next
     * onTracksChanged, with -1 meaning nothing is pending.
     */
    public static int             pendingWidth        = -1;
    public static int             pendingHeight       = -1;
    /** The video size scaled to the view, and the size limits of the last measure. */
    public         int            scaledWidth;
    public         int            scaledHeight;
    public         int            specWidth;
    public         int            specHeight;
    public         PlayerController playerController;
    public         String              thumbnailsBasePath;
    public         TextOutput          textOutput;
    public final   ViewEventHandler    eventLogger         = new  ViewEventHandler();

    /**
     * Registered with each controller through setAspectRatioListener, and also called directly by
     * onLoadStarted and onLoadCompleted.
     */
    public final PlayerEventListener playerListener = new PlayerEventListener()
    {
        @Override
        public void onVideoSizeChanged(int width, int height)
        {
            // Both the native and the scaled sizes are reset, so the next measure pass scales
            // again from the new video size.
            videoWidth = width;
            scaledWidth = videoWidth;
            videoHeight = height;
            scaledHeight = videoHeight;
            queueRunnable(surfaceSizeUpdater);
        }

        @Override
        public void onSeekCompleted(String buffer)
        {
            // Guarded by seeking because onLoadStarted calls this for every load; only the first
            // load after a seek sends event 11.
            if (seeking)
            {
                notifyPlayerEvent(11);
                seeking = false;
            }
        }

        @Override
        public void onChunkLoaded(String uri)
        {
            // Kept for getLatestChunkUri before event 20 is sent, so listeners can already read
            // it.
            latestChunkUri = uri;
            notifyPlayerEvent(20);
            if (playerController != null)
            {
                playerController.updateLivePlaybackSpeed();
            }
        }
    };

    /**
     * Each run calls schedulePositionUpdate, which posts this runnable again, forming the periodic
     * position loop.
     */
    public final Runnable positionUpdater = () -> schedulePositionUpdate();
    public final Runnable surfaceSizeUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (playerController != null)
            {
                // Fixes the surface buffer to the native video size; nothing runs, not even event
                // 13, while there is no controller.
                playerController.getSurfaceHolder().setFixedSize(videoWidth, videoHeight);
                notifyPlayerEvent(13);
                // Each size change also rechecks the bitrate, so a switch that comes with a new
                // resolution is counted.
                checkBitrateChangeFor(ExoVideoView.this);
            }
        }
    };

    public ExoVideoView(VideoPlayerContainer containerView, LocalLicenseValidator licenseValidator, Player.EventListener playerEventListener)
    {
        super(containerView.getContext(), licenseValidator);
        this.container = containerView;
        // Must come before initPlayer, which hands exoEventsListener to the new PlayerController.
        setExoEventsListener(playerEventListener);
        initPlayer(containerView.getContext());
        eventLogger.attach(this);
    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {
        AmpLog.logError(TAG, "onPositionDiscontinuity: " + reason);
    }

    @Override
    public void clearPlaylist()
    {
        if (playerController != null)
        {
            playerController.stopPlayer();
            // The next ready state or load start then sends event 11 and clears the flag; event 19
            // is sent even without a controller.
            seeking = true;
        }

        notifyPlayerEvent(19);
    }

    private long getDVRWindowStartTime()
    {
        // Long.MIN_VALUE + 1 is returned when there is no controller.
        return playerController == null ? -9223372036854775807L : playerController.getWindowTimeSeconds();
    }

    @Override
    public void onLoadStarted(int i, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        final String uri = uriToString(loadEventInfo.uri);
        // Every load start ends a pending seek through playerListener.
        playerListener.onSeekCompleted(uri);
    }

    @Override
    public void onIsPlayingChanged(boolean flag) {
        Player.EventListener.super.onIsPlayingChanged(flag);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onBeforePlayback()
    {
        notifyPlayerEvent(27);
    }

    @Override
    public void onPlayerStopped()
    {
        notifyPlayerEvent(26);
    }

    @Override
    public void stopPlayback()
    {
        if (playerController != null)
        {
            // The field is not nulled here, so playerController stays non-null after a stop; only
            // releasePlayer nulls it.
            playerController.releaseQuietly();
        }

        if (mediaResource != null)
        {
            // Detaches the ad listener so the resource no longer calls back into this view.
            mediaResource.setAdListener(null);
        }

        playing = false;
        notifyPlayerEvent(21);
    }

    @Override
    public void selectAudioTrack(int bitrateIndex)
    {
        if (playerController == null)
        {
            return;
        }

        playerController.setBitrateIndex(bitrateIndex);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onRepeatModeChanged(int i) {
        AmpLog.logError(TAG, "onRepeatModeChanged: " + i);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason)
    {
        AmpLog.logDebug(TAG, "onTimelineChanged");
        // Starts or restarts the position loop; schedulePositionUpdate removes any queued post
        // first, so at most one stays pending.
        schedulePositionUpdate();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception)
    {
        AmpLog.logErrorWithException(TAG, "ExoPlaybackException on VideoPlayerViewExo", exception);
        // Stores the inner source, renderer or unexpected cause for types 0 to 2, otherwise the
        // wrapper itself.
        lastException = unwrapException(exception);
        // Type 0 (source) gives 7, the same code that handleLoadError records for load failures.
        lastErrorCode = exception.type + 7;
        // The HTTP status comes from the cause and is -1 when the cause is not an invalid-response
        // exception.
        lastHttpErrorCode = getErrorCode(exception.getCause());
        notifyPlayerEvent(4);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {
        AmpLog.logDebug(TAG, "onTracksChanged");
        // A selection saved in the static pending fields before the tracks existed is applied once
        // the track list changes.
        if (pendingWidth != -1 || pendingHeight != -1)
        {
            // A side left at -1 is clamped to 0: pending 2 and -1 becomes setTrackSelection(2, 0).
            pendingWidth = Math.max(pendingWidth, 0);
            pendingHeight = Math.max(pendingHeight, 0);
            setTrackSelection(pendingWidth, pendingHeight);
            // Reset so that the same selection is not applied again on later track changes.
            pendingWidth = pendingHeight = -1;
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onLoadingChanged(boolean flag) {
        Player.EventListener.super.onLoadingChanged(flag);
    }

    @Override
    public boolean isSeeking()
    {
        return seeking;
    }

    public boolean isThumbnailsEnabled()
    {
        return thumbnailsEnabled;
    }

    @Override
    public void onUpstreamDiscarded(int i, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    public final void adjustHeightForWidth(int widthSize)
    {
        // Keeps the aspect ratio: 1920x1080 scaled to width 960 gives 960 * 0.5625 = 540.
        // scaledWidth must be nonzero, which onMeasure checks before fitting.
        scaledHeight = (int) (widthSize * ((0f + scaledHeight) / scaledWidth));
        scaledWidth = widthSize;
    }

    public final void adjustWidthForHeight(int heightSize)
    {
        // Mirror of adjustHeightForWidth: 1920x1080 scaled to height 800 gives (int) 1422.2 =
        // 1422; scaledHeight must be nonzero.
        scaledWidth = (int) (heightSize * ((0f + scaledWidth) / scaledHeight));
        scaledHeight = heightSize;
    }

    public final void updateMediaDuration()
    {
        if (mediaResource == null)
        {
            return;
        }

        // An empty resource keeps its duration, so only real items receive the value from
        // getStreamDuration.
        if (mediaResource.isEmpty())
        {
            return;
        }

        final int duration = getStreamDuration();
        mediaResource.setDuration(duration);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean flag) {
        Player.EventListener.super.onShuffleModeEnabledChanged(flag);
    }

    public final void reportBufferingEvent()
    {
        // Event 33 is sent only when the ExoPlayer library has tracing enabled; the buffering
        // event 5 is sent regardless.
        if (ExoPlayerLibraryInfo.TRACE_ENABLED)
        {
            notifyPlayerEvent(33);
        }
    }

    public final void handleLoadError(Exception e, String errorMessage)
    {
        final String message = errorMessage;

        AmpLog.logError(TAG, message);
        AmpLog.logException(TAG, e);
        lastException = e;
        // Load failures always record code 7, and the HTTP status is taken from the exception
        // itself, not from its cause.
        lastErrorCode = 7;
        lastHttpErrorCode = getErrorCode(e);
        notifyPlayerEvent(4);
    }

    /**
     * Scales to the given width if {@code isWidthSmaller}, otherwise to the given height, keeping the aspect ratio.
     */
    public final void applyResize(boolean isWidthSmaller, int widthSize, int heightSize)
    {
        if (isWidthSmaller)
        {
            adjustHeightForWidth(widthSize);
        }
        else
        {
            adjustWidthForHeight(heightSize);
        }
    }

    @Override
    public boolean isDvrEnabled()
    {
        if (playerController != null)
        {
            final TrackGroupArray videoTrackGroups = this.playerController.getVideoTrackGroups();
            // True only when there are no video track groups and at least one audio track group.
            if (videoTrackGroups != null && videoTrackGroups.length == 0)
            {
                final TrackGroupArray audioTrackGroups = this.playerController.getAudioTrackGroups();
                return audioTrackGroups != null && audioTrackGroups.length > 0;
            }
        }

        return false;
    }

    // While playing and ready, the next update is aligned to the next whole second of the position.
    public final long computeUpdateDelay(long positionMs, int playerState)
    {
        // Called only from schedulePositionUpdate, which has already returned when there is no
        // controller, because that case reads as state 1.
        long delayMs = 1000;
        if (playerController.isPlaying() && playerState == 3)
        {
            // While playing and ready, the wait lands on the next whole second: at 12,300 ms the
            // remainder is 700, so the update comes at 13,000.
            long positionRemainder = positionMs % 1000;
            delayMs = 1000 - positionRemainder;
            if (delayMs < 200)
            {
                // Waits under 200 ms are pushed one more second: at 12,850 ms the delay is 150, so
                // 1150 is used and the update comes at 14,000.
                delayMs = 2000 - positionRemainder;
            }
        }
        return delayMs;
    }

    @Override
    public void onPlaybackStart()
    {
        MediaPlayerHelper.start(playerController);
    }

    public final int getErrorCode(Throwable cause)
    {
        // A null cause fails the instanceof test and gives -1, just like a cause that is not an
        // invalid-response exception.
        if (null != cause && cause instanceof HttpDataSource.InvalidResponseCodeException)
        {
            return ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
        }
        return -1;
    }

    @Override
    public void onPlaybackStop()
    {
        MediaPlayerHelper.stop(playerController);
    }

    @Override
    public boolean isBuffering()
    {
        return playerController == null || playerController == null || 4 == playerController.getPlayerState();
    }

    public final void setMeasuredSizeFromSpec(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        int heightLimit = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size, such as from an unspecified spec, keeps the previous limit instead of
        // fitting to zero.
        if (widthLimit != 0)
        {
            specWidth = widthLimit;
        }
        if (heightLimit != 0)
        {
            specHeight = heightLimit;
        }
    }

    /**
     * Done when both axes match, or when one matches and the other is inside the limit
     * (smallerAxis false) or beyond it (smallerAxis true). With limits 1000x800, 1000x562 is done
     * for false and 1422x800 is done for true.
     */
    public boolean isTargetSizeReached(int widthSize, int heightSize, boolean smallerAxis)
    {
        boolean widthMatches = widthSize == scaledWidth;
        boolean heightMatches = heightSize == scaledHeight;
        return widthMatches && heightMatches
                || (widthMatches || heightMatches)
                && ((smallerAxis ? scaledWidth > widthSize : scaledWidth < widthSize)
                || (smallerAxis ? scaledHeight > heightSize : scaledHeight < heightSize));
    }

    public final void adjustSize(int widthSize, int heightSize, boolean isWidthSmaller)
    {
        // Each call sets one axis to its limit and scales the other; fitToSize repeats until
        // isTargetSizeReached is true.
        int widthDiff = widthSize - scaledWidth;
        int heightDiff = heightSize - scaledHeight;
        if (widthDiff == 0 && heightDiff == 0)
        {
            return;
        }

        boolean isMeasuredWidthSmaller = widthDiff < 0;
        boolean isMeasuredHeightSmaller = heightDiff < 0;
        boolean isScaledWidthSmaller = Math.abs(widthDiff) < Math.abs(heightDiff);
        boolean isScaledHeightSmaller = Math.abs(widthDiff) > Math.abs(heightDiff);

        if (isMeasuredWidthSmaller && isMeasuredHeightSmaller)
        {
            // Both axes too large: limits 1000x800, scaled 1920x1080 give diffs -920 and -280.
            // With false the height is scaled from width 1000 to 562; with true the width is
            // scaled from height 800 to 1422.
            applyResize(isWidthSmaller ? isScaledWidthSmaller : isScaledHeightSmaller, widthSize, heightSize);
        }
        else if (isMeasuredWidthSmaller)
        {
            // Only the width overflows, so it is set to its limit whatever the mode is.
            adjustHeightForWidth(widthSize);
        }
        else if (isMeasuredHeightSmaller)
        {
            adjustWidthForHeight(heightSize);
        }
        else
        {
            // Both axes fit inside the limits, so the image is enlarged, with the axis chosen in
            // the opposite way to the case where both overflow.
            applyResize(isWidthSmaller ? isScaledHeightSmaller : isScaledWidthSmaller, widthSize, heightSize);
        }
    }

    public final void fitToSize(int widthSize, int heightSize, boolean smallerAxis)
    {
        // Recurses until a pass satisfies isTargetSizeReached, then commits the size.
        if (isTargetSizeReached(widthSize, heightSize, smallerAxis)) {
            applyMeasuredSize();
        } else {
            adjustSize(widthSize, heightSize, smallerAxis);
            fitToSize(widthSize, heightSize, smallerAxis);
        }
    }

    public final void applyMeasuredSize()
    {
        // The measured size and the surface buffer size are kept equal, so the decoded frame is
        // not stretched a second time.
        setMeasuredDimension(scaledWidth, scaledHeight);
        if (playerController == null)
        {
            return;
        }

        final SurfaceHolder surface = playerController.getSurfaceHolder();
        if (surface == null)
        {
            return;
        }

        surface.setFixedSize(scaledWidth, scaledHeight);
    }

    public final String uriToString(Uri uri)
    {
        if (uri == null)
        {
            // A null URI becomes an empty string, so the listeners and latestChunkUri never
            // receive null.
            return "";
        }
        else
        {
            return uri.toString();
        }
    }

    public static void checkBitrateChangeFor(ExoVideoView vpv)
    {
        vpv.updateBitrateCounters();
    }

    public final void updateBitrateCounters()
    {
        // Each change from the stored baseline counts as one switch: 800000 then 1200000 raises
        // bitrateUpCount by one, reports "br" analytics and sends event 8.
        if (lastBitrate != -1 && lastBitrate != getCurrentBitrate())
        {
            if (getCurrentBitrate() > lastBitrate)
            {
                bitrateUpCount++;
            }
            else
            {
                bitrateDownCount++;
            }

            if (playerController != null)
            {
                playerController.updateAnalytics("br");
            }

            notifyPlayerEvent(8);
            // The new value becomes the baseline, so a steady bitrate is not counted again.
            lastBitrate = getCurrentBitrate();
        }
        else if (lastBitrate == -1)
        {
            // The first reading only sets the baseline; while there is no controller the reading
            // is -1, so the baseline stays unset.
            lastBitrate = getCurrentBitrate();
        }
    }

    @Override
    public boolean isPaused()
    {
        return playerController != null && !playerController.isPlaying();
    }

    public void notifyReady()
    {
        notifyPlayerEvent(32);
    }

    @Override
    public void onDownstreamFormatChanged(int i, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int i, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public boolean isPlaying()
    {
        return playerController != null && playerController.isPlaying();
    }

    public void notifyPrepared()
    {
        notifyPlayerEvent(31);
    }

    @Override
    public void playMedia(AdBreakInfo info, int timeout)
    {
        // Cleared first so the new item is checked for live again.
        liveCache = null;
        if (abortPlaybackFlag)
        {
            abortPlayback();
        }
        else if (isPlaybackAllowed())
        {
            // The superclass runs first, and events 9, 22 and 14 follow in this order before the
            // controller starts.
            super.playMedia(info, timeout);
            notifyPlayerEvent(9);

            notifyPlayerEvent(22);

            notifyPlayerEvent(14);
            // The second argument is a start position in seconds, kept here in milliseconds.
            startOffsetMs = timeout * 1000;

            if (playerController != null)
            {
                // Repeat mode, auto-play and play-when-ready are set before play() so they hold
                // from the first frame.
                playerController.setExtensionMode(repeatMode);
                playerController.setAutoPlay(playbackEnabled);
                playerController.setPlayWhenReady(true);
                playerController.play(info, timeout);
                playerController.updateAnalytics("sf");
            }
        }
    }

    @Override
    public void queueRunnable(Runnable runnable)
    {
        if (pendingActions == null)
        {
            // Recreated on demand so a call after the queue was cleared still queues its runnable.
            pendingActions = new ActionQueue();
        }

        pendingActions.add(runnable);
    }

    @Override
    public void playMediaWithRange(AdBreakInfo mediaItem, int startTime, int endTime)
    {
        if (mediaItem.getDuration() <= 0)
        {
            // The end time is used only as a fallback duration; playback itself starts at
            // startTime and has no end bound here.
            mediaItem.setDuration(endTime);
        }

        playMedia(mediaItem, startTime);
    }

    @Override
    public void pauseForAudioLoss()
    {
        if (playerController != null)
        {
            // Pauses the controller directly and sends event 16 even when there is no controller.
            playerController.pausePlayback();
            playerController.updateAnalytics("pr");
        }

        notifyPlayerEvent(16);
    }

    @Override
    public void play()
    {
        if (playerController != null)
        {
            playerController.resumePlayback();
            playerController.updateAnalytics("pr");
        }

        notifyPlayerEvent(15);
    }

    @Override
    public void pausePlayback()
    {
        // The superclass state is updated first, then play-when-ready on the controller.
        super.pausePlayback();
        setPlayWhenReady(false);
    }

    @Override
    public void resumePlayback()
    {
        super.resumePlayback();
        setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean trueOfFalse)
    {
        if (playerController == null)
        {
            return;
        }

        playerController.setPlayWhenReady(trueOfFalse);
    }

    @Override
    public void setQualityLevel(int quality) {
        // Stored even without a controller so getSelectedQualityLevel can read it; initPlayer does
        // not re-apply it.
        qualityLevelIndex = quality;
        if (playerController == null)
        {
            return;
        }

        playerController.selectTrack(quality);
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        if (this.playerController != null)
        {
            playerController.setTextGroup(trackIndex);
        }
    }

    public void setFormatIndex(int formatIndex)
    {
        this.formatIndex = formatIndex;
        if (this.playerController != null)
        {
            playerController.setTextTrack(formatIndex);
        }
    }

    public void setTrackSelection(int trackIndex, int formatIndex)
    {
        // Both indices are stored before the null check, so initPlayer applies them to a
        // controller created later.
        this.trackIndex = trackIndex;
        this.formatIndex = formatIndex;
        if (playerController == null)
        {
            return;
        }

        playerController.setCaptions(trackIndex, formatIndex);
    }

    @Override
    public void setBufferLength(int bufferSize)
    {
        // Bounds are in seconds, from 0 to the duration; while a live stream is not ready the
        // duration is 0, so only position 0 passes.
        if (bufferSize < 0 || bufferSize > getStreamDuration())
        {
            AmpLog.logError(TAG, "Seek action cancelled: The new position (" + bufferSize + ") is not within the content boundaries");
            return;
        }

        if (playerController == null)
        {
            return;
        }

        playerController.seekToSeconds(bufferSize);
        seeking = true;
        notifyPlayerEvent(19);
    }

    @Override
    public void seekTo(long timestamp)
    {
        // Bounds are in milliseconds: with a 120 s duration, values from 0 to 120000 are accepted.
        if (timestamp < 0 || timestamp > 1000 * getStreamDuration())
        {
            AmpLog.logError(TAG, "Seek action cancelled: The new position (" + timestamp + ") is not within the content boundaries");
            return;
        }

        if (playerController == null)
        {
            return;
        }

        playerController.seekTo(timestamp);
        seeking = true;
        notifyPlayerEvent(19);
    }

    @Override
    public void releasePlayer()
    {
        if (playerController != null)
        {
            // After this playerController is null, so most getters return their defaults until
            // initPlayer or recoverPlayer builds a new one.
            playerController.stop();
            playerController.clearVideoListener();
            playerController = null;
        }

        eventLogger.reset();
        thumbnailsEnabled = false;
        thumbnailsBasePath = null;
        super.releasePlayer();
    }

    @Override
    public boolean isLive()
    {
        // Only a positive controller answer is cached; a false answer is asked again on each call.
        if (liveCache != null)
        {
            return liveCache;
        }

        boolean live = false;
        if (mediaResource != null)
        {
            if (mediaResource.getType() != null)
            {
                // A declared type on the resource decides the answer directly and is not cached.
                return "LIVE".equals(mediaResource.getType());
            }

            if (playerController != null)
            {
                live = playerController.isLive();
                if (live)
                {
                    liveCache = live;
                }
            }
        }

        return live;
    }

    @Override
    public int getCurrentStreamPosition()
    {
        return playerController == null ? -1 : playerController.getCurrentSeconds();
    }

    @Override
    public Date getCurrentStreamPositionAsDate()
    {
        throw new UnsupportedOperationException("getCurrentStreamPositionAsDate() method not supported in MODE_EXO2");
    }

    @Override
    public long getCurrentStreamPositionMS()
    {
        return playerController == null ? -1 : playerController.getCurrentPosition();
    }

    @Override
    public long getCurrentPositionPeriodInMillis()
    {
        return playerController == null ? -9223372036854775807L : playerController.getPositionInWindow();
    }

    @Override
    public int getStreamDuration()
    {
        if (playerController == null)
        {
            return 0;
        }

        // A live stream reports 0 until liveReady is set, which also limits the seek bounds and
        // getPositionInDVR.
        if (playerController != null && isLive() && !liveReady)
        {
            return 0;
        }

        return playerController.getDurationSeconds();
    }

    @Override
    public int getStreamType()
    {
        return playerController == null
                ? 3
                : playerController.getStreamTypeIndex();
    }

    @Override
    public int getPositionInDVR()
    {
        // 0 unless the stream is live with a positive duration; otherwise the current position in
        // seconds.
        return playerController == null || !isLive() || getStreamDuration() <= 0
                ? 0
                : playerController.getCurrentSeconds();
    }

    @Override
    public long getDVRLength() {
        return getStreamDuration();
    }

    @Override
    public float getPlaybackRate()
    {
        return playerController != null
                ? playerController.getPlaybackSpeed()
                : 1f;
    }

    public int getPlaybackState()
    {
        // 4 is returned without a controller, which getStateName names STATE_ENDED.
        return playerController == null ? 4 : playerController.getPlayerState();
    }

    @Override
    public int getFullScreenMode()
    {
        return fullScreenMode;
    }

    public int getScaledHeight()
    {
        return scaledHeight;
    }

    public int getScaledWidth()
    {
        return scaledWidth;
    }

    @Override
    public void setVolume(float volume)
    {
        if (playerController == null)
        {
            return;
        }

        playerController.setVolume(volume);
    }

    @Override
    public SimpleExoPlayer getAmpBasePlayer()
    {
        return playerController == null ? null : playerController.getPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // Lets the view draw, then hands the new holder to the controller.
        setWillNotDraw(false);
        if (playerController != null)
        {
            playerController.setSurfaceHolder(surfaceHolder);
        }

        // A Surface set before the holder existed is given to the controller again.
        if (getSurface() != null)
        {
            setSurface(getSurface());
        }
    }

    @Override
    public void setSurface(Surface surface)
    {
        // The superclass keeps the surface so that surfaceCreated can re-apply it later.
        super.setSurface(surface);
        if (playerController != null)
        {
            playerController.setSurface(surface);
        }
    }

    @Override
    public Looper getCurrentLooper() {
        // Uses the calling thread's Looper, or the main Looper when the thread has none.
        return Util.getCurrentOrMainLooper();
    }

    @Override
    public void setBitrateToPlay(int bitrateId)
    {
        playerController.overrideBitrate(bitrateId);
    }

    @Override
    public void setStartingBitrateIndex(int index)
    {
        /* NOOP */
    }

    @Override
    public int getRebuffers()
    {
        return 0;
    }

    @Override
    public int getBufferingPercentage()
    {
        return playerController == null ? 0 : playerController.getPlaybackState();
    }

    @Override
    public long getBufferAvailable()
    {
        return playerController == null ? 0 : playerController.getBufferedMs();
    }

    @Override
    public int getCurrentAudioTrackIndex()
    {
        return playerController == null ? 0 : playerController.getBitrateIndex();
    }

    @Override
    public TrackGroupArray getAvailableAudioTracks()
    {
        return playerController == null ? null : playerController.getAudioTrackGroups();
    }

    @Override
    public HashMap<Integer, Integer> getAvailableBitrates()
    {
        // A new empty map is returned without a controller, so callers never receive null.
        return playerController == null ? new HashMap<>() : playerController.getBitrateMap();
    }

    @Override
    public int getBitratesCount()
    {
        return playerController == null ? 0 : playerController.getTrackCount();
    }

    @Override
    public long getCurrentBitrate()
    {
        // Each call also stores the reading in currentBitrate.
        return playerController == null ? -1 : (currentBitrate = playerController.getBitrate());
    }

    @Override
    public float getFPS()
    {
        return playerController == null ? -1 : (fps = playerController.getFrameRate());
    }

    @Override
    public int getBitratesSwitchesUp()
    {
        return 0;
    }

    @Override
    public int getBitratesSwitchesDown()
    {
        return 0;
    }

    @Override
    public long getLatency()
    {
        return 0;
    }

    @Override
    public void setMaxBitrate(int maxBitrate)
    {
        if (playerController == null)
        {
            return;
        }

        // The argument is multiplied by 1000: 2500 is passed on as 2,500,000.
        playerController.setMaxBitrate(maxBitrate * 1000);
    }

    @Override
    public void setBandwidthMeter(BandwidthMeter bandwidthMeter)
    {
        if (playerController != null)
        {
            playerController.setBandwidthMeter(bandwidthMeter);
        }
    }

    @Override
    public void setManualSwitching(boolean manualSwitching)
    {
        /* NOOP */
    }

    @Override
    public void setVideoBufferSize(int bufferSize)
    {
        throw new UnsupportedOperationException("setVideoBufferSize() method not supported in MODE_EXO2");
    }

    @Override
    public List<QualityLevel> getQualityLevels()
    {
        if (playerController == null)
        {
            return new ArrayList<>();
        }

        return playerController.getBitrates();
    }

    @Override
    public QualityLevel getSelectedQualityLevel()
    {
        List<QualityLevel> levels = getQualityLevels();
        // The stored index is checked against the current list; -1 or an index past the end gives
        // null.
        if (qualityLevelIndex < 0 || qualityLevelIndex >= levels.size())
        {
            return null;
        }

        return levels.get(qualityLevelIndex);
    }

    @Override
    public int getSelectedQualityLevelIndex()
    {
        // Reports the controller's own selection, not qualityLevelIndex.
        return playerController == null ? -1 : playerController.getSelectedTrack();
    }

    @Override
    public long getBytesLoaded()
    {
        return 0;
    }

    @Override
    public void setFullScreenMode(int mode)
    {
        Log.i(TAG, "Calling setFullScreen: " + mode);
        fullScreenMode = mode;
        ViewGroup.LayoutParams params;
        int scaledH;
        // Mode 1 with a known video size uses the native pixel size as layout size; every other
        // case fills the parent.
        if (mode == 1 && videoWidth != 0 && videoHeight != 0)
        {
            params = getLayoutParams();
            params.width = videoWidth;
            scaledH = videoHeight;
        }
        else
        {
            params = getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            scaledH = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        params.height = scaledH;
        setLayoutParams(params);
        // The scaled size is reset to the native size so the next onMeasure scales from the video
        // dimensions again.
        scaledHeight = videoHeight;
        scaledWidth = videoWidth;
        notifyPlayerEvent(12);
    }

    @Override
    public void setFullScreen(boolean isFullScreen)
    {
        // Full screen maps to mode 3, which onMeasure fills to the limits, and otherwise to mode
        // 1.
        setFullScreenMode(isFullScreen ? 3 : 1);
    }

    @Override
    public boolean isEnded()
    {
        return seeking;
    }

    public void setID3MetadataListener(MetadataOutput listener)
    {
        if (playerController != null)
        {
            // The listener is not stored, so a controller created later by initPlayer does not
            // receive it.
            playerController.setEventListener(listener);
        }
    }

    public Map<Pair<Integer, Integer>, String> getDataTracks()
    {
        // A new empty map is returned without a controller.
        return playerController == null ? new HashMap<>() : playerController.getTrackNames();
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading)
    {
        AmpLog.logDebug(TAG, "onLoadingChanged " + isLoading);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason)
    {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaybackStateChanged(int state)
    {
        String stateName = getStateName(state);
        final String message = "state [" + stateName + "]";
        AmpLog.logDebug(TAG, message);

        switch (state)
        {
            case 1:
                // Idle with no recorded error is a normal stop and sends nothing.
                final Exception lastException = getLastException();
                if (lastException == null)
                {
                    return;
                }
                // Only I/O failures reach the container as source errors; other recorded
                // exceptions are ignored here.
                if (lastException instanceof IOException)
                {
                    container.dispatchError(ErrorType.TYPE_SOURCE, lastException);
                }
                break;
            case 2:
                // buffering marks that the next ready state must send event 6.
                buffering = true;
                reportBufferingEvent();
                notifyPlayerEvent(5);
                break;
            case 3:
                // The duration is refreshed on every ready state, since live or newly loaded items
                // can change it.
                updateMediaDuration();

                if (buffering)
                {
                    buffering = false;
                    notifyPlayerEvent(6);
                }

                if (seeking)
                {
                    notifyPlayerEvent(11);
                    seeking = false;
                }

                if (resumed)
                {
                    notifyPlayerEvent(1);
                    resumed = false;
                }

                // Only the first ready state after a start sends event 3, sets the bitrate
                // baseline and reports start analytics.
                if (!playing)
                {
                    playing = true;
                    notifyPlayerEvent(3);

                    updateBitrateCounters();
                    if (playerController != null)
                    {
                        playerController.updateAnalytics("tb", "st", "br", "pr");
                    }
                }
                break;
            case 4:
                // Ending stops playback through stopPlayback, which also sends event 21.
                playing = false;
                notifyPlayerEvent(2);
                stopPlayback();
                break;
        }
    }

    public String getLatestChunkUri()
    {
        return latestChunkUri;
    }

    @Override
    public void onLoadCompleted(int mediaId, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEvent, MediaLoadData mediaLoad)
    {
        final String uri = uriToString(loadEvent.uri);
        // Each completed load is treated as a received chunk by playerListener.
        playerListener.onChunkLoaded(uri);
    }

    @Override
    public void onLoadError(int mediaId, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEvent, MediaLoadData mediaLoad, IOException error, boolean wasCanceled)
    {
        // Every load error goes through handleLoadError and therefore records error code 7.
        handleLoadError(error, "onLoadError AdaptiveMediaSourceEventListener");
    }

    public final String getStateName(int state)
    {
        switch (state)
        {
            case 1: return "STATE_IDLE";
            case 2: return "STATE_BUFFERING";
            case 3: return "STATE_READY";
            case 4: return "STATE_ENDED";
            default: return "?";
        }
    }

    public final void schedulePositionUpdate()
    {
        if (abortPlaybackFlag)
        {
            // A pending abort ends the loop here, so no further position updates are posted.
            abortPlayback();
            return;
        }

        long positionMs = playerController == null ? 0 : playerController.getCurrentPosition();
        int currentSeconds = playerController == null ? 0 : playerController.getCurrentSeconds();

        if (playing)
        {
            // Event 0 is sent on each tick while playing.
            notifyPlayerEvent(0);
        }

        // Removing the queued runnable first keeps a single pending update even when this is
        // called from several places.
        removeCallbacks(positionUpdater);
        int playerState = playerController == null ? 1 : playerController.getPlayerState();
        // The loop stops in the idle and ended states, and without a controller, which reads as
        // state 1.
        if (playerState == 1 || playerState == 4)
        {
            return;
        }

        long delayMs = computeUpdateDelay(positionMs, playerState);
        postDelayed(positionUpdater, delayMs);
    }

    public final Exception unwrapException(ExoPlaybackException exception)
    {
        switch (exception.type)
        {
            case 0:
                // Types 0 to 2 give the inner source, renderer and unexpected exceptions.
                return exception.getSourceException();
            case 1:
                return exception.getRendererException();
            case 2:
                return exception.getUnexpectedException();
        }

        // Any other type returns the wrapper unchanged.
        return exception;
    }

    public void recoverPlayer()
    {
        // A released controller is rebuilt from the view context, which re-applies stored settings
        // through initPlayer.
        if (playerController == null)
        {
            if (getContext() == null)
            {
                AmpLog.logError(TAG, "Can't perform auto-recovery, view context is null");
                return;
            }

            initPlayer(getContext());
        }

        // The current resource is handed to the controller before it reinitializes, so playback
        // resumes on the same item.
        playerController.setPlaybackItem(mediaResource);
        playerController.reinitialize();
    }

    public interface PlayerEventListener
    {
        void onVideoSizeChanged(int width, int height);
        void onSeekCompleted(String buffer);
        void onChunkLoaded(String uri);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Limits are stored first because every fitting mode below reads specWidth and specHeight.
        setMeasuredSizeFromSpec(widthMeasureSpec, heightMeasureSpec);
        switch (fullScreenMode)
        {
            case 2:
                if (scaledHeight == 0 || scaledWidth == 0)
                {
                    // Without a known video size the view is measured as 1x1.
                    setMeasuredDimension(1, 1);
                }
                else
                {
                    // Mode 2 fits the whole video inside the limits, leaving one axis short.
                    fitToSize(specWidth, specHeight, false);
                }
                break;
            case 5:
                if (scaledHeight == 0 || scaledWidth == 0)
                {
                    setMeasuredDimension(1, 1);
                }
                else
                {
                    // Mode 5 fills the limits, letting one axis extend past them.
                    fitToSize(specWidth, specHeight, true);
                }
                break;
            case 3:
                // Mode 3 takes the full limits and ignores the aspect ratio.
                setMeasuredDimension(specWidth, specHeight);
                break;
            case 1:
                // Mode 1 keeps the default measurement, using the layout size set by
                // setFullScreenMode.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        AmpLog.logDebug(TAG, "onPause()");
        if (playerController != null)
        {
            // The controller is released but kept, so onResume can initialize it again.
            playerController.release();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks the resume so the next ready state sends event 1.
        resumed = true;
        AmpLog.logDebug(TAG, "onResume()");
        if (playerController != null)
        {
            // The pending selection is marked and the listener re-attached before the player is
            // initialized again.
            playerController.markPendingSelection();
            playerController.setVideoListener(this);
            playerController.initializeIfNeeded();
        }
    }

    public void initPlayer(Context context)
    {
        // Each call replaces the controller with a new one that has a new random id.
        playerController = new PlayerController(context, exoEventsListener, AmpUtils.randomId());
        playerController.setVideoListener(this);
        playerController.setSurfaceHolder(getHolder());

        // setRenderer runs at most once per view, even when initPlayer runs again from
        // recoverPlayer.
        if (!rendererSet)
        {
            rendererSet = true;
            setRenderer(playerController.getGLRenderer());
        }

        // Stored settings are re-applied so that a rebuilt controller matches the one it replaces.
        if (startRequested)
        {
            playerController.enableSubtitles();
        }

        if (textOutput != null)
        {
            playerController.setAudioAttributes(textOutput);
        }

        if (textTracks != null)
        {
            playerController.setSideSubtitles(textTracks);
        }

        if (trackIndex != -1)
        {
            playerController.setTextGroup(trackIndex);
        }

        if (formatIndex != -1)
        {
            playerController.setTextTrack(formatIndex);
        }

        if (downloadRequestProvider != null)
        {
            playerController.setCacheProvider(downloadRequestProvider);
        }

        playerController.setPlayerContainer(this.container);
        // The controller reports size changes through playerListener, which drives
        // surfaceSizeUpdater.
        playerController.setAspectRatioListener(playerListener);
        playerController.updateAnalytics("sid");
    }

    @Override
    public void setDownloadRequestProvider(DownloadRequestProvider downloadRequestProvider)
    {
        // Stored so that initPlayer passes it to any later controller.
        this.downloadRequestProvider = downloadRequestProvider;
        if (playerController != null)
        {
            playerController.setCacheProvider(downloadRequestProvider);
        }
    }

    public void setTextRendererOutput(TextOutput output)
    {
        // Stored so that initPlayer passes it to any later controller through setAudioAttributes.
        textOutput = output;
        if (playerController == null)
        {
            return;
        }

        playerController.setAudioAttributes(output);
    }

    /**
     * When thumbnails are enabled and tracks already exist, the new tracks are inserted at index 0.
     * The controller receives the accumulated list.
     */
    public void addTextTracks(List<TextTrackInfo> tracks)
    {
        // An empty or missing list is replaced rather than appended to.
        if (textTracks == null || textTracks.isEmpty())
        {
            // Copied so that later additions also work for immutable lists
            textTracks = tracks == null ? null : new ArrayList<>(tracks);
        }
        else
        {
            if (isThumbnailsEnabled())
            {
                textTracks.addAll(0, tracks);
            }
            else
            {
                textTracks.addAll(tracks);
            }
        }

        if (playerController == null)
        {
            return;
        }

        playerController.setSideSubtitles(textTracks);
    }

    @Override
    public void setThumbnails(String setThumbnails)
    {
        // This flag must be set before addTextTracks so the thumbnail track lands at index 0.
        // Index 0 is the one selected by setCaptions(0, 0) below.
        thumbnailsEnabled = true;
        addTextTracks(Collections.singletonList(new TextTrackInfo("text/vtt", setThumbnails)));
        if (playerController == null)
        {
            return;
        }

        playerController.setCaptions(0, 0);
    }

    @Override
    public String getThumbnailsBasePath()
    {
        return thumbnailsBasePath;
    }

    @Override
    public String getProtocol()
    {
        // "Unknown" without a controller; otherwise the controller's stream type name.
        return playerController == null ? "Unknown" : playerController.getStreamType();
    }

    @Override
    public String getStreamsInfo()
    {
        throw new UnsupportedOperationException("getStreamsInfo() method not supported in MODE_EXO2");
    }

    @Override
    public double getRebufferingTime()
    {
        return 0d;
    }

    @Override
    public void setNetSessionMode(int mode)
    {
        throw new UnsupportedOperationException("setNetSessionMode() method not supported in MODE_EXO2");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
    {
        AmpLog.logDebug(TAG, "onPlaybackParametersChanged" + playbackParameters);
    }
}
