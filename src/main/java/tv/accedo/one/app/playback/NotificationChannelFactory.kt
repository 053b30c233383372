/*
 * Builds the media playback notification channel with lights, vibration, sound and badge off and
 * full lock-screen visibility. Its id must equal the service's channel constant.
 */
package tv.accedo.one.app.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

internal object NotificationChannelFactory {
    fun create(): NotificationChannel = NotificationChannel(
        "com.example.player.MEDIA_PLAYBACK", "Media playback", NotificationManager.IMPORTANCE_DEFAULT
    ).apply {
        enableLights(false)
        enableVibration(false)
        setSound(null, null)
        setShowBadge(false)
        setBypassDnd(false)
        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // setAllowBubbles exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setAllowBubbles(false)
        }
    }
}
