/*
 * Holds the flags and numbers that the controls overlay reads to decide what to show. Each setter
 * stores its value as given, with no checks or side effects, so callers keep the fields consistent
 * with one another. Volume starts on, every other flag starts false, the numbers start at zero and
 * the stream info starts null. The live-related queries all read the one live flag rather than
 * state of their own, and the seek time is stamped from the wall clock.
 */
package app.player.ui;

import android.content.Context;

/**
 * What the controls overlay shows: playback paused or loading, ads, captions, volume, full screen,
 * the live position, the skip and replay steps and when the user last sought.
 */
public class OverlayState {
    /**
     * All of these start false, so a fresh state is not paused, not loading, shows no ad and is
     * not live.
     */
    private boolean paused, loading, adPlaying, casting, live, fullscreen, overlayReady, playbackActive;
    /**
     * volumeOn is the only flag that starts true, so a new overlay shows sound as on before any
     * volume is set.
     */
    private boolean captionsOn, captionsSelectedByUser, volumeOn = true;
    private int volumeLevel, livePosition, replaySeconds, skipSeconds;
    private long lastSeekTime;
    private Object streamInfo;

    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public boolean isLoading() { return loading; }
    public void setLoading(boolean loading) { this.loading = loading; }
    public boolean isAdPlaying() { return adPlaying; }
    public void setAdPlaying(boolean adPlaying) { this.adPlaying = adPlaying; }
    public boolean isCasting() { return casting; }
    public void setCasting(boolean casting) { this.casting = casting; }
    public boolean isLive() { return live; }
    public void setLive(boolean live) { this.live = live; }
    /** Only a live stream seeks to its live edge. */
    public boolean isLiveSeekEnabled() { return live; }
    public boolean isFullscreen() { return fullscreen; }
    public void setFullscreen(boolean fullscreen) { this.fullscreen = fullscreen; }
    public boolean isOverlayReady() { return overlayReady; }
    public void setOverlayReady(boolean overlayReady) { this.overlayReady = overlayReady; }
    public boolean isCaptionsOn() { return captionsOn; }
    public void setCaptionsOn(boolean captionsOn) { this.captionsOn = captionsOn; }
    public boolean isCaptionsSelectedByUser() { return captionsSelectedByUser; }
    public void setCaptionsSelectedByUser(boolean selected) { this.captionsSelectedByUser = selected; }
    public boolean isVolumeOn() { return volumeOn; }
    public void setVolumeOn(boolean volumeOn) { this.volumeOn = volumeOn; }
    public int getVolumeLevel() { return volumeLevel; }
    public void setVolumeLevel(int volumeLevel) { this.volumeLevel = volumeLevel; }
    public int getLivePosition() { return livePosition; }
    public void setLivePosition(int livePosition) { this.livePosition = livePosition; }
    public int getReplaySeconds() { return replaySeconds; }
    public void setReplaySeconds(int replaySeconds) { this.replaySeconds = replaySeconds; }
    public int getSkipSeconds() { return skipSeconds; }
    public void setSkipSeconds(int skipSeconds) { this.skipSeconds = skipSeconds; }
    public Object getStreamInfo() { return streamInfo; }
    public void setStreamInfo(Object streamInfo) { this.streamInfo = streamInfo; }
    /**
     * Stays 0 until markSeekTime is first called, so a zero here means no seek has been recorded
     * yet.
     */
    public long getLastSeekTime() { return lastSeekTime; }

    public void markSeekTime() {
        // Wall-clock milliseconds, so subtracting getLastSeekTime from System.currentTimeMillis
        // gives the time since the user last sought.
        lastSeekTime = System.currentTimeMillis();
    }

    /** Live streams count the time left down to the live edge. */
    public boolean showsNegativeRemainingTime() {
        // Reads the same flag as isLiveSeekEnabled, so setLive switches both behaviours on or off
        // together.
        return live;
    }

    public boolean isPlaybackActive() { return playbackActive; }

    public void setPlaybackActive(Context context, boolean active) {
        playbackActive = active;
    }
}
