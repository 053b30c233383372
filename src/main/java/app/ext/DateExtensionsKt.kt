/*
 * Date helpers that shift by calendar days, compare two epoch-millisecond instants by date, and
 * replace single time fields in UTC. truncateToDay chains those field setters to reach UTC
 * midnight. Each helper builds a fresh Calendar and returns a new Date.
 */
package app.ext

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

fun Date.addDays(daysToAdd: Int): Date {
    // The default time zone is used, so adding a day across a daylight-saving change keeps the
    // wall-clock time rather than adding exactly 24 hours. Negative values move backwards.
    val c = Calendar.getInstance()
    c.time = this
    c.add(Calendar.DAY_OF_MONTH, daysToAdd)
    return c.time
}

fun isSameDay(sampleOne: Long, sampleTwo: Long): Boolean {
    // Both instants are read in the default time zone, so they can fall on the same day here but
    // on different days in UTC.
    val calendar = Calendar.getInstance()

    calendar.time = Date(sampleOne)
    val oneYear = calendar.get(Calendar.YEAR)
    val oneMonth = calendar.get(Calendar.MONTH)
    val oneDay = calendar.get(Calendar.DAY_OF_MONTH)

    calendar.time = Date(sampleTwo)
    val otherYear = calendar.get(Calendar.YEAR)
    val otherMonth = calendar.get(Calendar.MONTH)
    val otherDay = calendar.get(Calendar.DAY_OF_MONTH)

    return (oneYear == otherYear) && (oneMonth == otherMonth) && (oneDay == otherDay)
}

/**
 * Sets the hour in UTC, as withMinute, withSecond and withMillisecond set their fields.
 */
fun Date.withHour(hour: Int): Date {
    val cal = (Calendar.getInstance()).apply {
        // The UTC zone makes HOUR_OF_DAY the UTC hour. For example, 21:30 UTC with hour 0 becomes
        // 00:30 UTC on the same UTC date.
        timeZone = TimeZone.getTimeZone("UTC")
        time = this@withHour
        set(Calendar.HOUR_OF_DAY, hour)
    }
    return cal.time
}

fun Date.withMillisecond(millisecond: Int): Date {
    val cal = (Calendar.getInstance()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        time = this@withMillisecond
        set(Calendar.MILLISECOND, millisecond)
    }
    return cal.time
}

fun Date.withMinute(minute: Int): Date {
    val cal = (Calendar.getInstance()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        time = this@withMinute
        set(Calendar.MINUTE, minute)
    }
    return cal.time
}

fun Date.withSecond(second: Int): Date {
    val cal = (Calendar.getInstance()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        time = this@withSecond
        set(Calendar.SECOND, second)
    }
    return cal.time
}

/**
 * 00:00:00.000 UTC of the instant's UTC day.
 */
fun Date.truncateToDay(): Date =
    this.withHour(0).withMinute(0).withSecond(0).withMillisecond(0)
