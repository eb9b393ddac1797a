package com.seltafen.fitness.ui.workout.workoutsummary

import android.os.Bundle
import android.widget.LinearLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.workout.LiveOverlayFragment
import com.seltafen.fitness.ui.workout.formatMinutesOfExercise
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutPassableBundle

/** The finished workout: its name, time and exercises done; Done leaves the workout. */
open class WorkoutSummaryFragment : LiveOverlayFragment() {
    override fun content(column: LinearLayout) = with(column) {
        val bundle = arguments?.getParcelable<WorkoutPassableBundle>("workoutPassable")
        text(getString(R.string.summary))
        text(bundle?.baseWorkout?.getNameLocalized().orEmpty())
        text(formatMinutesOfExercise(arguments?.getInt("duration") ?: 0))
        WorkoutDayWiseRepository.localCopy?.dayWise?.let { text("${it.completed} / ${it.exCount}") }
        button(getString(R.string.done)) { activity?.finish() }
        Unit
    }

    companion object {
        fun newInstance(bundle: WorkoutPassableBundle, seconds: Int) = WorkoutSummaryFragment().withArgs(bundle, seconds)

        internal fun <F : WorkoutSummaryFragment> F.withArgs(bundle: WorkoutPassableBundle, seconds: Int) = apply {
            arguments = Bundle().apply {
                putParcelable("workoutPassable", bundle)
                putInt("duration", seconds)
            }
        }
    }
}

/** The summary for a workout that targets body areas. */
class WorkoutSummaryNFragment : WorkoutSummaryFragment() {
    companion object {
        fun newInstance(bundle: WorkoutPassableBundle, seconds: Int) = WorkoutSummaryNFragment().withArgs(bundle, seconds)
    }
}
