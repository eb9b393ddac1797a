package com.seltafen.fitness.ui.workout.workoutsummary

import android.os.Bundle
import android.widget.LinearLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.workout.MarkCompleteFormFragment
import com.seltafen.fitness.ui.workout.formatMinutesOfExercise
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutPassableBundle

/**
 * The finished workout: its name, time and exercises done, then how it felt and notes (the
 * mark-complete form's feedback cells, filled from the day's log); Done saves them and leaves.
 */
open class WorkoutSummaryFragment : MarkCompleteFormFragment() {
    override fun content(column: LinearLayout) = with(column) {
        val bundle = arguments?.getParcelable<WorkoutPassableBundle>("workoutPassable")
        text(getString(R.string.summary))
        text(bundle?.baseWorkout?.getNameLocalized().orEmpty())
        text(formatMinutesOfExercise(arguments?.getInt("duration") ?: 0))
        WorkoutDayWiseRepository.localCopy?.dayWise?.let { text("${it.completed} / ${it.exCount}") }
        session?.let { live ->
            // The form's cells after its metrics, less its Save.
            setUpForm(this, live) { cells -> cells.takeLastWhile { it !is UserInputCell }.dropLast(1) }
            form.updateUiState(feedback = live.getWorkoutFeedBackType(), feedbackMax = live.getWorkoutFeedBackMax(),
                notes = live.getWorkoutFeedBackReviewNotes())
        }
        button(getString(R.string.done)) { save(); activity?.finish() }
        Unit
    }

    /** Whether Done also saves the body-part feedback. */
    protected open val withBodyParts = false

    override fun save() {
        session?.let { form.saveSummaryFeedback(withBodyParts) }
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

/** The summary for a workout that targets body areas: it also asks the body-part feedback. */
class WorkoutSummaryNFragment : WorkoutSummaryFragment() {
    override val withBodyParts = true

    companion object {
        fun newInstance(bundle: WorkoutPassableBundle, seconds: Int) = WorkoutSummaryNFragment().withArgs(bundle, seconds)
    }
}
