package app.ext

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.graphics.ColorUtils
import android.view.KeyEvent
import android.widget.ProgressBar
import tv.accedo.one.core.databinding.BindingContext
import billing.ConfigRepository
import tv.accedo.one.core.model.config.Cast
import tv.accedo.one.core.model.config.S3Config
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.VideoStream

/** A large screen: the configuration's size class is large or bigger. */
val Context.isLargeScreen: Boolean
    get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/** The device's advertising id and whether the user limits ad tracking. */
data class AdInfo(val id: String, val isLimitAdTrackingEnabled: Boolean)

suspend fun Context.getAdInfo(): AdInfo = withContext(Dispatchers.IO) {
    AdvertisingIdClient.getAdvertisingIdInfo(this@getAdInfo).let { AdInfo(it.id.orEmpty(), it.isLimitAdTrackingEnabled) }
}

/** The stream that the player plays: the first one without DRM or with Widevine. */
fun PlaybackDescriptor.PlaybackInfo?.findStream(): VideoStream? =
    this?.videoStreams?.firstOrNull { stream -> stream.drms.isEmpty() || stream.drms.any { it.type == "WIDEVINE" } }

fun KeyEvent.isFastForwardOrRewind(): Boolean = keyCode in listOf(
    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_L2,
)

/** Back to the start, hidden until the player shows it. */
fun ProgressBar.reset() {
    progress = 0
    visibility = View.GONE
}

/** The colour of the theme attribute, at the given opacity; transparent when the theme has none. */
fun View.themeColor(@AttrRes attr: Int, alpha: Float = 1f): Int {
    val value = TypedValue()
    val color = if (context.theme.resolveAttribute(attr, value, true)) value.data else Color.TRANSPARENT
    return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha).toInt())
}

/**
 * Whether playback starts where the user stopped: the "resume_playback" setting, on unless the
 * user turned it off (like "autoplay" and "play_over_cellular").
 */
fun Context.canResumePlayback(): Boolean =
    getSharedPreferences("$packageName:preferences", Context.MODE_PRIVATE).getBoolean("resume_playback", true)

/** An image's URL: the path's value in the context, or the template rendered in it. */
fun resolveImageUrl(bindingContext: BindingContext, imageUrlPath: String): String =
    if (imageUrlPath.contains("{{")) bindingContext.render(imageUrlPath)
    else bindingContext.valueAt(imageUrlPath)?.toString().orEmpty()

/** Makes a when used as a statement exhaustive. */
val Any?.exhaustive get() = this

/** A drawable's id by its name; 0 when the app has none of that name. */
fun Context.getDrawableResId(name: String): Int = ContextUtils.getDrawableResId(this, name)

/** Unregisters the receiver; one that isn't registered is ignored. */
fun Context.unregisterReceiverSafely(receiver: BroadcastReceiver) {
    try {
        unregisterReceiver(receiver)
    } catch (e: IllegalArgumentException) {
        AppLogger.warn("Receiver was not registered: %s", receiver)
    }
}

/** Android keeps picture-in-picture from low-memory devices. */
fun Activity.isRestrictedDevice(): Boolean = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

/** Whether the activity's manifest entry allows picture-in-picture (android:supportsPictureInPicture). */
fun Activity.supportsPictureInPicture(): Boolean =
    packageManager.getActivityInfo(componentName, 0).flags and FLAG_SUPPORTS_PICTURE_IN_PICTURE != 0

/** ActivityInfo's flag for android:supportsPictureInPicture, which the SDK keeps hidden. */
private const val FLAG_SUPPORTS_PICTURE_IN_PICTURE = 0x400000

fun S3Config.isBingeWatchingEnabled(): Boolean = features.bingeWatch.any { it.enabled }

fun S3Config.isUpNextEnabled(): Boolean = features.upNext.any { it.enabled }

/** The enabled cast configuration, if any. */
val ConfigRepository.castConfiguration: Cast? get() = s3ConfigOrDefault.features.cast.firstOrNull { it.enabled }
