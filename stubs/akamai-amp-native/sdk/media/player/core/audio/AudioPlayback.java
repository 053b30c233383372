/* Stand-in for the vendor player SDK (not served): pauses and resumes the AudioTrack of an AudioController. */
package sdk.media.player.core.audio;

import com.akamai.amp.media.AudioController;

public final class AudioPlayback {
    private AudioPlayback() {
    }

    public static void pause(AudioController controller) {
        if (controller.audioTrack != null) {
            controller.audioTrack.pause();
        }
    }

    public static void resume(AudioController controller) {
        if (controller.audioTrack != null) {
            controller.audioTrack.play();
        }
    }
}
