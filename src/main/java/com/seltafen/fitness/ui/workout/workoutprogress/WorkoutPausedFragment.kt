package com.seltafen.fitness.ui.workout.workoutprogress

import android.os.Bundle
import android.widget.LinearLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.workout.LiveOverlayFragment

/** The paused screen: resume, complete the workout now, or quit and finish it later. */
class WorkoutPausedFragment : LiveOverlayFragment() {
    override fun content(column: LinearLayout) = with(column) {
        text(getString(R.string.paused))
        button(getString(R.string.resume)) { onWorkoutResume() }
        button(getString(com.seltafen.fitness.ui.R.string.complete)) {
            parentFragmentManager.popBackStack()
            liveWorkout?.liveViewModel?.requestComplete() ?: liveCardio?.liveViewModel?.requestComplete()
        }
        button(getString(R.string.quit)) {
            session?.completeLater()
            activity?.finish()
        }
        Unit
    }

    fun onWorkoutResume() = resumeSession()

    companion object {
        fun newInstance(type: String?) = WorkoutPausedFragment().apply { arguments = Bundle().apply { putString("type", type) } }
    }
}
