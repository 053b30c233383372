package app.ext

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils as AndroidColorUtils
import com.hallmarkchannel.awe.R

/** Device kinds as the config names them. */
const val DEVICE_MOBILE = "mobile"
const val DEVICE_TABLET = "tablet"
const val DEVICE_TV = "tv"

fun isTvDevice(context: Context) = ContextUtils.isTv(context)

/** "tv", "tablet" or "mobile": the key of this device's menus and page templates. */
fun currentDevice(context: Context): String = when {
    ContextUtils.isTv(context) -> DEVICE_TV
    ContextUtils.isTablet(context) -> DEVICE_TABLET
    else -> DEVICE_MOBILE
}

val Context.deviceKey: String get() = currentDevice(this)

val Context?.isTv: Boolean get() = this != null && ContextUtils.isTv(this)

/** TVs show the menu as a bar at the top of the screen. */
val Context?.hasTopBar: Boolean get() = isTv

val Context.isTablet: Boolean get() = ContextUtils.isTablet(this)

val Context.isPhone: Boolean get() = !ContextUtils.isTablet(this) && !ContextUtils.isTv(this)

val Context.isLowEndDevice: Boolean
    get() = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

val Context.currentProcessName: String
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else packageName

fun Context.dpToPx(dp: Int) = ContextUtils.dpToPx(this, dp)

fun Context.inflate(@LayoutRes layout: Int, root: ViewGroup?, attachToRoot: Boolean): View =
    LayoutInflater.from(this).inflate(layout, root, attachToRoot)

fun View.colorOf(@ColorRes color: Int) = ContextCompat.getColor(context, color)

fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

/** The colour with its alpha set to alpha (0 to 1). */
fun Context.getColorWithAlpha(@ColorRes color: Int, alpha: Float) =
    AndroidColorUtils.setAlphaComponent(getColorCompat(color), (alpha * 255).toInt())

fun Context.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this)

fun drawableColor(view: View, @ColorRes color: Int) = view.colorOf(color)

/** The colour with its alpha set to alpha (0 to 1). */
fun colorWithAlpha(view: View, @ColorRes color: Int, alpha: Float) =
    AndroidColorUtils.setAlphaComponent(view.colorOf(color), (alpha * 255).toInt())

/** True when the page background is light, so content on it is drawn dark. */
fun Context.isBrightBackground() =
    AndroidColorUtils.calculateLuminance(ContextCompat.getColor(this, R.color.pageBackground)) > 0.5

/** The colour at a binding context path such as "theme.color.pageBackground", or transparent. */
fun resolveColor(bindingContext: tv.accedo.one.core.databinding.BindingContext, path: String): Int =
    (bindingContext.valueAt(path) as? String)?.parseColorOrZero() ?: Color.TRANSPARENT
