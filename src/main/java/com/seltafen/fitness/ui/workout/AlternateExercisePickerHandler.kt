/*
 * Pauses the live workout and shows an alternate-exercise picker dialog for a given list of
 * alternates, or shows an error toast when the list is empty.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.workout.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.workout.workoutdetailhome.AlternateExercisePickerFragment

internal class AlternateExercisePickerHandler(
    private val exerciseFragment: ASExerciseFragment
) : (List<WorkoutDetailCardExerciseCell>) -> Unit {

    override fun invoke(alternates: List<WorkoutDetailCardExerciseCell>) {

        if (alternates.isNotEmpty()) {
            exerciseFragment.liveViewModel.requestPause()
            // The list is copied into a new ArrayList, so later changes to the caller's list do
            // not reach the picker.
            AlternateExercisePickerFragment.instance(ArrayList(alternates))
                .show(
                    exerciseFragment.parentFragmentManager, "AlternateExercisePickerFragment"
                )
        } else {
            exerciseFragment.showToast(exerciseFragment.getString(R.string.errorMessage))
        }

    }
}
