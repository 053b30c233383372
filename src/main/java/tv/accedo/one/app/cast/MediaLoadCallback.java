package tv.accedo.one.app.cast;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Waits for the receiver's answer to a load: media that plays (or buffers, or pauses) is a
 * success, an idle player that reports an error a failure. It then tells the listener once and
 * stops listening.
 */
public final class MediaLoadCallback extends RemoteMediaClient.Callback {
    public final CastSession session;
    public final RemoteMediaClient client;
    public final CastDelegate delegate;
    public final CastDelegate.LoadListener listener;

    public MediaLoadCallback(CastSession session, RemoteMediaClient client, CastDelegate delegate, CastDelegate.LoadListener listener) {
        this.session = session;
        this.client = client;
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public void onStatusUpdated() {
        MediaStatus status = client.getMediaStatus();
        if (status == null) {
            return;
        }
        boolean failed = status.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                && status.getIdleReason() == MediaStatus.IDLE_REASON_ERROR;
        if (!failed && status.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            return;
        }
        client.unregisterCallback(this);
        if (listener != null) {
            if (failed) {
                listener.onFailure();
            } else {
                listener.onSuccess();
            }
        }
    }
}
