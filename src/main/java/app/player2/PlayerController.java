/*
 * Drives one ExoPlayer SimpleExoPlayer for a playback item, from building the player to track
 * selection, side subtitles, live speed control and analytics. play or initPlayer turns the item
 * into an intent, makes sure a data source factory exists, builds the player and its
 * DefaultTrackSelector only if none exists yet, then resolves the intent's URIs into a media
 * source or a cached MediaItem, seeks to any saved resume point and prepares. Track helpers read
 * and override the selector's mapped track info by renderer index 0, 1 or 2. The inner
 * PlaybackListener reapplies pending choices once playback is ready and saves or resets the resume
 * point on errors. release saves the position and drops every player-bound object, so the next
 * initPlayer builds a fresh player.
 */
package app.player2;

import analytics.StatsCollector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.download.DownloadManagerProvider;
import app.download.DownloadRequestProvider;
import app.player.ExoVideoView;
import app.player.VideoPlayerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.akamai.amp.media.VideoPlayerContainer;

import drm.DrmHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import model.AdBreakInfo;
import media.QualityLevel;

import mediasession.MediaPlayerHelper;
import mediasession.PlaybackCallbacks;

import player.util.PlayerIntents;
import player.util.AmpLog;

import settings.AppSettings;
import settings.LiveSettings;

/**
 * Acts as the player's video listener, registered in attachPlayerListeners for first-frame and
 * size callbacks, and as the PlaybackCallbacks target for mute, unmute and volume, which it passes
 * on to MediaPlayerHelper with the current player.
 */
public class PlayerController implements VideoListener, PlaybackCallbacks {

    // Managed item members
    public UUID drmSchemeUuid;
    public Context context;
    public SurfaceHolder surfaceHolder;
    /**
     * Copied from the player in release and applied to the next player in buildPlayer; init sets
     * it to true and setAutoPlay changes it without touching a running player.
     */
    public boolean playWhenReady;
    /**
     * Together with resumePosition this is the point the next initPlayer seeks to; -1 in either
     * one, as set by resetResumePosition, means start from the default position.
     */
    public int resumeWindow;
    public long resumePosition;
    public DefaultTrackSelector trackSelector;
    public DefaultTrackSelector.Parameters trackSelectionParameters;
    public Handler handler;
    public TrackGroupArray lastTrackGroups;
    /**
     * When set, its data source factory and download requests win over the network path in
     * ensureDataSourceFactory and createSource.
     */
    public DownloadRequestProvider cacheProvider;
    public DownloadManagerProvider downloadManagerProvider;
    public Surface surface;
    public EventLogger trackSelectionHelper;
    /**
     * Static, so one meter is shared by every instance; buildPlayer creates a default one only
     * while it is still null.
     */
    public static BandwidthMeter bandwidthMeter;
    public StatsCollector analytics;
    /**
     * Despite the name this is a TextOutput; it is added to the player as a text output, now if a
     * player exists and again on every rebuild.
     */
    public TextOutput audioAttributes;
    public MetadataOutput eventListener;
    /**
     * Set by every player error and cleared after a successful prepare; while set, position
     * discontinuities keep updating the resume point.
     */
    public boolean pendingRetry;
    /**
     * The last index passed to selectTrack, kept so that applyPendingState can select it again
     * once the player is ready; -1 means none.
     */
    public int pendingTrackIndex = -1;
    public boolean pendingSelection = false;
    public int extensionMode;
    public VideoPlayerContainer playerContainer;
    public ExoVideoView.PlayerEventListener aspectRatioListener;
    /**
     * Registered once on each new player in buildPlayer, so setEventListener can change or clear
     * the real receiver later without touching the player's outputs.
     */
    public MetadataOutput eventForwarder = new MetadataOutput() {
        @Override
        public void onMetadata(Metadata metadata) {
            if (null != PlayerController.this.eventListener) {
                PlayerController.this.eventListener.onMetadata(metadata);
            }
        }
    };

    // Media items
    public MediaItem mediaItem;
    public AdBreakInfo playbackItem;

    public String streamType;
    public static final String TAG = "c";

    /**
     * Only stored and returned by setBitrateIndex and getBitrateIndex; it is kept even when no
     * override can be applied.
     */
    public int selectedBitrate = 0;
    /**
     * Integer.MAX_VALUE means no cap; applyMaxBitrate pushes it into the selector when a player is
     * built, so setMaxBitrate alone does not affect a running player.
     */
    public int maxVideoBitrate = Integer.MAX_VALUE;
    public int captionGroup = 0;
    public int captionTrack = 0;
    /**
     * Holds the last content type from Util.inferContentType; the default 3 equals C.TYPE_OTHER,
     * the progressive case.
     */
    public int streamTypeIndex = 3;
    /**
     * Refreshed only by updateLivePlaybackSpeed, so getBufferedMs returns the value from its last
     * run, not a live reading.
     */
    public long bufferedDuration;
    /**
     * Mirrors the speed that updateLivePlaybackSpeed last set, 1.0 or 1.2, and is reported to
     * analytics under the "pr" key.
     */
    public float playbackSpeed = 1.0F;
    public boolean subtitlesRequested;
    /**
     * When non-null these tracks take precedence over embedded captions in applySubtitles.
     */
    public List<TextTrackInfo> sideSubtitles;
    // The source that setSideSubtitles merged last, and the merge it made of it.
    private MediaSource unsubtitledSource;
    private MediaSource subtitledSource;

    // Sources
    public MediaSource mediaSource;
    public DataSource.Factory dataSourceFactory;

    // Renderer Components
    public SimpleExoPlayer player;
    public Player.EventListener externalListener;
    public Player.EventListener videoListener;
    public MediaSourceEventListener analyticsListener;

    // Cookie manager
    public static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * The context is stored before init runs because init builds the default track selection
     * parameters from it.
     */
    public PlayerController(Context context, Player.EventListener listener, UUID drmSchemeUuid) {
        this.externalListener = listener;
        this.drmSchemeUuid = drmSchemeUuid;
        setContext(context);
        init();
    }

