package background;

/**
 * Whether playback goes on while the app is in the background.
 */
public class BackgroundPlaybackManager {
    private static final BackgroundPlaybackManager INSTANCE = new BackgroundPlaybackManager();

    public boolean active;

    public static BackgroundPlaybackManager getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void deactivate() {
        active = false;
    }
}
