/*
 * Builds one field per tracker of the active cell, primary then secondary, and on save writes each
 * field back into its tracker cell before handing both trackers to the view model. inputs pairs
 * each tracker with its field, so saveAndJump reads them in the order content made them. trackers
 * keeps the pair for saveTrackers. After saving, the overlay closes, the exercise resumes and the
 * view model jumps to the next step.
 */
package com.seltafen.fitness.ui.workout

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.ExerciseTrackerCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.roundedValueAfterDecimal
import com.seltafen.repository.platform.data.domain.TrackerInputType

/**
 * Logs the active set's values (reps, weight, time); saving completes the set and moves on. A
 * decimal tracker (weight) takes a decimal: its whole part and the two digits after the point.
 */
class WeightRepLogFragment : LiveOverlayFragment() {
    private val inputs = arrayListOf<Pair<ExerciseTrackerCell, EditText>>()
    private var trackers: Pair<ExerciseTrackerCell?, ExerciseTrackerCell?>? = null

    override fun content(column: LinearLayout) {
        // Without a live workout the form stays empty: no fields, no save button and no trackers
        // are kept.
        val vm = liveWorkout?.liveViewModel ?: return
        (vm.activeCell as? ExerciseCell)?.exWrap()?.exDetail?.nameLocalized?.let { column.text(it) }
        trackers = vm.getTrackers().also { (primary, secondary) ->
            listOfNotNull(primary, secondary).forEach { cell ->
                column.text("${cell.title} (${cell.trackerUnit})")
                val input = if (cell.trackerInputType is TrackerInputType.Decimal)
                    // Shows the sub value as hundredths: a value of 12 with a sub value of 5 gives
                    // 12 + 5 / 100.0 = 12.05 before formatting, and a missing sub value counts as
                    // 0.
                    column.field((cell.selectedValue + (cell.selectedSubValue ?: 0) / 100.0).format(2),
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                else column.field("${cell.selectedValue}", InputType.TYPE_CLASS_NUMBER)
                inputs.add(cell to input)
            }
        }
        column.button(getString(R.string.save)) { saveAndJump() }
    }

    fun saveAndJump() {
        val vm = liveWorkout?.liveViewModel ?: return
        // A non-decimal field that is empty or not an integer is saved as 0.
        inputs.forEach { (cell, input) ->
            if (cell.trackerInputType is TrackerInputType.Decimal) {
                val value = input.text.toString().localeDouble()
                // toInt drops the fraction, so 12.05 gives 12; the digits after the point are
                // stored separately by roundedValueAfterDecimal.
                cell.selectedValue = value.toInt()
                cell.selectedSubValue = value.roundedValueAfterDecimal()
            } else cell.selectedValue = input.text.toString().toIntOrNull() ?: 0
        }
        // The values are saved before the overlay closes and before the view model moves to the
        // next step.
        vm.saveTrackers(trackers?.first, trackers?.second)
        parentFragmentManager.popBackStack()
        liveWorkout?.onResumeExercise()
        vm.jumpToNext(true)
    }

    companion object {
        fun instance(index: Int) = WeightRepLogFragment().apply { arguments = Bundle().apply { putInt("index", index) } }
    }
}
