/*
 * Creates a US-locale formatter that writes year, month, day and 24-hour time for the airdate
 * field.
 */
package tv.accedo.one.analytics.nielsen

import java.text.SimpleDateFormat
import java.util.Locale

object OutputDateFormatFactory : () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US)
}
