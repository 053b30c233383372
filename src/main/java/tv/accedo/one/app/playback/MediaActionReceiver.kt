package tv.accedo.one.app.playback

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import app.ext.unregisterReceiverSafely
import logging.AppLogger
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Broadcast receiver to receive video player actions from the PIP window.
 *
 * @param videoPlayer The video player to be controlled.
 */
class MediaActionReceiver(val videoPlayer: VideoPlayer) : BroadcastReceiver() {

    /**
     * Each action gets a distinct PendingIntent, because the intents differ by action even though
     * they share a request code. FLAG_CANCEL_CURRENT replaces an earlier intent for the same
     * action. setPackage limits delivery to this app.
     */
    companion object {
        /** The play action key. */
        const val ACTION_PLAY = "com.hallmarkchannel.awe.ACTION_PLAY"

        /** The pause action key. */
        const val ACTION_PAUSE = "com.hallmarkchannel.awe.ACTION_PAUSE"

        /** The rewind action key. */
        const val ACTION_REWIND = "com.hallmarkchannel.awe.ACTION_REWIND"

        /** The fast-forward action key. */
        const val ACTION_FAST_FORWARD = "com.hallmarkchannel.awe.ACTION_FAST_FORWARD"

        /** The fast-forward/rewind seek duration. */
        private const val SEEK_DURATION = 10000L

        /** The filter of all handled actions. */
        val intentFilter = IntentFilter().apply {
            addAction(ACTION_PLAY)
            addAction(ACTION_PAUSE)
            addAction(ACTION_REWIND)
            addAction(ACTION_FAST_FORWARD)
        }

        /**
         * Create a broadcast pending intent of the specific action.
         *
         * @param context The context for creating the pending intent.
         * @param requestCode The request code of the pending intent.
         * @param action The action to be broadcast.
         * @return The pending intent for broadcasting.
         */
        fun createBroadcast(
            context: Context,
            requestCode: Int,
            action: String
        ): PendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(action).setPackage(context.packageName),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Registers the receiver while the video player view is attached to the window
     * and unregisters it when the view is detached.
     */
    private val attachStateListener = object : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(view: View) {
            // The receiver is registered only while the player view is attached, and unregistered
            // on detach.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                videoPlayer.view.context.registerReceiver(
                    this@MediaActionReceiver,
                    intentFilter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                videoPlayer.view.context.registerReceiver(this@MediaActionReceiver, intentFilter)
            }
        }

        override fun onViewDetachedFromWindow(view: View) {
            videoPlayer.view.context.unregisterReceiverSafely(this@MediaActionReceiver)
        }
    }

    init {
        with(videoPlayer) {
            // Removing before adding keeps this listener registered at most once.
            view.removeOnAttachStateChangeListener(attachStateListener)
            view.addOnAttachStateChangeListener(attachStateListener)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Broadcasts without a context or an action are ignored.
        if (context == null || action == null) return

        val mediaSession = videoPlayer.mediaSession
            ?: run {
                AppLogger.warn("No active media session from player.")
                return
            }
        val transportControls = mediaSession.controller.transportControls
        // Seeks are relative to the current position, and rewinding is not clamped. For example,
        // 4000 − 10000 passes −6000. Unknown actions fall through and do nothing.
        when (action) {
            ACTION_PLAY -> transportControls.play()
            ACTION_PAUSE -> transportControls.pause()
            ACTION_FAST_FORWARD -> transportControls.seekTo(
                videoPlayer.currentPosition + SEEK_DURATION
            )
            ACTION_REWIND -> transportControls.seekTo(
                videoPlayer.currentPosition - SEEK_DURATION
            )
        }
    }
}
