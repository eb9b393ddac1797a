package com.seltafen.fitness.support.helper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

fun todayId(): String = DateHelper.getCurrentDate("yyyyMMdd")

object DateHelper {
    fun format(pattern: String, date: Date, locale: Locale = Locale.US): String =
        SimpleDateFormat(pattern, locale).format(date)

    fun format(date: Date, pattern: String): String = format(pattern, date)

    /** Parses [value]; a missing or unreadable value gives the epoch. */
    fun parse(pattern: String, value: String?): Date =
        value?.let { runCatching { SimpleDateFormat(pattern, Locale.US).parse(it) }.getOrNull() } ?: Date(0)

    fun getCurrentDate(pattern: String): String = format(pattern, Date())

    /** Re-formats [dateStr] from [format] to [otherFormat]; null when it does not parse. */
    fun formatDate(format: String, otherFormat: String, dateStr: String?): String? =
        dateStr?.let { runCatching { SimpleDateFormat(format, Locale.US).parse(it) }.getOrNull() }
            ?.let { format(otherFormat, it) }

    fun parseDate(date: Date?, pattern: String): String = date?.let { format(pattern, it) } ?: ""

    /** Reads the UTC wall-clock time of [date] as local time. */
    fun convertToUTCDate(date: Date, pattern: String): Date {
        val utc = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return SimpleDateFormat(pattern, Locale.US).parse(utc.format(date)) ?: date
    }

    /** Whole days from [start] to [end]. */
    fun getDaysDifference(end: Date, start: Date): Int {
        val e = Calendar.getInstance().apply { time = end; setToMidnight(this) }
        val s = Calendar.getInstance().apply { time = start; setToMidnight(this) }
        return Math.round((e.timeInMillis - s.timeInMillis) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()
    }

    fun getDaysDifference(end: String?, start: String?, pattern: String): Int {
        if (end == null || start == null) return 0
        return getDaysDifference(parse(pattern, end), parse(pattern, start))
    }

    fun setToMidnight(cal: Calendar) {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }

    /** True once today has reached [date] (yyyyMMdd); false without a date. */
    fun isDateAfter(date: String?): Boolean =
        !date.isNullOrBlank() && getCurrentDate("yyyyMMdd") >= date
}
