package mediasession;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.SimpleExoPlayer;

import app.player.VideoPlayerView;
import app.player2.PlayerController;

/**
 * The media session of the players: which player takes the session's commands, whether the
 * session is active, and the volume set on the engine that plays.
 */
public final class MediaPlayerHelper {
    /** The volume while another app holds the audio focus and lets this one duck. */
    public static final float DUCK_VOLUME = 0.2f;

    public static PlaybackCallbacks callbacks;
    /** The Android MediaPlayer of the native player that holds the session, if any. */
    public static MediaPlayer mediaPlayer;
    public static boolean sessionActive;

    private MediaPlayerHelper() {
    }

    public static void setCallbacks(PlaybackCallbacks playbackCallbacks) {
        callbacks = playbackCallbacks;
    }

    /** The player that starts or resumes takes the session and makes it active. */
    public static void attachSession(PlaybackCallbacks playbackCallbacks) {
        callbacks = playbackCallbacks;
        sessionActive = true;
    }

    public static void updateSession(PlaybackCallbacks playbackCallbacks) {
        callbacks = playbackCallbacks;
    }

    /** Only the player that holds the session can release it. */
    public static void releaseSession(PlaybackCallbacks playbackCallbacks) {
        if (callbacks == playbackCallbacks) {
            sessionActive = false;
        }
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void updateMediaSession(MediaPlayer player) {
        mediaPlayer = player;
    }

    public static void releaseMediaSession(MediaPlayer player) {
        if (mediaPlayer == player) {
            mediaPlayer = null;
            sessionActive = false;
        }
    }

    public static void setMuted(VideoPlayerView view, boolean muted) {
        view.setVolume(muted ? 0f : 1f);
    }

    /** A view without an engine of its own sets the volume of the session's MediaPlayer. */
    public static void setVolume(VideoPlayerView view, float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public static void setVolume(SimpleExoPlayer player, float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public static void mute(SimpleExoPlayer player) {
        setVolume(player, 0f);
    }

    public static void unmute(SimpleExoPlayer player) {
        setVolume(player, 1f);
    }

    public static void start(PlayerController controller) {
        if (controller != null) {
            controller.resumePlayback();
        }
    }

    public static void stop(PlayerController controller) {
        if (controller != null) {
            controller.pausePlayback();
        }
    }
}
