package app.player.ui;

import android.content.Context;
import android.widget.Toast;

import player.util.AmpLog;

/** Tells the user a short message of the player, e.g. that an ad started. */
public final class MessageHelper {
    private MessageHelper() {
    }

    public static void showMessage(String message, Context context, Class<?> source) {
        AmpLog.logDebug(source.getSimpleName(), message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
