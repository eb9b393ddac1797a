/*
 * Shows a countdown on the main thread: content shows the count and schedules tick, which lowers
 * it once a second until it reaches zero, then closes the overlay and starts the session.
 */
package com.seltafen.fitness.ui.workout

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.seltafen.fitness.R

/** The countdown before a session starts: 3, 2, 1, then the workout or cardio starts. */
class TimerOverlayFragment : LiveOverlayFragment() {
    private val handler = Handler(Looper.getMainLooper())
    private var count = 3
    private lateinit var counter: TextView

    override fun content(column: LinearLayout) {
        column.text(getString(R.string.startsInText))
        counter = column.text("$count")
        handler.postDelayed(::tick, 1000)
    }

    private fun tick() {
        // The decrement comes before the test, so from 3 the ticks show 2 and then 1, and the
        // third tick reaches 0 and falls through.
        if (--count > 0) {
            counter.text = "$count"
            handler.postDelayed(::tick, 1000)
            return
        }
        parentFragmentManager.popBackStack()
        // When liveWorkout is null the elvis starts the cardio instead.
        liveWorkout?.startWorkout() ?: liveCardio?.startCardio()
    }

    override fun onDestroyView() {
        // Drops any pending tick so none touches the counter or the back stack once the view is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        fun instance() = TimerOverlayFragment()
    }
}