    /**
     * Runs when PlaybackListener sees STATE_READY. The pending flag is cleared before selectTrack
     * so a track marked once is reapplied once, while pendingTrackIndex itself stays set;
     * subtitles are reapplied on every ready state.
     */
    public final void applyPendingState() {
        if (pendingSelection && pendingTrackIndex != -1) {
            pendingSelection = false;
            selectTrack(pendingTrackIndex);
        }
        applySubtitles();
    }

    /**
     * Builds and prepares only when no player exists; an existing player is left as it is.
     */
    public void initializeIfNeeded() {
        if (player == null) {
            initPlayer();
        }
    }

    public void pausePlayback() {
        setPlayWhenReady(false);
    }

    /**
     * Example: an empty extension with a URL ending in ".ism/manifest(format=mpd-time-csf)" yields
     * "mpd", and any URL containing "m3u8" yields "m3u8". A non-empty extension is returned
     * unchanged, as is an empty one when neither pattern matches.
     */
    public final String resolveExtension(Uri uri, String extension) {
        // Infer the extension from the URL when none is given
        if (TextUtils.isEmpty(extension) && uri != null) {

            String url = uri.toString();
            if (url.endsWith(".ism/manifest(format=mpd-time-csf)")) {
                extension = "mpd";
            } else if (url.contains("m3u8")) {
                extension = "m3u8";
            }
        }
        return extension;
    }

    /**
     * start is in seconds: 30 gives a resumePosition of 30000 ms. With start 0 the resume position
     * from a previous release, or -1 after init, is kept, and because resumeWindow is forced to 0
     * the next initPlayer seeks only if that position is not -1.
     */
    public void play(AdBreakInfo playbackItem, int start) {
        // analytics is created in setPlayerContainer when the container is ready, and again here
        // after a release.
        if(this.playerContainer.isReady()) {
            if (this.analytics == null) {
                this.analytics = new StatsCollector();
            }
            this.analytics.start();
        }
        setPlaybackItem(playbackItem);
        resumeWindow = 0;
        if (start > 0) {
            resumePosition = start * 1000;
        }
        initPlayer();
        // Subtitles are applied again after initPlayer so that side subtitles and caption choices
        // also reach a player built in this call.
        applySubtitles();
        AmpLog.logDebug(TAG, "Using MODE_EXO2 v2.12.3 to play " + playbackItem.getUrl());
    }

    /**
     * Clearing the renderer 0 overrides hands video back to the adaptive selection;
     * selectTrack(-1) ends here.
     */
    public final void clearVideoOverride() {
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.clearSelectionOverrides(0);
        trackSelector.setParameters(parametersBuilder);
    }

    /**
     * Side subtitles win. Embedded captions are selected only when enableSubtitles was called and
     * no side list exists.
     */
    public final void applySubtitles() {
        if (sideSubtitles != null) {
            setSideSubtitles(sideSubtitles);
        } else if (subtitlesRequested) {
            applyCaptionSelection();
        }
    }

    public void reinitialize() {
        initPlayer();
    }

    /**
     * -1 in both fields tells initPlayer there is nothing to seek to.
     */
    public final void resetResumePosition() {
        resumeWindow = -1;
        resumePosition = -1L;
    }

    /**
     * Release the current player instance.
     */
    public void release() {
        // State is saved before player.release because savePlaybackState reads from the live
        // player. The selector, logger and analytics are dropped with it, and the video listeners
        // are cleared, so setVideoListener must be called again before the next build.
        if (null != player) {
            playWhenReady = player.getPlayWhenReady();
            savePlaybackState();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            analytics = null;
            clearVideoListener();
        }
    }

    /**
     * Does nothing unless hasCaptionTrack confirms that captionGroup and captionTrack point at an
     * existing text track, so an out-of-range pair is ignored silently.
     */
    public final void applyCaptionSelection() {
        if (!hasCaptionTrack()) {
            return;
        }
        TrackGroupArray textTrackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);

        DefaultTrackSelector.SelectionOverride ccOverride = new DefaultTrackSelector.SelectionOverride(captionGroup, captionTrack);

        setTrackSelection(2, textTrackGroups, ccOverride);

