package com.seltafen.repository.platform

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.robolectric.Shadows.shadowOf

/**
 * Waits for the first value matching predicate while running the main looper, where the
 * Firestore stand-in delivers its snapshots.
 */
fun <T> Flow<T>.awaitFirst(predicate: (T) -> Boolean): T {
    val result = CoroutineScope(Dispatchers.IO).async { first(predicate) }
    val deadline = System.currentTimeMillis() + 5000
    while (!result.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "no matching value" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    @Suppress("OPT_IN_USAGE")
    return result.getCompleted()
}

/** Runs the main looper until condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
