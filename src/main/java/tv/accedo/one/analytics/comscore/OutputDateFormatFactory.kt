/*
 * Supplies the US-locale yyyy-MM-dd format for publishDate labels.
 */
package tv.accedo.one.analytics.comscore

import java.text.SimpleDateFormat
import java.util.Locale

object OutputDateFormatFactory : () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}
