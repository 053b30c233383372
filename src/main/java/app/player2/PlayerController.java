package app.player2;

import a5.f_2;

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

import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.source.dash.DashMediaSource;
import com.akamai.amp.exoplayer2.source.hls.HlsMediaSource;
import com.akamai.amp.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.akamai.amp.media.VideoPlayerContainer;

import drm.DrmHelper;

import f4.g1_2;
import f4.i1_2;
import f4.s1_2;
import f4.s_2;
import f4.v0_2;
import f4.x1_2;

import f6.h_2;

import h6.l_2;
import h6.q_2;

import j5.f0_2;
import j5.j0_2;
import j5.m_2;
import j5.p0_2;
import j5.x0_2;
import j5.x_2;
import j5.y0_2;
import j5.z0_2;

import j6.j_2;
import j6.o_2;
import j6.t0_2;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import k6.n_2;

import media.AdBreakInfo;
import media.BitrateInfo;

import n4.w_2;

import playback.MediaPlayerHelper;
import playback.PlaybackCallbacks;

import player.util.PlayerIntents;
import player.util.PlayerLog;

import settings.AppSettings;
import settings.ConfiguredPlayer;
import settings.LiveSettings;

public class PlayerController implements n_2, PlaybackCallbacks {

    // Managed item members
    public UUID drmSchemeUuid;
    public Context context;
    public SurfaceHolder surfaceHolder;
    public boolean playWhenReady;
    public int resumeWindow;
    public long resumePosition;
    public f6.f_2 trackSelector;
    public f6.f_2.d_2 trackSelectionParameters;
    public Handler handler;
    public z0_2 lastTrackGroups;
    public DownloadRequestProvider cacheProvider;
    public DownloadManagerProvider downloadManagerProvider;
    public Surface surface;
    public j_2 trackSelectionHelper;
    /**
     * Shared by every controller: setBandwidthMeter replaces it for all of them, and buildPlayer
     * creates one only when none is set.
     */
    public static h6.e_2 bandwidthMeter;
    public StatsCollector analytics;
    public v5.l_2 audioAttributes;
    public f_2 eventListener;
    public boolean pendingRetry;
    public int pendingTrackIndex = -1;
    public boolean pendingSelection = false;
    public int extensionMode;
    public VideoPlayerContainer playerContainer;
    public ExoVideoView.PlayerEventListener aspectRatioListener;
    public f_2 eventForwarder = new f_2() {
        @Override
        public void M(a5.a_2 metadata) {
            // The listener is read at call time, so setEventListener takes effect even after the
            // player is built.
            if (null != PlayerController.this.eventListener) {
                PlayerController.this.eventListener.M(metadata);
            }
        }
    };

    // Media items
    public v0_2 mediaItem;
    public AdBreakInfo playbackItem;

    public String streamType;
    public static final String TAG = "c";

    public int selectedBitrate = 0;
    public int maxVideoBitrate = Integer.MAX_VALUE;
    public int captionGroup = 0;
    public int captionTrack = 0;
    public int streamTypeIndex = 3;
    public long bufferedDuration;
    public float playbackSpeed = 1.0F;
    public boolean subtitlesRequested;
    public List<TextTrackInfo> sideSubtitles;

    // Sources
    public x_2 mediaSource;
    public l_2.a_2 dataSourceFactory;

    // Renderer Components
    public ConfiguredPlayer player;
    public i1_2.a_2 externalListener;
    public i1_2.a_2 videoListener;
    public f0_2 analyticsListener;

    // Cookie manager
    public static final CookieManager cookieManager = new CookieManager();

    static {
        // Cookies are accepted only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    public PlayerController(Context context, i1_2.a_2 listener, UUID drmSchemeUuid) {
        this.externalListener = listener;
        this.drmSchemeUuid = drmSchemeUuid;
        setContext(context);
        init();
    }

    public final void applyPendingState() {
        if (pendingSelection && pendingTrackIndex != -1) {
            // Cleared first, so one markPendingSelection call applies the selection only once.
            pendingSelection = false;
            selectTrack(pendingTrackIndex);
        }
        // Runs on every ready state, even when no track selection is pending.
        applySubtitles();
    }

    public void initializeIfNeeded() {
        if (player == null) {
            initPlayer();
        }
    }

    public void pausePlayback() {
        setPlayWhenReady(false);
    }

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

    public void play(AdBreakInfo playbackItem, int start) {
        // analytics is created only in setPlayerContainer when the container is ready.
        if(this.playerContainer.isReady()) {
            this.analytics.start();
        }
        setPlaybackItem(playbackItem);
        resumeWindow = 0;
        // Seconds become milliseconds, so 90 gives 90000. A start of 0 or less keeps the existing
        // resumeWindow and resumePosition.
        if (start > 0) {
            resumePosition = start * 1000;
        }
        initPlayer();
        applySubtitles();
        PlayerLog.logDebug(TAG, "Using MODE_EXO2 v2.12.3 to play " + playbackItem.getUrl());
    }

