/* Stand-in for the vendor player SDK (not served): the audio side of a renderer. */
package sdk.media.player.core.audio;

public interface AudioOutput {
    void resumeAudio();

    void pauseAudio();

    void setVolume(float leftChannelVolume);
}
