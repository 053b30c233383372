/*
 * Returns a new createIsoDateFormat result on each call; it parses publish dates.
 */
package tv.accedo.one.analytics.nielsen

import app.ext.createIsoDateFormat
import java.text.SimpleDateFormat

object InputDateFormatFactory : () -> SimpleDateFormat {
    override fun invoke() = createIsoDateFormat()
}