    public final void clearVideoOverride() {
        f6.f_2.e_2 parametersBuilder = trackSelector.o();
        parametersBuilder.e(0);
        trackSelector.N(parametersBuilder);
    }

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

    public final void resetResumePosition() {
        resumeWindow = -1;
        resumePosition = -1L;
    }

    /**
     * Release the current player instance.
     */
    public void release() {
        // Safe to call repeatedly; stop and releaseQuietly both end up here.
        if (null != player) {
            // Read from the player before it goes away, so a rebuilt player starts in the same
            // play or pause state.
            playWhenReady = player.g0();
            // Must run before the player is nulled, because savePlaybackState reads from it.
            savePlaybackState();
            player.q0();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            analytics = null;
            clearVideoListener();
        }
    }

    public final void applyCaptionSelection() {
        if (!hasCaptionTrack()) {
            return;
        }
        z0_2 textTrackGroups = trackSelector.g().g(2);

        f6.f_2.f_3 ccOverride = new f6.f_2.f_3(captionGroup, captionTrack);

        setTrackSelection(2, textTrackGroups, ccOverride);

        PlayerLog.logDebug(TAG, "Enabled Close Captions, track "
                + captionGroup + ", format " + captionTrack);
    }

    public void resumePlayback() {
        setPlayWhenReady(true);
    }

    public void enableSubtitles() {
        subtitlesRequested = true;
    }

    public void setCaptions(int group, int track) {
        captionGroup = group;
        captionTrack = track;
        applyCaptionSelection();
    }

    public final int roundToSeconds(long value) {
        // Rounds half up. For example, 1499 gives 1 and 1500 gives 2.
        return (int) ((value + 500L) / 1000L);
    }

    public z0_2 getAudioTrackGroups() {
        if (null == trackSelector) {
            return null;
        }
        h_2.a_2 trackInfo = trackSelector.g();
        if (null != trackInfo) {
            return trackInfo.g(1);
        } else {
            return null;
        }
    }

    public void seekToLiveEdge(){
      if (player == null) {
          return;
      }
      float expected = AppSettings.getInstance().getLiveSettings().getLiveOffset();
      long startTime = player.getDuration();
      // Example: a duration of 600000 and an offset of 3000 give a target of 597000. The float
      // offset is cut to an int, so fractions are dropped.
      long targetPos = startTime - (int) (expected);
      o_2.b(TAG,"current position too far from the live edge, scrubbing to position "+targetPos);
      player.o(targetPos);
    }

    public int getCurrentSeconds() {
        if (null != player) {
            return toSecondsOrZero(getCurrentPosition());
        } else {
            return 0;
        }
    }

    public void setTextTrack(int index) {
        captionTrack = index;
        applyCaptionSelection();
    }

    public void setTextGroup(int index) {
        captionGroup = index;
        applyCaptionSelection();
    }

    public final boolean hasCaptionTrack() {
        if (null == trackSelector) {
            return false;
        }

        h_2.a_2 trackInfo = this.trackSelector.g();

        if (null == trackInfo) {
            return false;
        }

        z0_2 trackGroups = trackInfo.g(2);

        if (null == trackGroups) {
            return false;
        }

        // Out-of-range caption indices are stored by setCaptions, setTextGroup and setTextTrack,
        // but nothing is selected until they fit the current text groups.
        if(captionGroup >= 0 && captionGroup < trackGroups.a){
            y0_2 trackGroup = trackGroups.a(captionGroup);
            if(trackGroup == null){
                return  false;
            }
            if(captionTrack >= 0 && captionTrack < trackGroup.a){
                return  true;
            }
        }

        return false;
    }

    public HashMap<Integer, Integer> getBitrateMap() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        final int VIDEO_TRACK_GROUP = 0;
        y0_2 videoTracks = getTrackFormats(VIDEO_TRACK_GROUP);
        if (videoTracks == null) {
            return map;
        }
        // Build map of track & bitrates
        for (int t = 0; t < videoTracks.a; t++) {
            Format format = videoTracks.a(t);
            map.put(t, format.bitrate);
        }

