/*
 * Keeps a media-style notification for one attached video player, posted from a bound service that
 * runs in the foreground when allowed. Clients bind through bindToService, get the instance
 * through LocalBinder and call attachPlayback. That call resolves the texts, builds the tap intent
 * and posts at once. It then starts a coroutine that reposts after the large icon loads, after the
 * player's media session appears and when playback first starts. Player state callbacks repost
 * with a play or pause button, and detachPlayback, also run on unbind and destroy, hides the
 * notification and clears the shared state.
 */
package tv.accedo.one.app.playback

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.media.app.NotificationCompat.MediaStyle
import com.hallmarkchannel.awe.R
import androidx.core.content.ContextCompat
import app.ext.dpToPx
import app.ext.getDrawableResId
import app.ext.isTv
import app.ext.withIconStyle
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import tv.accedo.one.core.databinding.BindingContextHolder
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * A service that shows notifications for the video playback.
 */
class PlaybackNotificationService : Service(), VideoPlayer.Listener {
    private var contentItem: ContentItem? = null
    /**
     * Opens the player screen on tap; rebuilt on every attach.
     */
    private var notificationContentIntent: PendingIntent? = null

    /**
     * Null until attach and after detach; it gets the session token only once the media session
     * exists, so the controls link to the session only from then.
     */
    @SuppressLint("RestrictedApi")
    private var notificationStyle: MediaStyle? = null
    /**
     * Coroutine of the current attach; cancelled on a new attach or on detach so an earlier one
     * can't repost stale content.
     */
    private var job: Job? = null
    /**
     * Internal so the seek callbacks can reach the player; null after detach, which turns them
     * into no-ops.
     */
    internal var videoPlayer: VideoPlayer? = null

    /**
     * Notification buttons are built lazily on the first post; each sends a broadcast to
     * MediaActionReceiver tied to PLAYBACK_NOTIFICATION_ID.
     */
    private val actionPlay by lazy {
        getPlaybackAction(
            application, "play", R.string.cast_play, MediaActionReceiver.ACTION_PLAY
        )
    }

    private val actionPause by lazy {
        getPlaybackAction(
            application, "pause", R.string.cast_pause, MediaActionReceiver.ACTION_PAUSE
        )
    }

    private val actionRewind by lazy {
        getPlaybackAction(
            application, "arrow_counterclockwise_10", R.string.cast_rewind_10, MediaActionReceiver.ACTION_REWIND
        )
    }

    private val actionFastForward by lazy {
        getPlaybackAction(
            application, "arrow_clockwise_10", R.string.cast_forward_10, MediaActionReceiver.ACTION_FAST_FORWARD
        )
    }

    /**
     * Same rewind and forward buttons for the media session's own custom actions; their callbacks
     * seek through this service's current player.
     */
    private val mediaSessionActionRewind by lazy {
        getMediaSessionAction(
            application, "arrow_counterclockwise_10", R.string.cast_rewind_10, MediaActionReceiver.ACTION_REWIND, SeekBackwardCallback(this)
        )
    }

    private val mediaSessionActionFastForward by lazy {
        getMediaSessionAction(
            application, "arrow_clockwise_10", R.string.cast_forward_10, MediaActionReceiver.ACTION_FAST_FORWARD, SeekForwardCallback(this)
        )
    }

    /**
     * 256 dp converted to pixels, used as both width and height when loading the large icon.
     */
    private val notificationLargeIconSize: Int by lazy { application.dpToPx(256) }

    /**
     * Null until the image loads, and also when there is no image or the load fails; the
     * notification then has no large icon.
     */
    private var notificationLargeIcon: Bitmap? = null

    private val notificationManager by lazy { NotificationManagerCompat.from(application) }

    /**
     * Called only when the builder is first created, and only from API 26, where
     * NotificationChannel exists.
     */
    private val notificationChannelProducer: () -> NotificationChannel = { NotificationChannelFactory.create() }

