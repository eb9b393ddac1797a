/*
 * Writes debug or error lines to the Android log, under the "Fitness" tag unless another is given.
 */
package com.seltafen.fitness.support.utils

import android.util.Log

fun dump(message: String, tag: String = "Fitness") {
    Log.d(tag, message)
}

@JvmName("dumpText")
fun String.dump(tag: String = "Fitness") = dump(this, tag)

fun dumpError(message: String, tag: String = "Fitness") {
    Log.e(tag, message)
}
