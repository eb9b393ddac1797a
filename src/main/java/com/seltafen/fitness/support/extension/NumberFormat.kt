package com.seltafen.fitness.support.extension

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.ceil

/** Plain decimal text with [digits] decimals, trailing zeros dropped: 2.50 -> "2.5". */
fun Double.format(digits: Int): String =
    BigDecimal(this).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

fun roundToDecimalForth(value: Double): Double =
    BigDecimal(value).setScale(4, RoundingMode.HALF_UP).toDouble()

@JvmName("roundedToDecimalForth")
fun Double.roundToDecimalForth(): Double = roundToDecimalForth(this)

/** Weeks that [days] days span: 1..7 -> 1, 8..14 -> 2. */
fun inferWeeks(days: Int): Int = ceil(days / 7.0).toInt()
