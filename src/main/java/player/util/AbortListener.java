package player.util;

/**
 * Told when a player aborts its playback.
 */
public interface AbortListener {
    void onPlaybackAborted();
}
