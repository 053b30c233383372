package app.player.ui;

/**
 * Hides the controls overlay once the user has left it alone for a while; each use of the
 * controls starts the wait again.
 */
public class InactivityTimer {
    public static final long TIMEOUT_MS = 4000;

    public final PlayerControlsView overlay;
    public final Runnable hide;

    public InactivityTimer(PlayerControlsView overlay) {
        this.overlay = overlay;
        this.hide = () -> {
            // Paused playback keeps the controls on screen.
            if (!overlay.getCurrentOverlayState().isPaused()) {
                overlay.setOverlayVisible(false);
            }
        };
    }

    public void reset() {
        cancel();
        overlay.postDelayed(hide, TIMEOUT_MS);
    }

    public void cancel() {
        overlay.removeCallbacks(hide);
    }
}
