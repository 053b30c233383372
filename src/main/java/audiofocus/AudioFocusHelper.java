package audiofocus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the audio focus for a player's music stream.
 */
public class AudioFocusHelper {
    public final AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener listener;
    public boolean requested;

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isRequested() {
        return requested;
    }

    /** Focus that the system refuses is not held, so the next request asks again. */
    public void request(AudioManager.OnAudioFocusChangeListener focusListener) {
        listener = focusListener;
        requested = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandon() {
        if (listener != null) {
            audioManager.abandonAudioFocus(listener);
        }
        requested = false;
    }
}
