/* Stand-in for the vendor player SDK (not served): its native media engine, as NativeMediaPlayerHelper implements it. */
package player.sdk.core.media;

import android.view.Surface;

import com.akamai.amp.media.hls.PlayingSegmentInfo;

public interface MediaPlayerEngine {
    boolean isInitialized();

    void close();

    boolean enqueueSegment(String url, byte[] data, boolean newUrl, boolean lastSegment, int notUsed,
                           boolean mediaChange, int position, int mediaSegmentIndex);

    void clearBuffer();

    long getTimePosition();

    int getBufferInQueue();

    int getBitrateOfLastSegmentPushed();

    int getCurrentPosition(PlayingSegmentInfo playingSegmentInfo);

    boolean createStreamingMediaPlayer();

    boolean initNativeEngine();

    void setSurface(Surface surface);

    void setPlayingPauseState(boolean state);

    void releasePlayer();

    void shutdownNativeMediaEngine();

    void initEventCallbacks();

    void setVideoView(PlayerVideoView videoView);

    void unmute();

    void mute();

    void setVolume(float volume);
}
