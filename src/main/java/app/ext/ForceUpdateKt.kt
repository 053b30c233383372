/*
 * Decides whether a forced update applies by turning dotted version strings into integers and
 * comparing the configured minimum with the installed version name. Any failure while reading or
 * parsing is logged and treated as no update.
 */
package app.ext

import android.content.Context
import android.os.Build
import logging.AppLogger
import tv.accedo.one.core.model.config.ForceUpdate

@Throws(Exception::class)
fun String.parseVersionCode(): Int {
    val expectedDots = 2
    var numDots = 0
    for (i in 0 until length) {
        if (this[i] == '.') {
            ++numDots
        }
    }
    if (numDots != expectedDots) {
        throw RuntimeException("ForcedUpdate: Version $this of invalid format. Skipping.")
    }
    // Letters, underscores and hyphens are stripped only after the dot count passes. So
    // "2.10.5-rc" becomes 2, 10 and 5, giving 2*1000000 + 10*1000 + 5 = 2010005.
    val removeInvalidChars = this.replace("[a-zA-Z_-]".toRegex(), "").split(".")
    val minimumRequiredAppVersion = removeInvalidChars.map { it.toInt() }
    return minimumRequiredAppVersion[0] * 1000000 +
        minimumRequiredAppVersion[1] * 1000 +
        minimumRequiredAppVersion[2]
}

fun ForceUpdate.isUpdateRequired(context: Context, sdkInt: Int = Build.VERSION.SDK_INT): Boolean {
    // A device below the configured minimum OS version never gets a forced update.
    if (properties.minimumRequiredOSVersion > sdkInt) {
        return false
    }

    return try {
        val packageManager = context.packageManager
        if (packageManager == null) {
            throw RuntimeException("ForcedUpdate: Failed to acquire PackageManager (?).")
        }

        val minimumRequiredAppVersion = properties.minimumRequiredAppVersion
        val appVersion = packageManager.getPackageInfo(context.packageName, 0).versionName
        if (minimumRequiredAppVersion.parseVersionCode() > appVersion!!.parseVersionCode()) {
            return true
        }
        false
    } catch (exception: Exception) {
        AppLogger.error(exception)
        false
    }
}
