package com.seltafen.repository.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads an ISO-8601 UTC time such as "2024-03-01T10:00:00.000Z"; null when it does not parse. */
fun String.convertISODate(): Date? {
    listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'").forEach { pattern ->
        val format = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        runCatching { format.parse(this) }.getOrNull()?.let { return it }
    }
    return null
}

/** The text for the device language from [locales], else this text. */
fun String.localized(locales: Map<String, String>?): String =
    locales?.get(Locale.getDefault().language)?.takeIf { it.isNotBlank() } ?: this
