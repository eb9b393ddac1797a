package com.seltafen.fitness.support.extension

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/** The value, or block's value when it is null or zero. */
fun Double?.ifZero(block: () -> Double): Double = if (this == null || this == 0.0) block() else this

/** A number typed with either a point or a comma as its decimal separator; 0.0 when not a number. */
fun String.localeDouble(): Double = trim().replace(',', '.').toDoubleOrNull() ?: 0.0

/** The whole number the text holds, else default. */
fun String.toSafeInt(default: Int = 0): Int = trim().toIntOrNull() ?: default

@JvmName("parseSafeInt")
fun toSafeInt(value: String, default: Int = 0): Int = value.toSafeInt(default)

/** The first two digits after the decimal point, as a number: 72.25 -> 25, 72.5 -> 50. */
fun Double.roundedValueAfterDecimal(): Int = (abs(this - toInt()) * 100).roundToInt()

/** Thousands shortened to "K": 950 -> "950", 1200 -> "1.2K", 15000 -> "15K". */
fun Int.stringifyToThousands(): String =
    if (abs(this) < 1000) toString() else "${(this / 1000.0).format(1)}K"

/** The number with grouping commas: 1234567 -> "1,234,567". */
fun Long.toCommaReadableValue(): String = NumberFormat.getNumberInstance(Locale.US).format(this)
