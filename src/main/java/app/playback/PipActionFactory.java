package app.playback;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

/**
 * Builds a picture-in-picture RemoteAction from an icon, a title, a content description and the
 * PendingIntent sent when the action is chosen, in RemoteAction's own argument order.
 */
public final class PipActionFactory {
    public static RemoteAction createRemoteAction(
            Icon icon,
            CharSequence charSequence,
            CharSequence charSequence2,
            PendingIntent pendingIntent) {
        return new RemoteAction(icon, charSequence, charSequence2, pendingIntent);
    }
}
