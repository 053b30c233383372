package app.ui;

/** What the user does on the player's controls that an ads component follows: a seek. */
public interface UIEventsListener {
    void onSeek();
}
