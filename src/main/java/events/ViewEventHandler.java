package events;

import app.player.PlayerEventListener;
import app.player.VideoPlayerView;
import player.util.AmpLog;

/**
 * Logs the events of the player view it is attached to, until it is reset.
 */
public class ViewEventHandler implements PlayerEventListener {
    public VideoPlayerView view;

    public void attach(VideoPlayerView playerView) {
        view = playerView;
        playerView.addPlayerEventsListener(this);
    }

    public void reset() {
        if (view != null) {
            view.removePlayerEventsListener(this);
            view = null;
        }
    }

    @Override
    public boolean onPlayerEvent(int eventId) {
        AmpLog.logDebug("ViewEventHandler", "Player event " + eventId);
        return true;
    }
}