    /**
     * One builder is reused for every post; showNotification overwrites actions, texts, icon,
     * style and intent each time, so only fixed settings are set here.
     */
    private val notificationBuilder by lazy {
        val builder = NotificationCompat.Builder(application, PLAYBACK_NOTIFICATION_CHANNEL_ID).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannelProducer())
            }
            // androidx.core 1.6 can't ask the platform to show the foreground notification at once.
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(false)
            setSmallIcon(R.drawable.notification_icon)
            // Reposting the same notification on each state change makes no sound or alert after
            // the first time.
            setOnlyAlertOnce(true)
            setColorized(true)
            setColor(ContextCompat.getColor(application, R.color.pageBackground))
        }

        builder
    }

    /**
     * Texts resolved from the content item in attachPlayback; empty until then.
     */
    private var notificationContentTitle = ""

    private var notificationContentText = ""

    private var notificationContentDescription = ""

    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        /**
         * Get the current [PlaybackNotificationService]
         */
        fun getService(): PlaybackNotificationService = this@PlaybackNotificationService
    }

    /**
     * Attach playback to the notification service, and then notification will be displayed.
     */
    fun attachPlayback(videoPlayer: VideoPlayer, contentItem: ContentItem) {
        // On TV the service stops itself and nothing is attached, so later calls see a null
        // player.
        if (application.isTv) {
            AppLogger.info("Notification service is not available on TV. Skipping to attach the playback.")
            stopSelf()
            return
        }
        this.contentItem = contentItem
        this.videoPlayer = videoPlayer
        // Listening lets onPlayerStateChanged repost with the right play or pause button.
        this.videoPlayer?.addListener(this)
        this.videoPlayer?.setMediaSessionCustomActions(listOf(mediaSessionActionRewind, mediaSessionActionFastForward))

        val bindingContext = BindingContextHolder.forContentItem(contentItem)

        // Falls back to the item title when there is no show title.
        notificationContentTitle = bindingContext.resolve("{{item.tvShow.title | default: item.title}}")

        // Gives "S<season>:E<episode> <title>" for episodes and an empty text for anything else.
        notificationContentText = bindingContext.resolve("{% if item.subtype == 'TV_SHOW_EPISODE' %}S{{item.tvShowSeason.season.number}}:E{{item.episode.number}} {{item.title}}{% else %}{% endif %}")

        notificationContentDescription = bindingContext.resolve("{{ item.description }}")

        // Compact view shows indices 0, 1 and 2: the rewind, play-or-pause and forward buttons
        // that showNotification always adds in that order.
        notificationStyle = MediaStyle()
            .setShowActionsInCompactView(0, 1, 2)
            .setShowCancelButton(false)

        VideoPlayerActivity.createIntent(
            this, contentItem.id, contentItem.type
        ).also {
            // Brings an existing player activity to the front instead of starting another one on
            // top.
            it.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // FLAG_CANCEL_CURRENT drops an older pending intent with this request code so the new
            // item's extras are used; FLAG_IMMUTABLE is only available from API 23.
            notificationContentIntent = PendingIntent.getActivity(
                this@PlaybackNotificationService,
                REQUEST_CODE_BACK_TO_PLAYBACK,
                it,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE else
                    PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        // Posts right away, without icon or session link, so the service enters the foreground
        // soon after attach.
        showNotification()

        job?.cancel()

        // Runs on the main thread, and only fetchLargeIcon switches to IO. The steps run in order
        // and each one reposts: after the icon, after the media session, and once playing. The
        // delay loops suspend, so cancelling job stops them.
        job = GlobalScope.launch(Dispatchers.Main) {
            notificationLargeIcon = fetchLargeIcon(contentItem)
            showNotification()
            whenMediaSessionReady(videoPlayer) {
                notificationStyle?.setMediaSession(it.sessionToken)
                showNotification()
                whenPlaying(it) { showNotification(isPlaying = true) }
            }
        }
    }

    /**
     * Detach the playback so the notification disappears.
     */
    fun detachPlayback() {
        // Hides first, then stops listening and cancels the coroutine so no callback or pending
        // step reposts. Every step is null-safe, so running it again on unbind and destroy is
        // harmless.
        hideNotification()
        videoPlayer?.removeListener(this@PlaybackNotificationService)
        videoPlayer = null
        contentItem = null
        job?.cancel()
        notificationLargeIcon = null
        notificationStyle = null
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onDestroy() {
        detachPlayback()
        super.onDestroy()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // 2: buffering, 3: the player is ready, 4: ended
        if (playbackState in 2..4) {
            // Example: playWhenReady true in state 3 shows pause, while in state 4 it shows play
            // because playback ended. Other states leave the notification as it is.
            showNotification(playWhenReady && playbackState != 4)
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Unbinding detaches the playback, so the notification lasts only while a client is bound.
        detachPlayback()
        return super.onUnbind(intent)
    }

    /**
     * Runs on IO because Glide's get() blocks until the bitmap is ready.
     */
    private suspend fun fetchLargeIcon(contentItem: ContentItem?): Bitmap? = withContext(Dispatchers.IO) {
        AppLogger.info("Fetching large icon...")

        // Takes the first image found among still, poster and thumbnail; a missing or non-String
        // value gives no icon.
        val image = contentItem?.imageStill ?: contentItem?.imagePoster ?: contentItem?.imageThumbnail

        if (image !is String) return@withContext null

        // An image that fails to load leaves the notification without an icon.
        runCatching { Glide.with(application).asBitmap().load(image).submit(notificationLargeIconSize, notificationLargeIconSize).get() }.getOrNull()
    }

    /**
     * Utility function to create a [VideoPlayer.MediaSessionAction] that can be used as a
     * custom action of the media session.
     */
    private fun getMediaSessionAction(
        context: Context,
        icon: String,
        title: Int,
        action: String,
        onPerformAction: () -> Unit,
    ): VideoPlayer.MediaSessionAction = VideoPlayer.MediaSessionAction(
        action = action,
        name = context.getString(title),
        icon = context.getDrawableResId(icon.withIconStyle()),
        onPerformAction = onPerformAction,
    )

    /**
     * Utility function to create a [NotificationCompat.Action] that can be used for
     * [showNotification] method.
     */
    private fun getPlaybackAction(
        context: Context, icon: String, title: Int, action: String
    ) = NotificationCompat.Action.Builder(
        IconCompat.createWithResource(
            context, context.getDrawableResId(icon.withIconStyle())
        ), context.getString(title), MediaActionReceiver.createBroadcast(
            context, PLAYBACK_NOTIFICATION_ID, action
        )
    ).build()

    /**
     * Waits until the media session of the player is available, then passes it to [onComplete].
     */
    private suspend fun whenMediaSessionReady(
        videoPlayer: VideoPlayer, onComplete: suspend (MediaSessionCompat) -> Unit
    ) {
        // Polls every 100 ms with no time limit, so if the session never appears only cancelling
        // job ends the wait.
        while (videoPlayer.mediaSession == null) {
            delay(100)
        }

        // Re-reads the property and returns without calling onComplete if it became null.
        val mediaSession = videoPlayer.mediaSession ?: return

        onComplete(mediaSession)
    }

    /**
     * Waits until the media session reports the playing state, then invokes [onPlaying].
     */
    private suspend fun whenPlaying(mediaSession: MediaSessionCompat, onPlaying: () -> Unit) {
        // Same polling as above; a null controller or state counts as not playing.
        while (mediaSession.controller?.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) {
            delay(100)
        }

        onPlaying()
    }

    /**
     * Before API 28 there is no background restriction check, so the result is false.
     */
    private fun Context.isBackgroundRestrictedApp(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        getSystemService(ACTIVITY_SERVICE).let { if (it is ActivityManager) it else null }?.isBackgroundRestricted ?: false
    } else false

    /**
     * True only when the player's view has a lifecycle owner at least RESUMED; no owner gives
     * false.
     */
    private fun VideoPlayer.isInForeground(): Boolean = view.findViewTreeLifecycleOwner()?.lifecycle?.currentState?.isAtLeast(
        Lifecycle.State.RESUMED
    ) ?: false

    /**
     * Show the playback notification to the user, as a foreground service unless the app is
     * background restricted while the player is not in the foreground.
     */
    private fun showNotification(isPlaying: Boolean = videoPlayer?.isPlaying ?: false) {
        // clearActions keeps exactly three actions so the compact view indices stay valid. The
        // default isPlaying comes from the player, and is false when there is none.
        notificationBuilder.clearActions().addAction(actionRewind).addAction(if (isPlaying) actionPause else actionPlay).addAction(actionFastForward).setContentTitle(notificationContentTitle).setContentText(notificationContentText).setSubText(notificationContentDescription).setLargeIcon(notificationLargeIcon).setStyle(notificationStyle).setContentIntent(notificationContentIntent)

        // Example: a background-restricted app whose player is not resumed only posts with notify;
        // in every other case the service goes foreground.
        if (videoPlayer?.isInForeground() == true || !isBackgroundRestrictedApp()) {
            startForegroundCompat(
                this,
                PLAYBACK_NOTIFICATION_ID,
                notificationBuilder.build(),
                FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            notificationManager.notify(PLAYBACK_NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    /**
     * Leaves the foreground state and removes the notification.
     */
    private fun hideNotification() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
    }

    /**
     * Wrapper for the startForeground() method.
     */
    private fun startForegroundCompat(service: Service, id: Int, notification: Notification, type: Int) {
        // The overload with a service type exists from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, type)
        } else {
            service.startForeground(id, notification)
        }
    }

    companion object {
        /**
         * Shared by startForeground, notify and the action broadcasts so all of them refer to one
         * notification.
         */
        private const val PLAYBACK_NOTIFICATION_ID = 1000
        /**
         * Must equal the id in NotificationChannelFactory, or the builder would post to a channel
         * that was never created.
         */
        private const val PLAYBACK_NOTIFICATION_CHANNEL_ID = "com.example.player.MEDIA_PLAYBACK"
        private const val REQUEST_CODE_NOTIFICATION = 1000
        private const val REQUEST_CODE_BACK_TO_PLAYBACK = 1001
        private const val FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK = 2

        /**
         * BIND_AUTO_CREATE creates the service if it is not running; returns whether binding
         * started.
         */
        fun Context.bindToService(serviceConnection: ServiceConnection): Boolean = bindService(
            Intent(
                this, PlaybackNotificationService::class.java
            ), serviceConnection, Context.BIND_AUTO_CREATE
        )

        @Suppress("TooGenericExceptionCaught")
        fun Context.unbindFromService(serviceConnection: ServiceConnection) = try {
            unbindService(serviceConnection)
        } catch (thr: Exception) {
            AppLogger.warnWithThrowable(thr, "Exception when unbinding notification service.")
        }
    }
}
