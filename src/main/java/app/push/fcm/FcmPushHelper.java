package app.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.e_2;
import com.urbanairship.push.fcm.FcmPushProvider;

/**
 * FCM push provider helper class forwards messages and tokens to {@link e_2}.
 */
public class FcmPushHelper {

    /**
     * Processes an incoming {@code RemoteMessage}.
     *
     * @param context The application context.
     * @param message The incoming {@code RemoteMessage}.
     */
    public static void onMessageReceived(Context context, RemoteMessage message) {
        // The message is wrapped in a PushMessage and handed over together with
        // FcmPushProvider.class, so it is attributed to FCM.
        e_2.a(FcmPushProvider.class, new PushMessage(message.getData())).b(context);
    }

    /**
     * Notifies the token update.
     *
     * @param context The application context.
     * @param token The FCM token.
     */
    public static void onNewToken(Context context, String token) {
        // The token is forwarded with FcmPushProvider.class so it is recorded against FCM.
        e_2.b(context, FcmPushProvider.class, token);
    }

}
