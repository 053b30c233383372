/*
 * Supplies the ISO date format used to parse publishDate values.
 */
package tv.accedo.one.analytics.comscore

import app.ext.createIsoDateFormat
import java.text.SimpleDateFormat

object InputDateFormatFactory : () -> SimpleDateFormat {
    override fun invoke() = createIsoDateFormat()
}
