package com.seltafen.fitness.ui.helper

import android.os.SystemClock
import android.widget.Chronometer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the workout clock: it starts from an offset, pauses and resumes keeping the time counted,
 * and can be moved forward. The clock stops with its view.
 */
class ChronometerHelper(private val chronometer: Chronometer) : DefaultLifecycleObserver {
    private var elapsedMs = 0L
    private var running = false

    /** Time counted so far, in seconds. */
    val completedTimeInSec: Long
        get() = (if (running) SystemClock.elapsedRealtime() - chronometer.base else elapsedMs) / 1000

    fun setInitialOffset(offsetMs: Int) {
        elapsedMs = offsetMs.toLong()
        chronometer.base = SystemClock.elapsedRealtime() - elapsedMs
    }

    fun startChronometer() {
        if (running) return
        chronometer.base = SystemClock.elapsedRealtime() - elapsedMs
        chronometer.start()
        running = true
    }

    fun pauseChronometer() {
        if (!running) return
        elapsedMs = SystemClock.elapsedRealtime() - chronometer.base
        chronometer.stop()
        running = false
    }

    fun forwardBy(seconds: Int) {
        elapsedMs += seconds * 1000L
        chronometer.base -= seconds * 1000L
    }

    override fun onDestroy(owner: LifecycleOwner) = pauseChronometer()
}
