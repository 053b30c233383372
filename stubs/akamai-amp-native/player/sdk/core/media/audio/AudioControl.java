/* Stand-in for the vendor player SDK (not served): volume and mute of a player's audio. */
package player.sdk.core.media.audio;

public interface AudioControl {
    void setVolume(float volume);

    void unmute();

    void mute();
}
