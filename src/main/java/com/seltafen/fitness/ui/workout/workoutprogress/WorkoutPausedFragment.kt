/*
 * Offers three buttons over a paused session: resume it, open the mark-complete form, or defer
 * completion and close the activity.
 */
package com.seltafen.fitness.ui.workout.workoutprogress

import android.os.Bundle
import android.widget.LinearLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.workout.LiveOverlayFragment
import com.seltafen.fitness.ui.workout.MarkCompleteFragment

/** The paused screen: resume, complete the workout now (its mark-complete form), or quit and finish it later. */
class WorkoutPausedFragment : LiveOverlayFragment() {
    override fun content(column: LinearLayout) = with(column) {
        text(getString(R.string.paused))
        button(getString(R.string.resume)) { onWorkoutResume() }
        button(getString(com.seltafen.fitness.ui.R.string.complete)) {
            // Pops this overlay first, then puts the form in its place as its own back-stack
            // entry.
            parentFragmentManager.popBackStack()
            parentFragmentManager.beginTransaction().replace(R.id.overlayContainer, MarkCompleteFragment()).addToBackStack(null).commit()
        }
        button(getString(R.string.quit)) {
            // Defers the session's completion before the activity closes.
            session?.completeLater()
            activity?.finish()
        }
        // Gives the with block, and so content, a Unit result.
        Unit
    }

    fun onWorkoutResume() = resumeSession()

    companion object {
        fun newInstance(type: String?) = WorkoutPausedFragment().apply { arguments = Bundle().apply { putString("type", type) } }
    }
}