        return map;
    }

    public List<BitrateInfo> getBitrates() {
        List<BitrateInfo> list = new ArrayList<>();
        y0_2 videoTracks = getTrackFormats(0);
        if (videoTracks == null) {
            return list;
        }
        for (int i = 0; i < videoTracks.a; i++) {
            Format format = videoTracks.a(i);
            // skip trick-play tracks
            if (format.roleFlags != 16384) {
                list.add(new BitrateInfo(format.bitrate, format.width, format.height));
            }
        }
        return list;
    }

    public void stopPlayer() {
        if (null != player) {
            player.p();
        }
    }

    public final long getBufferedAhead() {
        if (null != player) {
            long pos = player.getCurrentPosition();
            long secondaryBufPos = player.k();
            // Example: a current position of 10000 and a value of 12000 from player.k() give 2000
            // ahead. Without a player the result is 0.
            return secondaryBufPos - pos;
        }
        return 0;
    }

    public void seekTo(long position) {
        if (null != player) {
            player.o(position);
        }
    }


    /*
        Get the current (video) bitrate from the track matching the current format's width
     */
    public final long getCurrentBitrate() {
        h_2.a_2 trackInfo = trackSelector.g();
        if (null == trackInfo) {
            return 0;
        }

        final int VIDEO_TRACK_GROUP = 0;
        z0_2 trackGroups = trackInfo.g(VIDEO_TRACK_GROUP);
        y0_2 videoTracks = trackGroups.a(0);
        for (int i = 0; i < videoTracks.a; i++) {
            Format format = videoTracks.a(i);
            if(format.width == player.l0().width){
                return format.bitrate;
            }
        }

        return 0;
    }

    public void seekToSeconds(int seconds) {
        seekTo(seconds * 1000);
    }

    public int getTrackCount() {
        h_2.a_2 trackInfo = trackSelector.g();
        if (null != trackInfo) {
            final int VIDEO_TRACK_GROUP_POOL = 0;
            z0_2 trackGroups = trackInfo.g(VIDEO_TRACK_GROUP_POOL);
            final int VIDEO_TRACK_GROUP = 0;
            y0_2 videoTrackGroup = trackGroups.a(VIDEO_TRACK_GROUP);
            return videoTrackGroup.a;
        } else {
            return 0;
        }
    }


    public void setBitrateIndex(int qRate) {
        // Stored even without a trackSelector, so getBitrateIndex reports it.
        selectedBitrate = qRate;
        if(trackSelector == null){
            return;
        }
        // The override goes to renderer 1, the one getAudioTrackGroups reads, with qRate as the
        // group and track 0.
        z0_2 audioTracks = getAudioTrackGroups();
        f6.f_2.d_2 videoParams = trackSelector.v();

        int trackCount = audioTracks.a;
        if (trackCount <= 0) {
            return;
        }

        f6.f_2.e_2 parametersBuilder = videoParams.f();
        parametersBuilder.e(1);
        f6.f_2.f_3 override = createTrackOverride(qRate);
        parametersBuilder.l(1, audioTracks, override);
        trackSelector.N(parametersBuilder);

    }

    public long getBufferedMs() {
        return bufferedDuration;
    }

    public void setBandwidthMeter(h6.e_2 bandwidthMeter){
        // Writes the static field, so this affects every PlayerController, not just this one.
        PlayerController.bandwidthMeter = bandwidthMeter;
    }


    public int getPlaybackState(){
        return (null == player) ? 0 : player.l();
    }

    public void overrideBitrate(int qualityLevel){
        h_2.a_2 trackInfo = trackSelector.g();
        if (null != trackInfo) {
            z0_2 trackGroups = trackInfo.g(0);

            // Make sure the quality level is within the first video group
            if (qualityLevel <= trackGroups.a(0).a) {
                f6.f_2.e_2 parametersBuilder = trackSelector.o();
                parametersBuilder.k(0, false);
                y0_2 videoTracks = trackGroups.a(0);
                int track = 0;
                // don't override with a trick-play track
                for (int trackNumber = 0; trackNumber < videoTracks.a; ++trackNumber) {
                    // Trick-play tracks (roleFlags 1 << 14) are not counted, so qualityLevel
                    // indexes the same list getBitrates returns. For example, with tracks [A,
                    // trick, B], level 1 maps to trackNumber 2.
                    if(videoTracks.a(trackNumber).roleFlags == 16384)
                        continue;
                    if (track == qualityLevel) {
                        f6.f_2.f_3 override = new f6.f_2.f_3(0, trackNumber);
                        parametersBuilder.l(0, trackGroups, override);
                        trackSelector.N(parametersBuilder);
                        PlayerLog.logDebug(TAG, "setBitrateIndexForPlay " + qualityLevel);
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

    public long getBitrate() {
        // no player
        if (null == player) {
            return 0;
        }
        // no format
        Format format = player.l0();
        if(format == null){
            return 0;
        }

        // Format.NO_VALUE falls back to the first track in the first video group whose width
        // matches the current format. If none matches, the result is 0.
        return (format.bitrate == Format.NO_VALUE) ? getCurrentBitrate() : format.bitrate;
    }


    public final void ensureDataSourceFactory(){
       l_2.a_2 factory = getDataSourceFactoryFor();
       // A factory from the cache provider always wins. Without one, an existing factory is kept.
       // Only when both are missing is a new one built with a fresh DownloadManagerProvider.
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

    public final void applyMaxBitrate(){
        f6.f_2.d_2 trackParam = trackSelector.v();
        f6.f_2.e_2 parametersBuilder = trackParam.f();
        parametersBuilder.i(maxVideoBitrate);
        trackSelector.M(parametersBuilder.a());
    }

    public long getPositionInWindow() {
        if (null == player) {
            // Without a player this returns the Long.MIN_VALUE + 1 marker, not 0 as
            // getCurrentPosition does.
            return -9223372036854775807L;
        }
        long position = getCurrentPosition();
        x1_2 currentTimeline = player.f();
        if (!currentTimeline.p()) {
            int currentWindowIndex = player.h();
            x1_2.b_2 currentPeriod = new x1_2.b_2();

            position -= currentTimeline.f(currentWindowIndex, currentPeriod).k();
        }

        return position;
    }

    public void setCacheProvider(DownloadRequestProvider cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    public Map<Pair<Integer, Integer>, String> getTrackNames() {
        // returns an empty map when no track info is available
        Map map = new LinkedHashMap();
        if (null == trackSelector) {
            return map;
        }

        h_2.a_2 trackInfo = trackSelector.g();

        if (null == trackInfo) {
            return map;
        }

        z0_2 trackGroups = trackInfo.g(2);

        if (trackGroups.a <= 0) {
            return map;
        }

        final int trackGroupCount = trackGroups.a;
        for (int i = 0; i < trackGroupCount; i++) {
            y0_2 trackGroup = trackGroups.a(i);
            final int n = trackGroup.a;
            for (int j = 0; j < n; j++) {
              // Built from nested loops over text groups and tracks, so the pair indices match
              // setCaptions.
              String language = TrackNames.getName(trackGroup.a(j));
              Pair key = new Pair<Integer, Integer>(i,j);
              map.put(key, language);
            }
        }
        return map;
    }


    public void markPendingSelection(){
        pendingSelection = true;
    }

    public final l_2.a_2 getDataSourceFactoryFor() {
        l_2.a_2 dsf = null;
        if (cacheProvider == null) {
            return null;
        } else {
            dsf = cacheProvider.getDataSourceFactory();
        }

        return dsf;
    }

    public void setMaxBitrate(int maxBitrate) {
        // Only stored. It takes effect when applyMaxBitrate runs during the next buildPlayer.
        maxVideoBitrate = maxBitrate;
    }

    public final h5.x_2 getCacheSource(Uri uri) {
        if (cacheProvider == null) {
            return null;
        }
        return cacheProvider.getDownloadRequest(uri);
    }

    public void setPlaybackItem(AdBreakInfo playbackItem) {
        this.playbackItem = playbackItem;
    }

    public long getDuration() {
        if (null == player) {
            return 0;
        }
        long result = player.getDuration();
        // -9223372036854775807L is Long.MIN_VALUE + 1, used as the "no time" marker. Here it is
        // reported as 0.
        return ((result == -9223372036854775807L) ? 0 : result);
    }

    public void setEventListener(f_2 l) {
        this.eventListener = l;
    }

    public int getDurationSeconds() {
        return toSecondsOrZero(getDuration());
    }

    public void setPlayWhenReady(boolean playing) {
        if (null != player) {
            player.w0(playing);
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

    public void selectTrack(int index){
        // -1 clears the video override. Any other index is remembered so applyPendingState can
        // reapply it once the player is ready.
        if(index != -1){
            pendingTrackIndex = index;
            overrideBitrate(index);
        }else{
            clearVideoOverride();
        }
    }

    public float getFrameRate() {
        return (null != player && null != player.l0()) ? player.l0().frameRate : 0.0F;
    }

    public void setExtensionMode(int extensionMode){
        this.extensionMode = extensionMode;
    }

    @Override
    public void mute() {
        MediaPlayerHelper.mute(this.player);
    }

    public final f6.f_2.f_3 createTrackOverride(int index) {
        return new f6.f_2.f_3(index, 0);
    }

    @Override
    public void unmute() {
        MediaPlayerHelper.unmute(this.player);
    }

    public void setAutoPlay(boolean autoPlay) {
        // Only stored for the next buildPlayer. release overwrites it with the player's current
        // state.
        this.playWhenReady = autoPlay;
    }

    public boolean isPlaying() {
        if (null != player) {
            return player.g0();
        }
        return false;
    }

    /**
     * Stored so attachPlayerListeners can hand it to a rebuilt player.
     */
    public void setSurface(Surface surface){
        this.surface = surface;
        if (null != player) {
            player.A0(surface);
        }
    }


    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (null != player) {
          player.B0(surfaceHolder);
        }
    }

    public void attachSurfaceHolder(SurfaceHolder holder) {
        // Unlike setSurfaceHolder, the holder is not stored, so a rebuilt player will not get it.
        if (null != player) {
            player.B0(holder);
        }
    }

    public int getPlayerState() {
        if (null == player) {
            // Without a player this reports 4, while getPlaybackState reports 0.
            return 4;
        }
        return player.j0();
    }


    public void setAudioAttributes(v5.l_2 audioAttributes) {
        // Stored and applied again by attachPlayerListeners after a rebuild.
        this.audioAttributes = audioAttributes;
        if (null == this.player) {
          return;
        }
      this.player.a0(audioAttributes);
    }


    public final void attachListener(x_2 source, Handler handler, f0_2 listener){
        if(handler != null && listener != null){
            source.h(handler,listener);
        }
    }

    @Override
    public void v() {
        PlayerLog.logDebug(TAG, "onRenderedFirstFrame()");
    }

    @Override
    public void e(int width, int height,int unAppliedRotationDegrees, float pixelWidthHeightRatio)
    {
          // A height of 0 yields 1 to avoid dividing by zero. For example, 1280x720 with a ratio
          // of 1.0 gives about 1.78.
          float aspectRatio = (height == 0) ? 1 : (width * pixelWidthHeightRatio)
                  / height;
          // aspectRatioListener must be set before the player reports a size, because there is no
          // null check here.
          aspectRatioListener.onVideoSizeChanged(width, height);
          PlayerLog.logDebug(TAG,"onVideoSizeChanged() "+width + "x" + height + " / Aspect ratio: " + aspectRatio);
    }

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

    public ConfiguredPlayer getPlayer() {
        return player;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setAspectRatioListener(ExoVideoView.PlayerEventListener aspectRatioListener) {
        this.aspectRatioListener = aspectRatioListener;
    }

    public z0_2 getVideoTrackGroups() {
        if (null == trackSelector) {
            return null;
        }
        h_2.a_2 trackInfo = trackSelector.g();
        if (null == trackInfo) {
            return null;
        }
        return trackInfo.g(0);
    }

    public long getWindowTimeSeconds() {
        if (null != player) {
            x1_2 timeline = player.f();
            if (!timeline.p()) {
                long windowTime = timeline.m(0, new x1_2.c_2()).f;
                if (windowTime != -9223372036854775807L) {
                    return toSecondsOrZero(windowTime);
                }
            }
        }
        // When unavailable, the raw Long.MIN_VALUE + 1 marker comes back instead of a number of
        // seconds. Callers must test for it, not for 0.
        return -9223372036854775807L;
    }

    public void updateAnalytics(String... keys) {
        // Does nothing until the container is ready and analytics exists. Unknown keys are
        // ignored.
        if (!playerContainer.isReady()) {
            return;
        }
        if (analytics == null) {
            return;
        }
        for (String key : keys) {
            switch (key) {
                case "br":
                    // Bits per second to kbps, so 2500000 gives 2500.
                    analytics.setBitrate(getBitrate() / 1000L);
                    break;
                case "pr":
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
                        int topBitrate = getBitrates().get(getBitrates().size() - 1).getBitrate() / 1000;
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
        if (player != null) {
            LiveSettings liveSettings = AppSettings.getInstance().getLiveSettings();
            bufferedDuration = getBufferedAhead();
            // Speeds of 1.3 or more stored in playbackSpeed are left alone.
            if (liveSettings.isEnabled() && playbackSpeed < 1.3F) {
                // Example: a live offset of 3000 gives a threshold of 4000. At 1x with 5000
                // buffered, speed goes to 1.2x. Once the buffer falls to 4000 or below, it returns
                // to 1x.
                float speedUpThreshold = liveSettings.getLiveOffset() + 1000;
                float maxLiveDistance = liveSettings.getMaxLiveDistance();
                // Past maxLiveDistance the player jumps to the live edge instead of speeding up,
                // but only when seek-to-live-edge is enabled.
                if (bufferedDuration >= maxLiveDistance && liveSettings.isSeekToLiveEdgeEnabled()) {
                    seekToLiveEdge();
                } else {
                    g1_2 parameters = player.i0();
                    long buffered = bufferedDuration;
                    // The current speed is checked on both branches, so a new value is sent only
                    // when the threshold is crossed, not on every call.
                    if (buffered <= speedUpThreshold && parameters.a > 1.0F) {
                        playbackSpeed = 1.0F;
                        o_2.b(TAG, "buffer Available: " + bufferedDuration + ", playback speed 1X");
                        player.x0(new g1_2(1.0F, 1.0F));
                    } else if (buffered > speedUpThreshold && parameters.a == 1.0F) {
                        playbackSpeed = 1.2F;
                        o_2.b(TAG, "buffer Available: " + bufferedDuration + ", playback speed 1.2X");
                        player.x0(new g1_2(1.2F, 1.0F));
                    }
                }
            }
        }
    }

    public boolean isLive() {
        x_2 source = this.mediaSource;
        if (source == null) {
            return false;
        }
        return source.isLive();
    }


    public final x_2 createMediaSource(int type, Uri uri, w_2 drmConfig){
        int mediaType =  type;
        x_2 videoSource = null;

        // 0, 1, 2 and 3 map to DASH, Smooth, HLS and the p0_2 source. Any other value returns null
        // and leaves streamType unchanged.
        switch (mediaType) {
            case 0:
                streamType = "MPEG-DASH";
                videoSource =  new DashMediaSource.Factory(dataSourceFactory).c(drmConfig).b(v0_2.b(uri));
                break;
            case 2:
                streamType = "HLS";
                videoSource  =  new HlsMediaSource.Factory(dataSourceFactory).c(drmConfig).g(AppSettings.getInstance().getHlsFactoryOption()).b(v0_2.b(uri));
                break;
            case 1:
                streamType = "Smooth";
                videoSource = new SsMediaSource.Factory(dataSourceFactory).c(drmConfig).b(v0_2.b(uri));
                break;
            case 3:
                streamType = "PMD";
                videoSource = new p0_2.b_2(dataSourceFactory).c(drmConfig).b(v0_2.b(uri));
                break;
            default:
                break;
        }
        return videoSource;
    }

    public static boolean isBehindLiveWindow(s_2 e) {
        // Only errors whose type field is 0 qualify. The whole cause chain is walked, so a j5.b_2
        // wrapped at any depth still counts.
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.i();
        while (cause != null) {
            if (cause instanceof j5.b_2) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    public final void savePlaybackState() {
        resumeWindow = player.d();
        resumePosition = player.j();
    }


    public final void logStreamType(int stringId) {
        String stream = getStreamTypeLabel(stringId);
        logMessage(stream);
    }

    public final String getStreamTypeLabel(int stringId) {
        return PlayerMessages.get(stringId);
    }

    public final String formatLabel(int stringId, String member) {
        String errorLabel = getStreamTypeLabel(stringId);
        return String.format("%s %s",errorLabel,member);
    }

    public final void logMessage(String message) {
        PlayerLog.logError(TAG, message);
    }

    public SurfaceHolder getSurfaceHolder(){
        return surfaceHolder;
    }


    public final x_2 createSource(Uri uri, String extension, Handler handler, f0_2 listener, w_2 drmConfig) {
        x_2 mediaSource = null;
        String fileExtension = resolveExtension(uri, extension);
        Intent intent = PlayerIntents.buildPlaybackIntent(playbackItem);
        v0_2 item = PlayerIntents.toMediaItem(playbackItem, intent);
        h5.x_2 contentInfo = getCacheSource(uri);

        // Without cached content, the extension decides the type when given; otherwise it is
        // inferred from the URI. The resulting int selects the branch in createMediaSource.
        if (contentInfo == null) {
            int contentType = TextUtils.isEmpty(fileExtension) ?
                    t0_2.k0(uri) :
                    t0_2.l0("." + fileExtension);

            streamTypeIndex = contentType;

            mediaSource = createMediaSource(contentType, uri, drmConfig);

            attachListener(mediaSource,handler,listener);
          }
          else{
            // Cached content is played as a media item instead of a media source
            mediaItem = item.a()
                  .j(contentInfo.a)
                  .p(contentInfo.b)
                  .b(contentInfo.f)
                  .l(contentInfo.c)
                  .m(contentInfo.d)
                  .d(contentInfo.e)
                  .e(AppSettings.getInstance().getMediaItemOption())
                  .a();
        }

        return mediaSource;
    }

    @Override
    public void setVolume(float volume) {
          MediaPlayerHelper.setVolume(this.player, volume);
    }

    public void init() {

        playWhenReady = true;
        resetResumePosition();
        handler = new Handler();

        // The cookie manager is static and installed as the process-wide default. The check avoids
        // re-installing it for every controller.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        f6.f_2.e_2 builder = new f6.f_2.e_2(/* context= */ context);
        int sdkInt = t0_2.a;
        trackSelectionParameters = builder.a();
    }

    public final void setTrackSelection(int trackType, z0_2 trackGroups, f6.f_2.f_3 override) {
        f6.f_2.e_2 parametersBuilder = trackSelector.o();
        // The renderer is re-enabled first. A null override clears this type's overrides instead
        // of setting one.
        parametersBuilder.k(trackType, false);
        if (override != null) {
            parametersBuilder.l(trackType, trackGroups, override);
        } else {
            parametersBuilder.e(trackType);
        }
        trackSelector.N(parametersBuilder);
    }

    public final x_2 createSideSource(TextTrackInfo track) {
        x_2 source = null;
        Uri uri = Uri.parse(track.getUri());
        String mimeType = track.getMimeType();

        // HLS subtitle playlists get their own HLS source. Every other mime type becomes a single
        // text sample source with an unset duration.
        if ("application/x-mpegURL".equals(mimeType)) {
            source = new HlsMediaSource.Factory(dataSourceFactory)
                    .j(new r5.a_2())
                    .e(uri);
        } else {
            Format format = Format.createTextSampleFormat(track.getId(), mimeType, 2, track.getLanguage());

            source = new x0_2.b_2(dataSourceFactory, trackSelector).a(uri, format, -9223372036854775807L);
        }

        return source;
    }

    public final j0_2 concatSources(x_2 mediaSource,List<TextTrackInfo> sideSubtitles) {

        List<x_2> sourcesList = new ArrayList<>();

        // The main source comes first, followed by one source per side track in list order.
        sourcesList.add(mediaSource);

        for (TextTrackInfo textTrackInfo : sideSubtitles) {

            x_2 source = createSideSource(textTrackInfo);

            sourcesList.add(source);
        }

        x_2[] sources = new x_2[sourcesList.size()];

        sources = sourcesList.toArray(sources);

        return new j0_2(sources);

    }

    public void setSideSubtitles(List<TextTrackInfo> sideSubtitles) {
        // The list is stored even without a media source, so applySubtitles and
        // attachPlayerListeners can apply it later.
        this.sideSubtitles = sideSubtitles;
        x_2 mediaSource = this.mediaSource;
        if (null == mediaSource) {
            return;
        }
        this.mediaSource = concatSources(mediaSource,sideSubtitles);
    }

    public final y0_2 getTrackFormats(int trackType) {

        h_2 mappingSelector = trackSelector;
        if (null == mappingSelector) {
            return null;
        }

        h_2.a_2 trackInfo = mappingSelector.g();

        if (null == trackInfo) {
            return null;
        }
        z0_2 trackGroups = trackInfo.g(trackType);
        // Only the first group of the given renderer type is returned.
        return trackGroups.a(0);
    }

    public void releaseQuietly() {
        release();
    }

    public void setPlayerContainer(VideoPlayerContainer playerContainer) {
        this.playerContainer = playerContainer;
        // analytics is created only here, and only for a ready container.
        if (this.playerContainer.isReady()) {
            this.analytics = new StatsCollector();
            this.analytics.start();
        }
    }

    public int getSelectedTrack() {
        if (null == trackSelector) {
            return -1;
        }
        h_2.a_2 trackInfo = trackSelector.g();

        if (null == trackInfo) {
            return -1;
        }

        z0_2 trackGroups = trackInfo.g(0);
        f6.f_2.f_3 override = trackSelector.v().i(0, trackGroups);
        if (override != null) {
            // Returns -1 when there is no trackSelector, no track info, or no video override.
            return  override.b[0];
        } else {
            return -1;
        }
    }

    public int getStreamTypeIndex() {
        return streamTypeIndex;
    }

    public void setVideoListener(ExoVideoView listener) {
        videoListener = listener;
        // One object serves as both the video listener and the analytics listener for new media
        // sources.
        analyticsListener = listener;
    }

    public void clearVideoListener() {
        setVideoListener(null);
    }

    /*
    Registers the listeners, surfaces and outputs on the current player
     */
    public final void attachPlayerListeners() {
        if(trackSelectionHelper == null){
            trackSelectionHelper = new j_2(trackSelector);
        }

        // debug listeners
        if (PlayerLog.isLogEnabled()) {
            player.Y(new PlaybackListener());
            player.X(trackSelectionHelper);
        }

        player.Y(videoListener);
        player.b0(this);
        // The holder is always passed, even when null. The surface below is passed only when one
        // has been set.
        player.B0(surfaceHolder);

        if (surface != null) {
          player.A0(surface);
        }

        if (audioAttributes != null) {
          player.a0(audioAttributes);
        }

        if (sideSubtitles != null) {
          setSideSubtitles(sideSubtitles);
        }

        ExoVideoView videoRenderer = getVideoRenderer();
        if(null != videoRenderer) {
            player.Y(videoRenderer);
        }
    }


    /**
     * Builds the player and its track selector if they do not exist.
     *
     * @param intent the playback intent
     */
    public final void buildPlayer(Intent intent) {

        // An existing player is reused as is. Settings stored since it was built, such as
        // maxVideoBitrate, are applied only after release.
        if (player != null) {
            return;
        }
        boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);

        String abrAlgorithm = intent.getStringExtra("abr_algorithm");

          f6.l_2.b_2 trackSelectionFactory;
          if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
              trackSelectionFactory = new f6.a_2.d_2();
          } else if ("random".equals(abrAlgorithm)) {
              trackSelectionFactory = new f6.j_2.a_2();
          } else {
              logMessage("Unrecognized ABR algorithm");
              // player stays null, so initPlayer logs an initialization failure.
              return;
          }
          lastTrackGroups = null;

          trackSelectionHelper = new j_2(trackSelector);

          trackSelector = new f6.f_2(context, trackSelectionFactory);
          // applyMaxBitrate builds on the parameters set here, so it must come after this line.
          trackSelector.M(trackSelectionParameters);


          lastTrackGroups = null;

          applyMaxBitrate();

          if(bandwidthMeter == null) {
              bandwidthMeter = new q_2.b_2(this.context).a();
          }

          player =
                  new s1_2.b_2(/* context= */ context, PlayerFactories.buildRenderersFactory(context, preferExtensionDecoders))
                          .x(new m_2(dataSourceFactory,trackSelector))
                          .w(AppSettings.getInstance().getLoadControl())
                          .y(trackSelector)
                          .v(bandwidthMeter)
                          .u();

          player.Y(new PlaybackListener());

          player.u0(j4.e_2.f,false);

          if (externalListener != null) {
              player.Y(externalListener);
          }

          player.y0(extensionMode);
          player.Z(eventForwarder);
          // Applies playWhenReady as set by init, setAutoPlay or the last release.
          player.w0(playWhenReady);

          attachPlayerListeners();
    }

    /**
     * Initializes the player.
     */
    public final void initPlayer() {

        Intent intent = PlayerIntents.buildPlaybackIntent(playbackItem);

        // A stop requested through the static container flag aborts before anything is built.
        if(VideoPlayerContainer.stopRequested)
            return;

        if (AppSettings.getInstance().getLiveSettings().isEnabled()) {
            // Live settings are prepared before the player exists, so the speed and live-edge
            // logic read fresh values.
            AppSettings.getInstance().getLiveSettings().prepare();
        }

        ensureDataSourceFactory();

        buildPlayer(intent);

        if (null == player) {
            o_2.c(TAG, "Player Initialization failed");
            return;
        }

        // Cleared before resolving so that a cached item from an earlier call is never played
        // again. After resolveMediaSources, a non-null mediaItem takes precedence over
        // mediaSource.
        mediaItem = null;
        resolveMediaSources(intent);

        boolean haveResumePosition = resumeWindow != -1 && resumePosition != -1L;

        if (mediaSource != null || mediaItem != null) {
            // Runs before the source is handed to the player, so that side subtitles concatenated
            // into mediaSource are part of what gets prepared.
            applySubtitles();
            // A resume position needs both markers set. resetResumePosition stores -1 in each,
            // which means start from the default position.
            if (haveResumePosition) {
                player.g(resumeWindow, resumePosition);
            }

            if(mediaItem != null) {
                // The flag is true only when there is no resume position to keep.
                player.r(mediaItem, !haveResumePosition);
            } else{
                player.v0(mediaSource, !haveResumePosition);
            }

            player.p0();
            // Cleared only after prepare has been called. The error listener sets it again on the
            // next failure.
            pendingRetry = false;
        }else{
            o_2.c(TAG, "MediaSource Initialization failed");
        }
    }

    public final void resolveMediaSources(Intent intent){

        x_2[] mediaSources;
        String[] extensions;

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
                // Without an extension list, every URI infers its own type.
                extensions = new String[uriStrings.length];
            }
        }
        else {
            // Any other action is logged with label 0 and leaves mediaSource unchanged.
            logMessage(formatLabel(0,action));
            return;
        }
        if (intent.getData() == null) {
            return;
        }

        mediaSources = new x_2[uris.length];
        for (int i = 0; i < uris.length; i++) {
            w_2 drmConfig = drmHelper.getDrmSessionManager(AppSettings.getInstance().getDrmOption());
            if (drmConfig != null) {
                mediaSources[i] = createSource(uris[i], extensions[i],handler,analyticsListener,drmConfig);
            }
        }

        // A single resolved source is used as is; several are wrapped together in j5.k_2. A cached
        // item leaves its slot null, because it is played through mediaItem instead.
        this.mediaSource = (mediaSources.length == 1) ? mediaSources[0]: new j5.k_2(mediaSources);
    }


    /*
     * Player events: resume handling, error reporting and track change logging
     */
    public class PlaybackListener implements i1_2.a_2 {

        public PlaybackListener() {
        }

        @Override
        public void A(int reason) {
            if (pendingRetry) {
                // keep the position to resume from after a failed playback
                savePlaybackState();
            }
        }

        @Override
        public void k(int state) {
            // 3: ready
            if (state == 3) {
                // State 3 is the ready state, as noted above.
                applyPendingState();
            }
        }

        @Override
        public void O(s_2 error) {
            String message = null;

            // 1: renderer error
            if (error.a == 1) {

                Exception e = error.h();

                if (e instanceof z4.n_2.a_2) {
                    z4.n_2.a_2 decoderError = (z4.n_2.a_2) e;
                    z4.k_2 info = decoderError.c;

                    if (info == null) {
                        if (decoderError.getCause() instanceof z4.y_2.c_2) {
                            message = getStreamTypeLabel(6);
                        }
                        else {
                            int labelId = decoderError.b
                                    ? 5
                                    : 4;
                            message = formatLabel(labelId, decoderError.a);
                        }
                    }
                    else {
                        message = formatLabel(7,
                                info.a);
                    }
                }

            }

            if (null != message) {
                logMessage(message);
            }

            // While this is set, the discontinuity callback keeps saving the playback state for
            // the retry.
            pendingRetry = true;

            // A behind-live-window error discards the resume position and rebuilds from the
            // default position. Any other error saves the position, so the next initPlayer resumes
            // there.
            if (isBehindLiveWindow(error)) {
                resetResumePosition();
                initPlayer();
            }
            else {
                savePlaybackState();
            }
        }

        @Override
        public void P(z0_2 trackGroups, f6.m_2 trackSelections) {
            // Identity comparison, so the log lines run once per new track groups object, not once
            // per selection change.
            if (trackGroups != lastTrackGroups) {

                h_2.a_2 trackInfo = trackSelector.g();

                if (null != trackInfo) {
                    if (trackInfo.i(2) == 1) {
                        logStreamType(8);
                    }

                    if (trackInfo.i(1) == 1) {
                        logStreamType(9);
                    }

                }
                lastTrackGroups = trackGroups;
            }
        }

    }
}
