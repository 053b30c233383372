/*
 * Stand-in for the player SDK's controls listener, which is not served: it hears what the user
 * does on the controls overlay (0 play, 1 pause, 2 seek, 3 full screen, 4 and 5 captions on and
 * off, 6 and 7 sound on and off, 8 reload).
 */
package player.controls;

public interface ControlsListener {
    void onControlsEvent(int event);
}
