package app.ext

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue
import androidx.core.content.ContextCompat
import java.util.Locale
import player.util.AmpUtils

/**
 * Facts about the device and the app, and resource look-ups by name.
 */
object ContextUtils {

    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The device's language tag, e.g. "en-US". */
    fun getLocale(context: Context): String {
        val locales = context.resources.configuration.locales
        return (if (locales.isEmpty) Locale.getDefault() else locales[0]).toLanguageTag()
    }

    /** The drawable resource of that name, or null. */
    fun getDrawableResource(context: Context, name: String): Drawable? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }

    /** The id of the drawable resource of that name, or 0. */
    fun getDrawableResId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)

    /** The image asset of that name (with or without its extension), or null. */
    fun getDrawableAsset(context: Context, name: String): Drawable? {
        val assets = context.assets
        val file = (assets.list("") ?: emptyArray()).firstOrNull { it == name || it.substringBeforeLast('.') == name }
            ?: return null
        return assets.open(file).use { Drawable.createFromStream(it, file) }
    }

    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE && !isTv(context)

    fun isTv(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /**
     * Fire TV and Fire tablets name Amazon as their maker; Fire TV also declares its own feature.
     */
    @JvmStatic
    fun isAmazonDevice(context: Context): Boolean {
        return Build.MANUFACTURER.equals("Amazon", ignoreCase = true) || AmpUtils.isFireTv(context)
    }

    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** The text of a config file that the build puts into the app's assets. */
    fun readBuildtimeConfig(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }

    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

fun Context.isOnline() = ContextUtils.isOnline(this)

/** The text of a raw resource, read as UTF-8. */
fun Context.readRawResource(id: Int): String = resources.openRawResource(id).bufferedReader().use { it.readText() }

fun Context.isDebuggable() = ContextUtils.isDebuggable(this)
