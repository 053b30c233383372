package beacon;

/**
 * Follows a playback error: a player error starts it, and the next media the player loads after it
 * means that playback recovered.
 */
public abstract class ErrorBeacon {
    public boolean errorActive;

    public abstract void onStart();

    public abstract void onRecover();

    public void sendStartEvent() {
        errorActive = true;
        onStart();
    }

    /** Only an error that was started can recover. */
    public void sendStopEvent() {
        if (errorActive) {
            errorActive = false;
            onRecover();
        }
    }
}
