/*
 * Stand-in for Airship's push manager (the Airship SDK is not served): whether the user allows
 * notifications, each provider's push token, and the pushes received, each shown as a notification
 * with its alert as the text while the user allows them.
 */
package com.urbanairship.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushManager {
    /** Airship's default notification channel and the push data key of a push's alert. */
    private static final String CHANNEL_ID = "com.urbanairship.default";
    private static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    public boolean userNotificationsEnabled;
    public final Map<String, String> tokens = new HashMap<>();
    public final List<PushMessage> received = new ArrayList<>();

    public void l0(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    /** Keeps the push; one with an alert shows as a notification, titled with the app's name. */
    void onPushReceived(Context context, PushMessage message) {
        received.add(message);
        String alert = message.data.get(EXTRA_ALERT);
        if (alert == null || !userNotificationsEnabled) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        manager.notify(received.size(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setAutoCancel(true)
                .build());
    }
}
