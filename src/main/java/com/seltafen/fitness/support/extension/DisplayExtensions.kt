/*
 * Converts dp to whole pixels, rounding to nearest, and gives the screen's pixel size from the
 * system display metrics.
 */
package com.seltafen.fitness.support.extension

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

private val displayMetrics get() = Resources.getSystem().displayMetrics

/** Density-independent pixels to pixels, rounded. */
fun dpToPixels(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).roundToInt()

fun dpToPixels(dp: Int): Int = dpToPixels(dp.toFloat())

/**
 * Named apart on the JVM, where it and dpToPixels(Int) would share one static signature.
 */
@JvmName("dpIntToPixels")
fun Int.dpToPixels(): Int = dpToPixels(this)

@JvmName("dpFloatToPixels")
fun Float.dpToPixels(): Int = dpToPixels(this)

/**
 * Same as dpToPixels but with the given context's metrics; at density 3.0, 2f gives 6.
 */
fun dipToPixels(context: Context, dip: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.resources.displayMetrics).roundToInt()

/** The screen's width and height in pixels. */
@get:JvmName("screenWidthPixels")
val screenWidth: Int get() = displayMetrics.widthPixels
val screenHeight: Int get() = displayMetrics.heightPixels

fun getScreenWidth(): Int = screenWidth
