/*
 * Schedule helpers for content items: filtering by day relative to now, UTC ISO date formatters,
 * and checks against an item's start and end epoch milliseconds. An airing window includes its
 * start and excludes its end.
 */
package app.ext

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import tv.accedo.one.core.model.content.ContentItem

fun List<ContentItem>.filterByDay(dayOffset: Int, now: Long = System.currentTimeMillis()): List<ContentItem> {
    return this.filter {
        try {
            // Moving the start back by the offset compares it with today. With dayOffset 1, an
            // item starting tomorrow at 10:00 minus 86400000 ms lands on today and is kept.
            isSameDay(it.scheduleStartsAtEpoch - (dayOffset.toLong() * 24 * 60 * 60 * 1000), now)
        } catch (exception: Exception) {
            logging.AppLogger.error(exception, "Error while applying filter on scheduled content item.")
            false
        }
    }
}

fun createIsoDateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Minutes and seconds are fixed as 00, so 14:37:12 UTC formats as "...T14:00:00Z".
 */
fun createHourlyIsoDateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:00:00'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

val ContentItem.scheduleDuration: Long
    get() = scheduleEndsAtEpoch - scheduleStartsAtEpoch

fun ContentItem.hasEnded(currentTimestamp: Long) = (scheduleEndsAtEpoch < currentTimestamp)

fun ContentItem.isAiringNow(): Boolean {
    val scheduleStartsAtEpoch = this.scheduleStartsAtEpoch
    val scheduleEndsAtEpoch = this.scheduleEndsAtEpoch
    val now = System.currentTimeMillis()
    return ((scheduleStartsAtEpoch <= now) && (now < scheduleEndsAtEpoch))
}

fun ContentItem.isAiringAt(currentTimestamp: Long): Boolean =
    (currentTimestamp < scheduleEndsAtEpoch) && (currentTimestamp >= scheduleStartsAtEpoch)
