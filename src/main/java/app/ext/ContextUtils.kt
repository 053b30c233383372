package app.ext

import android.content.Context
import android.os.Build
import player.util.AmpUtils

object ContextUtils {

    /**
     * Fire TV and Fire tablets name Amazon as their maker; Fire TV also declares its own feature.
     */
    @JvmStatic
    fun isAmazonDevice(context: Context): Boolean {
        return Build.MANUFACTURER.equals("Amazon", ignoreCase = true) || AmpUtils.isFireTv(context)
    }
}
