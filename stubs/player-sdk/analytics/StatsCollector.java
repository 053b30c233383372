/*
 * Stand-in for the player SDK's playback statistics collector, which is not served and whose
 * service can't be had. It keeps the last value of each statistic and sends nothing.
 */
package analytics;

import java.util.UUID;

public class StatsCollector {
    public boolean started;
    public long bitrate;
    public float playbackRate;
    public boolean paused;
    public String streamFormat;
    public boolean live;
    public int topBitrate;
    public UUID sessionId;

    public void start() {
        started = true;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setPlaybackRate(float playbackRate, boolean paused) {
        this.playbackRate = playbackRate;
        this.paused = paused;
    }

    public void setStreamFormat(String streamFormat) {
        this.streamFormat = streamFormat;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setTopBitrate(int topBitrate) {
        this.topBitrate = topBitrate;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }
}
