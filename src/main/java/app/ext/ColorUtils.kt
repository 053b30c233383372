package app.ext

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Gives back the color int matching the string embedded hex code, or 0 in case of error.
 */
@ColorInt
fun String.parseColorOrZero(): Int =
    if (isEmpty()) {
        // Empty input returns 0 without calling parseColor.
        Color.TRANSPARENT
    } else {
        try {
            // Formats parseColor rejects throw IllegalArgumentException and fall back to 0.
            Color.parseColor(normalizeHexColor())
        } catch (e: IllegalArgumentException) {
            Color.TRANSPARENT
        }
    }

/**
 * Utility method that is true when the color's luminance is below 0.5.
 */
fun Int.isDark() = ColorUtils.calculateLuminance(this) < 0.5

fun String.normalizeHexColor() =
    if (this.contains('#') && this.length == 9) {
        // #RRGGBBAA -> #AARRGGBB because parseColor only accepts the latter
        val alpha = substring(7, 9)
        val rgb = substring(1, 7)
        "#$alpha$rgb"
    } else {
        this
    }

/**
 * Utility method to translate an ARGB integer to a HEX string
 */
fun Int.toHexString(): String = java.lang.String.format("#%08X", 0xFFFFFFFF and toLong())
