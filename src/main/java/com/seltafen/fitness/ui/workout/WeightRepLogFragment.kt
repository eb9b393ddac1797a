package com.seltafen.fitness.ui.workout

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.ExerciseTrackerCell

/** Logs the active set's values (reps, weight, time); saving moves on to the next exercise. */
class WeightRepLogFragment : LiveOverlayFragment() {
    private val inputs = arrayListOf<Pair<ExerciseTrackerCell, EditText>>()
    private var trackers: Pair<ExerciseTrackerCell?, ExerciseTrackerCell?>? = null

    override fun content(column: LinearLayout) {
        val vm = liveWorkout?.liveViewModel ?: return
        (vm.activeCell as? ExerciseCell)?.exWrap()?.exDetail?.nameLocalized?.let { column.text(it) }
        trackers = vm.getTrackers().also { (primary, secondary) ->
            listOfNotNull(primary, secondary).forEach { cell ->
                column.text("${cell.title} (${cell.trackerUnit})")
                val input = column.field("${cell.selectedValue}", InputType.TYPE_CLASS_NUMBER)
                inputs.add(cell to input)
            }
        }
        column.button(getString(R.string.save)) { saveAndJump() }
    }

    fun saveAndJump() {
        val vm = liveWorkout?.liveViewModel ?: return
        inputs.forEach { (cell, input) -> cell.selectedValue = input.text.toString().toIntOrNull() ?: 0 }
        vm.saveTrackers(trackers?.first, trackers?.second)
        val exKey = (vm.activeCell as? ExerciseCell)?.logKey()
        parentFragmentManager.popBackStack()
        liveWorkout?.onResumeExercise()
        if (exKey != null) liveWorkout?.onLogsSaved(exKey) else vm.jumpToNext(true)
    }

    companion object {
        fun instance(index: Int) = WeightRepLogFragment().apply { arguments = Bundle().apply { putInt("index", index) } }
    }
}
