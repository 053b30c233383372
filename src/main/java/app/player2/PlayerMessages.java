/*
 * Maps a message number to its fixed log text for decoder and intent errors. Numbers without a
 * text of their own fall through to a generic text that carries the number.
 */
package app.player2;

/**
 * The player's log messages by number.
 */
public final class PlayerMessages {

    private PlayerMessages() {
    }

    public static String get(int id) {
        switch (id) {
            case 0:
                return "Unexpected intent action:";
            case 4:
                return "This device does not provide a decoder for";
            case 5:
                return "This device does not provide a secure decoder for";
            case 6:
                return "Unable to query device decoders";
            case 7:
                return "Unable to instantiate decoder";
            case 8:
                return "Media includes video tracks, but none are playable by this device";
            case 9:
                return "Media includes audio tracks, but none are playable by this device";
            default:
                // For example, get(3) returns "Playback error 3", and a negative id such as -1
                // gives "Playback error -1".
                return "Playback error " + id;
        }
    }
}