        AmpLog.logDebug(TAG, "Enabled Close Captions, track "
                + captionGroup + ", format " + captionTrack);
    }

    public void resumePlayback() {
        setPlayWhenReady(true);
    }

    public void enableSubtitles() {
        subtitlesRequested = true;
    }

    /**
     * The stored pair is reused later by applySubtitles, so it survives a player rebuild.
     */
    public void setCaptions(int group, int track) {
        captionGroup = group;
        captionTrack = track;
        applyCaptionSelection();
    }

    /**
     * Rounds to the nearest second, with halves going up: 1499 gives 1 and 1500 gives 2.
     */
    public final int roundToSeconds(long value) {
        return (int) ((value + 500L) / 1000L);
    }

    /**
     * Returns the groups of renderer index 1, or null when there is no selector or no mapped track
     * info yet.
     */
    public TrackGroupArray getAudioTrackGroups() {
        if (null == trackSelector) {
            return null;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (null != trackInfo) {
            return trackInfo.getTrackGroups(1);
        } else {
            return null;
        }
    }

    /**
     * Example: a duration of 60000 ms and a live offset of 3000 seek to 57000. The float offset is
     * cast to int before the subtraction.
     */
    public void seekToLiveEdge(){
      if (player == null) {
          return;
      }
      float expected = AppSettings.getInstance().getLiveSettings().getLiveOffset();
      long startTime = player.getDuration();
      long targetPos = startTime - (int) (expected);
      Log.d(TAG,"current position too far from the live edge, scrubbing to position "+targetPos);
      player.seekTo(targetPos);
    }

    /**
     * 0 both when no player exists and when the position is 0; otherwise milliseconds rounded to
     * whole seconds.
     */
    public int getCurrentSeconds() {
        if (null != player) {
            return toSecondsOrZero(getCurrentPosition());
        } else {
            return 0;
        }
    }

    /**
     * Changes only the track within the current caption group and applies it at once; setTextGroup
     * changes only the group.
     */
    public void setTextTrack(int index) {
        captionTrack = index;
        applyCaptionSelection();
    }

    public void setTextGroup(int index) {
        captionGroup = index;
        applyCaptionSelection();
    }

    /**
     * Walks selector, mapped info and renderer 2 groups in turn, returning false at the first
     * missing piece, then checks both caption indices against the group and track counts. Example:
     * with two groups, captionGroup 2 fails the range check.
     */
    public final boolean hasCaptionTrack() {
        if (null == trackSelector) {
            return false;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = this.trackSelector.getCurrentMappedTrackInfo();

        if (null == trackInfo) {
            return false;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(2);

        if (null == trackGroups) {
            return false;
        }

        if(captionGroup >= 0 && captionGroup < trackGroups.length){
            TrackGroup trackGroup = trackGroups.get(captionGroup);
            if(trackGroup == null){
                return  false;
            }
            if(captionTrack >= 0 && captionTrack < trackGroup.length){
                return  true;
            }
        }

        return false;
    }

    /**
     * Keys are track positions in the first video group and values are their bitrates, trick-play
     * tracks included, unlike getBitrates.
     */
    public HashMap<Integer, Integer> getBitrateMap() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        final int VIDEO_TRACK_GROUP = 0;
        TrackGroup videoTracks = getTrackFormats(VIDEO_TRACK_GROUP);
        if (videoTracks == null) {
            return map;
        }
        // Build map of track & bitrates
        for (int t = 0; t < videoTracks.length; t++) {
            Format format = videoTracks.getFormat(t);
            map.put(t, format.bitrate);
        }

        return map;
    }

    /**
     * Keeps the track order of the first video group; updateAnalytics reads the last entry of this
     * list for the "tb" value.
     */
    public List<QualityLevel> getBitrates() {
        List<QualityLevel> list = new ArrayList<>();
        TrackGroup videoTracks = getTrackFormats(0);
        if (videoTracks == null) {
            return list;
        }
        for (int i = 0; i < videoTracks.length; i++) {
            Format format = videoTracks.getFormat(i);
            // skip trick-play tracks
            if (format.roleFlags != 16384) {
                list.add(new QualityLevel(format.bitrate, format.width, format.height));
            }
        }
        return list;
    }

    public void stopPlayer() {
        if (null != player) {
            player.stop();
        }
    }

    /**
     * The difference is buffered time in milliseconds.
     */
    public final long getBufferedAhead() {
        if (null != player) {
            long pos = player.getCurrentPosition();
            long secondaryBufPos = player.getBufferedPosition();
            // Example: a current position of 10000 and a value of 12000 from player.getBufferedPosition() give 2000
            // ahead. Without a player the result is 0.
            return secondaryBufPos - pos;
        }
        return 0;
    }

    public void seekTo(long position) {
        if (null != player) {
            player.seekTo(position);
        }
    }


    /*
        Get the current (video) bitrate from the track matching the current format's width
     */
    public final long getCurrentBitrate() {
        // Scans only the first group of renderer 0 and returns the bitrate of the first track
        // whose width equals the playing format's width. Example: widths 640, 1280 and 1920 with a
        // 1280-wide picture return the second track's bitrate; no match returns 0.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (null == trackInfo) {
            return 0;
        }

        final int VIDEO_TRACK_GROUP = 0;
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(VIDEO_TRACK_GROUP);
        TrackGroup videoTracks = trackGroups.get(0);
        for (int i = 0; i < videoTracks.length; i++) {
            Format format = videoTracks.getFormat(i);
            if(format.width == player.getVideoFormat().width){
                return format.bitrate;
            }
        }

        return 0;
    }

    /**
     * Seconds are converted to milliseconds: 12 seeks to 12000.
     */
    public void seekToSeconds(int seconds) {
        seekTo(seconds * 1000);
    }

    /**
     * Counts every track of the first group of renderer 0, trick-play ones included.
     */
    public int getTrackCount() {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (null != trackInfo) {
            final int VIDEO_TRACK_GROUP_POOL = 0;
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(VIDEO_TRACK_GROUP_POOL);
            final int VIDEO_TRACK_GROUP = 0;
            TrackGroup videoTrackGroup = trackGroups.get(VIDEO_TRACK_GROUP);
            return videoTrackGroup.length;
        } else {
            return 0;
        }
    }


    /**
     * The override goes to renderer index 1 with group qRate and track 0, built by
     * createTrackOverride, replacing any override there; without a selector or without groups only
     * selectedBitrate is updated.
     */
    public void setBitrateIndex(int qRate) {
        selectedBitrate = qRate;
        if(trackSelector == null){
            return;
        }
        TrackGroupArray audioTracks = getAudioTrackGroups();
        DefaultTrackSelector.Parameters videoParams = trackSelector.getParameters();

        int trackCount = (audioTracks == null) ? 0 : audioTracks.length;
        if (trackCount <= 0) {
            return;
        }

        DefaultTrackSelector.ParametersBuilder parametersBuilder = videoParams.buildUpon();
        parametersBuilder.clearSelectionOverrides(1);
        DefaultTrackSelector.SelectionOverride override = createTrackOverride(qRate);
        parametersBuilder.setSelectionOverride(1, audioTracks, override);
        trackSelector.setParameters(parametersBuilder);

    }

    public long getBufferedMs() {
        return bufferedDuration;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter){
        PlayerController.bandwidthMeter = bandwidthMeter;
    }


    /**
     * Despite the name this returns the player's buffered percentage, 0 to 100, or 0 without a
     * player.
     */
    public int getPlaybackState(){
        return (null == player) ? 0 : player.getBufferedPercentage();
    }

    /**
     * qualityLevel counts only non-trick-play tracks. Example: tracks [A, trick, B, C] with
     * qualityLevel 1 skip the trick track and override with track number 2, B. When no track
     * matches, the parameters are left untouched.
     */
    public void overrideBitrate(int qualityLevel){
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (null != trackInfo) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(0);

            // Make sure the quality level is within the first video group
            if (qualityLevel <= trackGroups.get(0).length) {
                DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
                parametersBuilder.setRendererDisabled(0, false);
                TrackGroup videoTracks = trackGroups.get(0);
                int track = 0;
                // don't override with a trick-play track
                for (int trackNumber = 0; trackNumber < videoTracks.length; ++trackNumber) {
                    if(videoTracks.getFormat(trackNumber).roleFlags == 16384)
                        continue;
                    if (track == qualityLevel) {
                        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(0, trackNumber);
                        parametersBuilder.setSelectionOverride(0, trackGroups, override);
                        trackSelector.setParameters(parametersBuilder);
                        AmpLog.logDebug(TAG, "setBitrateIndexForPlay " + qualityLevel);
                        return;
                    }
                    ++track;
                }
            }
        }
    }

    public int getBitrateIndex() {
        return selectedBitrate;
    }

    public void setContext(Context context) {
        this.context = context;

    }

    /**
     * When the playing format carries no bitrate, getCurrentBitrate looks it up by width among the
     * listed tracks.
     */
    public long getBitrate() {
        // no player
        if (null == player) {
            return 0;
        }
        // no format
        Format format = player.getVideoFormat();
        if(format == null){
            return 0;
        }

        return (format.bitrate == Format.NO_VALUE) ? getCurrentBitrate() : format.bitrate;
    }


    /**
     * A cache provider's factory always replaces the current one. Without one, an existing factory
     * is kept; only when none exists is a new DownloadManagerProvider created and a factory built
     * from it.
     */
    public final void ensureDataSourceFactory(){
       DataSource.Factory factory = getDataSourceFactoryFor();
       if(factory == null){
            if(dataSourceFactory != null){
                return;
            }
            downloadManagerProvider = new DownloadManagerProvider(context);
            factory = PlayerFactories.buildDataSourceFactory(context, downloadManagerProvider);
       }
       dataSourceFactory = factory;
    }

    public long getCurrentPosition() {
        if (null == player) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * Applied to a freshly created selector in buildPlayer, on top of the parameters from init.
     */
    public final void applyMaxBitrate(){
        DefaultTrackSelector.Parameters trackParam = trackSelector.getParameters();
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackParam.buildUpon();
        parametersBuilder.setMaxVideoBitrate(maxVideoBitrate);
        trackSelector.setParameters(parametersBuilder.build());
    }

    /**
     * Returns C.TIME_UNSET without a player. Example: a current position of 10000 in a period
     * whose position in the window is 4000 gives 6000.
     */
    public long getPositionInWindow() {
        if (null == player) {
            return -9223372036854775807L;
        }
        long position = getCurrentPosition();
        Timeline currentTimeline = player.getCurrentTimeline();
        if (!currentTimeline.isEmpty()) {
            int currentWindowIndex = player.getCurrentPeriodIndex();
            Timeline.Period currentPeriod = new Timeline.Period();

            position -= currentTimeline.getPeriod(currentWindowIndex, currentPeriod).getPositionInWindowMs();
        }

        return position;
    }

    public void setCacheProvider(DownloadRequestProvider cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    /**
     * Keys are (group, track) pairs of renderer 2 in group then track order, kept by the
     * LinkedHashMap; the values come from TrackNames.getName.
     */
    public Map<Pair<Integer, Integer>, String> getTrackNames() {
        // returns an empty map when no track info is available
        Map map = new LinkedHashMap();
        if (null == trackSelector) {
            return map;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (null == trackInfo) {
            return map;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(2);

        if (trackGroups.length <= 0) {
            return map;
        }

        final int trackGroupCount = trackGroups.length;
        for (int i = 0; i < trackGroupCount; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            final int n = trackGroup.length;
            for (int j = 0; j < n; j++) {
              String language = TrackNames.getName(trackGroup.getFormat(j));
              Pair key = new Pair<Integer, Integer>(i,j);
              map.put(key, language);
            }
        }
        return map;
    }


    /**
     * Together with selectTrack, this makes applyPendingState reselect pendingTrackIndex at the
     * next ready state.
     */
    public void markPendingSelection(){
        pendingSelection = true;
    }

    public final DataSource.Factory getDataSourceFactoryFor() {
        DataSource.Factory dsf = null;
        if (cacheProvider == null) {
            return null;
        } else {
            dsf = cacheProvider.getDataSourceFactory();
        }

        return dsf;
    }

    public void setMaxBitrate(int maxBitrate) {
        maxVideoBitrate = maxBitrate;
    }

    public final DownloadRequest getCacheSource(Uri uri) {
        if (cacheProvider == null) {
            return null;
        }
        return cacheProvider.getDownloadRequest(uri);
    }

    public void setPlaybackItem(AdBreakInfo playbackItem) {
        this.playbackItem = playbackItem;
    }

    /**
     * C.TIME_UNSET, an unknown duration, is reported as 0.
     */
    public long getDuration() {
        if (null == player) {
            return 0;
        }
        long result = player.getDuration();
        return ((result == -9223372036854775807L) ? 0 : result);
    }

    public void setEventListener(MetadataOutput l) {
        this.eventListener = l;
    }

    public int getDurationSeconds() {
        return toSecondsOrZero(getDuration());
    }

    public void setPlayWhenReady(boolean playing) {
        if (null != player) {
            player.setPlayWhenReady(playing);
        }
    }

    public final ExoVideoView getVideoRenderer() {
        if (!playerContainer.hasPlayer()) {
            return null;
        }
        VideoPlayerView videoView = playerContainer.getVideoPlayer();
        if (!(videoView instanceof ExoVideoView)) {
            return null;
        }
        return (ExoVideoView) videoView;
    }

    /**
     * A real index is remembered for applyPendingState and applied through overrideBitrate; -1
     * returns video to adaptive selection.
     */
    public void selectTrack(int index){
        if(index != -1){
            pendingTrackIndex = index;
            overrideBitrate(index);
        }else{
            clearVideoOverride();
        }
    }

    public float getFrameRate() {
        return (null != player && null != player.getVideoFormat()) ? player.getVideoFormat().frameRate : 0.0F;
    }

    public void setExtensionMode(int extensionMode){
        this.extensionMode = extensionMode;
    }

    @Override
    public void mute() {
        MediaPlayerHelper.mute(this.player);
    }

    /**
     * The index is used as the group index with track 0, so each group contributes only its first
     * track.
     */
    public final DefaultTrackSelector.SelectionOverride createTrackOverride(int index) {
        return new DefaultTrackSelector.SelectionOverride(index, 0);
    }

    @Override
    public void unmute() {
        MediaPlayerHelper.unmute(this.player);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.playWhenReady = autoPlay;
    }

    /**
     * Reports playWhenReady, so a player that is buffering but set to play still counts as
     * playing.
     */
    public boolean isPlaying() {
        if (null != player) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    /**
     * The stored surface is set again by attachPlayerListeners on every newly built player.
     */
    public void setSurface(Surface surface){
        this.surface = surface;
        if (null != player) {
            player.setVideoSurface(surface);
        }
    }


    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (null != player) {
          player.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    /**
     * Unlike setSurfaceHolder the holder is not stored, so a rebuilt player returns to the stored
     * surfaceHolder.
     */
    public void attachSurfaceHolder(SurfaceHolder holder) {
        if (null != player) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    /**
     * Without a player this reports 4, the value of Player.STATE_ENDED; otherwise the player's own
     * state.
     */
    public int getPlayerState() {
        if (null == player) {
            return 4;
        }
        return player.getPlaybackState();
    }


    public void setAudioAttributes(TextOutput audioAttributes) {
        this.audioAttributes = audioAttributes;
        if (null == this.player) {
          return;
        }
      this.player.addTextOutput(audioAttributes);
    }


    /**
     * Nothing is registered unless both handler and listener are present; a null source is not
     * checked here.
     */
    public final void attachListener(MediaSource source, Handler handler, MediaSourceEventListener listener){
        if(handler != null && listener != null){
            source.addEventListener(handler,listener);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        AmpLog.logDebug(TAG, "onRenderedFirstFrame()");
    }

    /**
     * aspectRatioListener must be set before the first size change arrives, since it is called
     * without a check. Example: 1920x1080 with pixel ratio 1.0 logs 1.777…; a height of 0 logs 1.
     */
    @Override
    public void onVideoSizeChanged(int width, int height,int unAppliedRotationDegrees, float pixelWidthHeightRatio)
    {
          float aspectRatio = (height == 0) ? 1 : (width * pixelWidthHeightRatio)
                  / height;
          aspectRatioListener.onVideoSizeChanged(width, height);
          AmpLog.logDebug(TAG,"onVideoSizeChanged() "+width + "x" + height + " / Aspect ratio: " + aspectRatio);
    }

    /**
     * Maps 0 to 0 and rounds any other value to whole seconds through roundToSeconds.
     */
    public final int toSecondsOrZero(long value) {
        if (value == 0) {
            return 0;
        } else {
            return roundToSeconds(value);
        }
    }

    public void stop() {
        release();
    }

    public GLSurfaceView.Renderer getGLRenderer() {
         return null;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setAspectRatioListener(ExoVideoView.PlayerEventListener aspectRatioListener) {
        this.aspectRatioListener = aspectRatioListener;
    }

    public TrackGroupArray getVideoTrackGroups() {
        if (null == trackSelector) {
            return null;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (null == trackInfo) {
            return null;
        }
        return trackInfo.getTrackGroups(0);
    }

    /**
     * Seconds from the first window's start time, or C.TIME_UNSET when there is no player, the
     * timeline is empty or the start time is unknown.
     */
    public long getWindowTimeSeconds() {
        if (null != player) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                long windowTime = timeline.getWindow(0, new Timeline.Window()).windowStartTimeMs;
                if (windowTime != -9223372036854775807L) {
                    return toSecondsOrZero(windowTime);
                }
            }
        }
        return -9223372036854775807L;
    }

    /**
     * Keys are processed in the order given and unknown keys are ignored; nothing is sent unless
     * the container is ready and analytics exists, which release clears and play recreates.
     */
    public void updateAnalytics(String... keys) {
        if (!playerContainer.isReady()) {
            return;
        }
        if (analytics == null) {
            return;
        }
        for (String key : keys) {
            switch (key) {
                case "br":
                    // Bits per second become kbps: 2500000 gives 2500.
                    analytics.setBitrate(getBitrate() / 1000L);
                    break;
                case "pr":
                    // The second argument reports a paused state, taken as the inverse of
                    // playWhenReady.
                    analytics.setPlaybackRate(playbackSpeed, !isPlaying());
                    break;
                case "sf":
                    analytics.setStreamFormat(streamType);
                    break;
                case "st":
                    analytics.setLive(isLive());
                    break;
                case "tb":
                    {
                        // highest listed bitrate in kbps
                        List<QualityLevel> bitrates = getBitrates();
                        if (bitrates.isEmpty()) {
                            break;
                        }
                        // Example: a last entry of 4500000 sends 4500.
                        int topBitrate = bitrates.get(bitrates.size() - 1).getBitrate() / 1000;
                        analytics.setTopBitrate(topBitrate);
                        break;
                    }
                case "sid":
                    analytics.setSessionId(drmSchemeUuid);
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * Speeds playback up to 1.2x while the buffer is ahead of the live offset,
     * and jumps to the live edge when it falls too far behind.
     */
    public void updateLivePlaybackSpeed() {
        // Example: a live offset of 3000 gives a threshold of 4000. A buffer of 5000 at speed 1.0
        // moves to 1.2, and a buffer of 3500 at a higher speed drops back to 1.0. A buffer at or
        // above the maximum live distance seeks to the live edge instead, but only when seeking is
        // enabled in the settings.
        if (player != null) {
            LiveSettings liveSettings = AppSettings.getInstance().getLiveSettings();
            bufferedDuration = getBufferedAhead();
            if (liveSettings.isEnabled() && playbackSpeed < 1.3F) {
                float speedUpThreshold = liveSettings.getLiveOffset() + 1000;
                float maxLiveDistance = liveSettings.getMaxLiveDistance();
                if (bufferedDuration >= maxLiveDistance && liveSettings.isSeekToLiveEdgeEnabled()) {
                    seekToLiveEdge();
                } else {
                    PlaybackParameters parameters = player.getPlaybackParameters();
                    long buffered = bufferedDuration;
                    if (buffered <= speedUpThreshold && parameters.speed > 1.0F) {
                        playbackSpeed = 1.0F;
                        Log.d(TAG, "buffer Available: " + bufferedDuration + ", playback speed 1X");
                        player.setPlaybackParameters(new PlaybackParameters(1.0F, 1.0F));
                    } else if (buffered > speedUpThreshold && parameters.speed == 1.0F) {
                        playbackSpeed = 1.2F;
                        Log.d(TAG, "buffer Available: " + bufferedDuration + ", playback speed 1.2X");
                        player.setPlaybackParameters(new PlaybackParameters(1.2F, 1.0F));
                    }
                }
            }
        }
    }

    /**
     * Both a resolved media source and a player are needed; the answer itself comes from the
     * player's current window.
     */
    public boolean isLive() {
        MediaSource source = this.mediaSource;
        if (source == null) {
            return false;
        }
        return player != null && player.isCurrentWindowLive();
    }


    /**
     * Every factory uses dataSourceFactory, so ensureDataSourceFactory must run first, as
     * initPlayer does. For HLS, chunkless preparation follows the app settings.
     */
    public final MediaSource createMediaSource(int type, Uri uri, DrmSessionManager drmConfig){
        int mediaType =  type;
        MediaSource videoSource = null;

        // 0, 1, 2 and C.TYPE_OTHER map to DASH, Smooth, HLS and the progressive source. Any other value returns null
        // and leaves streamType unchanged.
        switch (mediaType) {
            case 0:
                streamType = "MPEG-DASH";
                videoSource =  new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmConfig).createMediaSource(MediaItem.fromUri(uri));
                break;
            case 2:
                streamType = "HLS";
                videoSource  =  new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmConfig).setAllowChunklessPreparation(AppSettings.getInstance().getHlsFactoryOption()).createMediaSource(MediaItem.fromUri(uri));
                break;
            case 1:
                streamType = "Smooth";
                videoSource = new SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmConfig).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:
                streamType = "PMD";
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmConfig).createMediaSource(MediaItem.fromUri(uri));
                break;
            default:
                break;
        }
        return videoSource;
    }

    public static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only errors whose type field is 0 qualify. The whole cause chain is walked, so a BehindLiveWindowException
        // wrapped at any depth still counts.
        if (e.type != 0) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Requires a live player; callers save before release and on errors so the next initPlayer can
     * seek back.
     */
    public final void savePlaybackState() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.getContentPosition();
    }


    public final void logStreamType(int stringId) {
        String stream = getStreamTypeLabel(stringId);
        logMessage(stream);
    }

    public final String getStreamTypeLabel(int stringId) {
        return PlayerMessages.get(stringId);
    }

    /**
     * Joins the label and the value with one space, for example a label followed by a MIME type or
     * an action.
     */
    public final String formatLabel(int stringId, String member) {
        String errorLabel = getStreamTypeLabel(stringId);
        return String.format("%s %s",errorLabel,member);
    }

    public final void logMessage(String message) {
        AmpLog.logError(TAG, message);
    }

    public SurfaceHolder getSurfaceHolder(){
        return surfaceHolder;
    }


    /**
     * Two outcomes: uncached content gets a media source by content type, with the listener
     * attached, while cached content returns null and leaves a MediaItem in the mediaItem field
     * instead. Example: the extension "m3u8" is inferred as ".m3u8", which gives content type 2
     * and an HLS source.
     */
    public final MediaSource createSource(Uri uri, String extension, Handler handler, MediaSourceEventListener listener, DrmSessionManager drmConfig) {
        MediaSource mediaSource = null;
        String fileExtension = resolveExtension(uri, extension);
        Intent intent = PlayerIntents.buildPlaybackIntent(playbackItem);
        MediaItem item = PlayerIntents.toMediaItem(playbackItem, intent);
        DownloadRequest contentInfo = getCacheSource(uri);

        if (contentInfo == null) {
            int contentType = TextUtils.isEmpty(fileExtension) ?
                    Util.inferContentType(uri) :
                    Util.inferContentType("." + fileExtension);

            // Recorded only for uncached content; cached items keep the previous value.
            streamTypeIndex = contentType;

            mediaSource = createMediaSource(contentType, uri, drmConfig);

            attachListener(mediaSource,handler,listener);
          }
          else{
            // Cached content is played as a media item instead of a media source
            mediaItem = item.buildUpon()
                  .setMediaId(contentInfo.id)
                  .setUri(contentInfo.uri)
                  .setCustomCacheKey(contentInfo.customCacheKey)
                  .setMimeType(contentInfo.mimeType)
                  .setStreamKeys(contentInfo.streamKeys)
                  .setDrmKeySetId(contentInfo.keySetId)
                  .setDrmLicenseRequestHeaders(AppSettings.getInstance().getRequestProperties())
                  .build();
        }

        return mediaSource;
    }

    @Override
    public void setVolume(float volume) {
          MediaPlayerHelper.setVolume(this.player, volume);
    }

    /**
     * new Handler() binds to the looper of the calling thread. The cookie handler is replaced only
     * if another one is installed, and the parameters built here become the base every new
     * selector starts from.
     */
    public void init() {

        playWhenReady = true;
        resetResumePosition();
        handler = new Handler();

        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(/* context= */ context);
        int sdkInt = Util.SDK_INT;
        trackSelectionParameters = builder.build();
    }

    /**
     * The renderer is enabled first so the override can take effect; a null override clears the
     * renderer's overrides instead.
     */
    public final void setTrackSelection(int trackType, TrackGroupArray trackGroups, DefaultTrackSelector.SelectionOverride override) {
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.setRendererDisabled(trackType, false);
        if (override != null) {
            parametersBuilder.setSelectionOverride(trackType, trackGroups, override);
        } else {
            parametersBuilder.clearSelectionOverrides(trackType);
        }
        trackSelector.setParameters(parametersBuilder);
    }

    /**
     * An HLS playlist MIME type gets a full HLS source. Any other type is loaded as a single
     * sample whose format carries the track's id, MIME type and language, with an unset duration.
     */
    public final MediaSource createSideSource(TextTrackInfo track) {
        MediaSource source = null;
        Uri uri = Uri.parse(track.getUri());
        String mimeType = track.getMimeType();

        if ("application/x-mpegURL".equals(mimeType)) {
            source = new HlsMediaSource.Factory(dataSourceFactory)
                    .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                    .createMediaSource(uri);
        } else {
            Format format = new Format.Builder().setId(track.getId()).setSampleMimeType(mimeType).setSelectionFlags(2).setLanguage(track.getLanguage()).build();

            source = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(uri, format, -9223372036854775807L);
        }

        return source;
    }

    /**
     * The main source comes first and each side track adds one more source, so n subtitle tracks
     * produce n + 1 merged sources.
     */
    public final MergingMediaSource concatSources(MediaSource mediaSource,List<TextTrackInfo> sideSubtitles) {

        List<MediaSource> sourcesList = new ArrayList<>();

        sourcesList.add(mediaSource);

        for (TextTrackInfo textTrackInfo : sideSubtitles) {

            MediaSource source = createSideSource(textTrackInfo);

            sourcesList.add(source);
        }

        MediaSource[] sources = new MediaSource[sourcesList.size()];

        sources = sourcesList.toArray(sources);

        return new MergingMediaSource(sources);

    }

    /**
     * Only the field is replaced; initPlayer calls applySubtitles before handing mediaSource to
     * the player, which is where the merge takes effect. Repeated calls rebuild from
     * unsubtitledSource, so the merges do not nest.
     */
    public void setSideSubtitles(List<TextTrackInfo> sideSubtitles) {
        this.sideSubtitles = sideSubtitles;
        // A source that is already merged is merged again from the source under it.
        MediaSource mediaSource = this.mediaSource == subtitledSource ? unsubtitledSource : this.mediaSource;
        if (null == mediaSource) {
            return;
        }
        unsubtitledSource = mediaSource;
        this.mediaSource = subtitledSource = concatSources(mediaSource,sideSubtitles);
    }

    /**
     * Returns only the first group for the given renderer index, or null when no selector or
     * mapped info exists.
     */
    public final TrackGroup getTrackFormats(int trackType) {

        MappingTrackSelector mappingSelector = trackSelector;
        if (null == mappingSelector) {
            return null;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = mappingSelector.getCurrentMappedTrackInfo();

        if (null == trackInfo) {
            return null;
        }
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(trackType);
        return trackGroups.get(0);
    }

    public void releaseQuietly() {
        release();
    }

    /**
     * The container must be set before play, getVideoRenderer or updateAnalytics, which read it
     * without a null check.
     */
    public void setPlayerContainer(VideoPlayerContainer playerContainer) {
        this.playerContainer = playerContainer;
        // analytics is created here for a ready container, and again by play after a release.
        if (this.playerContainer.isReady()) {
            this.analytics = new StatsCollector();
            this.analytics.start();
        }
    }

    /**
     * Returns the first track of the renderer 0 override, or -1 when no override is set or no
     * track info is available.
     */
    public int getSelectedTrack() {
        if (null == trackSelector) {
            return -1;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (null == trackInfo) {
            return -1;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(0);
        DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters().getSelectionOverride(0, trackGroups);
        if (override != null) {
            return  override.tracks[0];
        } else {
            return -1;
        }
    }

    public int getStreamTypeIndex() {
        return streamTypeIndex;
    }

    /**
     * The same view serves as the player event listener and as the media source listener that
     * resolveMediaSources attaches to each new source.
     */
    public void setVideoListener(ExoVideoView listener) {
        videoListener = listener;
        analyticsListener = listener;
    }

    public void clearVideoListener() {
        setVideoListener(null);
    }

    /*
    Registers the listeners, surfaces and outputs on the current player
     */
    public final void attachPlayerListeners() {
        // Expects a built player; buildPlayer calls this last, after every other listener is in
        // place.
        if(trackSelectionHelper == null){
            trackSelectionHelper = new EventLogger(trackSelector);
        }

        // debug listeners
        if (AmpLog.isLogEnabled()) {
            player.addListener(new PlaybackListener());
            player.addAnalyticsListener(trackSelectionHelper);
        }

        if (videoListener != null) {
            player.addListener(videoListener);
        }
        player.addVideoListener(this);
        // The stored holder and surface are reapplied here so a rebuilt player renders to the same
        // target.
        player.setVideoSurfaceHolder(surfaceHolder);

        if (surface != null) {
          player.setVideoSurface(surface);
        }

        if (audioAttributes != null) {
          player.addTextOutput(audioAttributes);
        }

        // Re-merges side subtitles for the new player; setSideSubtitles avoids wrapping an already
        // merged source twice.
        if (sideSubtitles != null) {
          setSideSubtitles(sideSubtitles);
        }

        ExoVideoView videoRenderer = getVideoRenderer();
        if(null != videoRenderer) {
            player.addListener(videoRenderer);
        }
    }


    /**
     * Builds the player and its track selector if they do not exist.
     *
     * @param intent the playback intent
     */
    public final void buildPlayer(Intent intent) {

        if (player != null) {
            return;
        }
        // An unrecognized ABR algorithm returns with player still null, which initPlayer reports
        // as a failed initialization.
        boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);

        String abrAlgorithm = intent.getStringExtra("abr_algorithm");

          ExoTrackSelection.Factory trackSelectionFactory;
          if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
              trackSelectionFactory = new AdaptiveTrackSelection.Factory();
          } else if ("random".equals(abrAlgorithm)) {
              trackSelectionFactory = new RandomTrackSelection.Factory();
          } else {
              logMessage("Unrecognized ABR algorithm");
              return;
          }
          lastTrackGroups = null;

          trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);

          trackSelectionHelper = new EventLogger(trackSelector);
          // The selector starts from the parameters built in init and then gets the video bitrate
          // cap.
          trackSelector.setParameters(trackSelectionParameters);


          // lastTrackGroups is cleared so the first onTracksChanged of the new player always
          // checks renderer support.
          lastTrackGroups = null;

          applyMaxBitrate();

          if(bandwidthMeter == null) {
              bandwidthMeter = new DefaultBandwidthMeter.Builder(this.context).build();
          }

          player =
                  new SimpleExoPlayer.Builder(/* context= */ context, PlayerFactories.buildRenderersFactory(context, preferExtensionDecoders))
                          .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                          .setLoadControl(AppSettings.getInstance().getLoadControl())
                          .setTrackSelector(trackSelector)
                          .setBandwidthMeter(bandwidthMeter)
                          .build();

          player.addListener(new PlaybackListener());

          player.setAudioAttributes(AudioAttributes.DEFAULT,false);

          if (externalListener != null) {
              player.addListener(externalListener);
          }

          // extensionMode is passed as the repeat mode, so it must hold a Player repeat mode
          // value.
          player.setRepeatMode(extensionMode);
          player.addMetadataOutput(eventForwarder);
          player.setPlayWhenReady(playWhenReady);

          attachPlayerListeners();
    }

    /**
     * Initializes the player.
     */
    public final void initPlayer() {

        // The intent is built even when a stop is requested, but nothing else runs in that case.
        Intent intent = PlayerIntents.buildPlaybackIntent(playbackItem);

        if(VideoPlayerContainer.stopRequested)
            return;

        if (AppSettings.getInstance().getLiveSettings().isEnabled()) {
            AppSettings.getInstance().getLiveSettings().prepare();
        }

        ensureDataSourceFactory();

        // An existing player is reused, so later calls only swap the media.
        buildPlayer(intent);

        if (null == player) {
            Log.e(TAG, "Player Initialization failed");
            return;
        }

        // Cleared so a cached item from an earlier call cannot be replayed when the new URIs are
        // not cached.
        mediaItem = null;
        resolveMediaSources(intent);

        boolean haveResumePosition = resumeWindow != -1 && resumePosition != -1L;

        // Subtitles are merged before the source is handed over. The seek comes first and
        // setMediaSource gets resetPosition false when a resume point exists, so that point is
        // kept; otherwise playback starts at the default position.
        if (mediaSource != null || mediaItem != null) {
            applySubtitles();
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }

            if(mediaItem != null) {
                player.setMediaItem(mediaItem, !haveResumePosition);
            } else{
                player.setMediaSource(mediaSource, !haveResumePosition);
            }

            player.prepare();
            pendingRetry = false;
        }else{
            Log.e(TAG, "MediaSource Initialization failed");
        }
    }

    public final void resolveMediaSources(Intent intent){

        MediaSource[] mediaSources;
        String[] extensions;

        // A DRM session manager is requested for each URI, and a URI only gets a source when that
        // manager is non-null.
        DrmHelper drmHelper = new DrmHelper(context, intent);
        String action = intent.getAction();
        Uri[] uris;

        if ("com.akamai.amp.exoplayer.demo.action.VIEW".equals(action)) {
            uris = new Uri[]{intent.getData()};
            extensions = new String[]{intent.getStringExtra("extension")};
        }
        else if ("com.akamai.amp.exoplayer.demo.action.VIEW_LIST".equals(action)) {
            String[] uriStrings = intent.getStringArrayExtra("uri_list");
            uris = new Uri[uriStrings.length];
            for (int i = 0; i < uriStrings.length; i++) {
                uris[i] = Uri.parse(uriStrings[i]);
            }
            extensions = intent.getStringArrayExtra("extension_list");
            if (extensions == null) {
                extensions = new String[uriStrings.length];
            }
        }
        else {
            // Any other action is logged with label 0 and leaves mediaSource as it was.
            logMessage(formatLabel(0,action));
            return;
        }
        // An empty list or a null first URI stops here, so the previous mediaSource stays in
        // place.
        if (uris.length == 0 || uris[0] == null) {
            return;
        }

        mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            DrmSessionManager drmConfig = drmHelper.getDrmSessionManager(AppSettings.getInstance().getDrmSecurityLevel());
            if (drmConfig != null) {
                mediaSources[i] = createSource(uris[i], extensions[i],handler,analyticsListener,drmConfig);
            }
        }

        // A single resolved source is used as is; several are wrapped together in a ConcatenatingMediaSource. A cached
        // item leaves its slot null, because it is played through mediaItem instead.
        this.mediaSource = (mediaSources.length == 1) ? mediaSources[0]: new ConcatenatingMediaSource(mediaSources);
    }


    /*
     * Player events: resume handling, error reporting and track change logging
     */
    public class PlaybackListener implements Player.EventListener {

        public PlaybackListener() {
        }

        /**
         * pendingRetry lasts from an error until the next successful prepare, so jumps in that
         * window move the resume point.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            if (pendingRetry) {
                // keep the position to resume from after a failed playback
                savePlaybackState();
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // Ready is the first point at which mapped track info exists, so pending track and
            // subtitle choices are applied here.
            if (state == Player.STATE_READY) {
                applyPendingState();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String message = null;

            // 1: renderer error
            if (error.type == 1) {

                Exception e = error.getRendererException();

                // Label 6 covers a failed decoder query, 5 and 4 a missing secure or non-secure
                // decoder for the MIME type, and 7 a named decoder that failed to initialize.
                if (e instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderError = (MediaCodecRenderer.DecoderInitializationException) e;
                    MediaCodecInfo info = decoderError.codecInfo;

                    if (info == null) {
                        if (decoderError.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            message = getStreamTypeLabel(6);
                        }
                        else {
                            int labelId = decoderError.secureDecoderRequired
                                    ? 5
                                    : 4;
                            message = formatLabel(labelId, decoderError.mimeType);
                        }
                    }
                    else {
                        message = formatLabel(7,
                                info.name);
                    }
                }

            }

            if (null != message) {
                logMessage(message);
            }

            // Marked before recovery so that discontinuities during the retry keep updating the
            // resume point.
            pendingRetry = true;

            // Falling behind the live window drops the resume point, so initPlayer reloads on the
            // same player at the default position; any other error keeps the current position for
            // a later retry.
            if (isBehindLiveWindow(error)) {
                resetResumePosition();
                initPlayer();
            }
            else {
                savePlaybackState();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // A group array identical to the last one seen is skipped, so each new set of groups
            // is checked once.
            if (trackGroups != lastTrackGroups) {

                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

                if (null != trackInfo) {
                    // Types 2 and 1 are checked for support value 1, and labels 8 and 9 are logged
                    // for them.
                    if (trackInfo.getTypeSupport(2) == 1) {
                        logStreamType(8);
                    }

                    if (trackInfo.getTypeSupport(1) == 1) {
                        logStreamType(9);
                    }

                }
                lastTrackGroups = trackGroups;
            }
        }

    }
}
