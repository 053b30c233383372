/* Stand-in for the vendor player SDK (not served): mutes and unmutes an AudioTrack, if there is one. */
package player.sdk.core.media.audio;

import android.media.AudioTrack;

public final class AudioTrackUtils {
    private AudioTrackUtils() {
    }

    public static void mute(AudioTrack audioTrack) {
        if (audioTrack != null) {
            audioTrack.setVolume(0f);
        }
    }

    public static void unmute(AudioTrack audioTrack) {
        if (audioTrack != null) {
            audioTrack.setVolume(1f);
        }
    }
}
