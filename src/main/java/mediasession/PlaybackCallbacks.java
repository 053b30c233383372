package mediasession;

/**
 * What a media session asks of the player that holds it. A player answers the calls that its
 * engine supports; the others do nothing.
 */
public interface PlaybackCallbacks {
    default void onPlaybackStart() {
    }

    default void onPlaybackStop() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void seekToEnd() {
    }

    default boolean isPaused() {
        return false;
    }

    default boolean isEnded() {
        return false;
    }

    default void mute() {
    }

    default void unmute() {
    }

    default void setVolume(float volume) {
    }

    default void updateMediaSession() {
    }

    default void releaseMediaSession() {
    }
}
