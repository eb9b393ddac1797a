/*
 * Lists picker cells in a bottom sheet, the selected one in bold. A tap asks the parent
 * LiveWorkoutFragment's view model to switch to that row's exercise and closes the sheet. Any
 * dismissal resumes the exercise.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltafen.fitness.modules.workout.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.ui.workout.LiveWorkoutFragment

/** The exercise and its alternates; picking one switches the live workout's exercise to it. */
class AlternateExercisePickerFragment : BottomSheetDialogFragment() {
    /**
     * Set by instance and not stored in the arguments, so a sheet recreated by the system shows no
     * rows.
     */
    private var cells: List<WorkoutDetailCardExerciseCell> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            cells.forEach { cell ->
                addView(TextView(context).apply {
                    text = cell.name
                    setPadding(0, 24, 0, 24)
                    if (cell.selected) setTypeface(null, Typeface.BOLD)
                    setOnClickListener {
                        // A cell without refPath only closes the sheet.
                        cell.refPath?.let { ref -> liveWorkout()?.liveViewModel?.switchToAlternate(ref) }
                        dismiss()
                    }
                })
            }
        }

    /**
     * Null when the sheet's parent is anything else; taps and dismissal then leave the workout
     * alone.
     */
    private fun liveWorkout() = parentFragment as? LiveWorkoutFragment

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether a row was tapped or the sheet was swiped away.
        liveWorkout()?.onResumeExercise()
    }

    companion object {
        fun instance(cells: ArrayList<WorkoutDetailCardExerciseCell>) =
            AlternateExercisePickerFragment().also { it.cells = cells }
    }
}
