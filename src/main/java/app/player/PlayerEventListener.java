package app.player;

/**
 * Receives the numbered events of a player view. The result tells the view whether the listener
 * handled the event.
 */
public interface PlayerEventListener {
    boolean onPlayerEvent(int eventId);
}
