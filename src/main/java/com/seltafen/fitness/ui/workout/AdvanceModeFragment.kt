package com.seltafen.fitness.ui.workout

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.PopupOptionsAdvanceModeBinding
import com.seltafen.fitness.modules.workout.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.modules.workout.WorkoutUserRepCell
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailSheetFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.AlternateExercisePickerFragment
import com.seltafen.fitness.views.DialogPopup

/**
 * The workout as a list. As the picker ([pickerMode]) it lists the session's steps and a tap
 * jumps there; in advance mode it lists the exercises, and a tap opens their options.
 */
class AdvanceModeFragment : LiveOverlayFragment(), OnAdvanceModeOptions {
    private val vm get() = liveWorkout?.liveViewModel
    private val pickerMode get() = arguments?.getBoolean("pickerMode") == true
    private lateinit var rows: LinearLayout
    private var cells: List<Cell> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply { addView(super.onCreateView(inflater, this, savedInstanceState)) }

    override fun content(column: LinearLayout) {
        rows = column
        val vm = vm ?: return
        val source = if (pickerMode) vm.stateCellsLiveData else vm.advanceModeCellsLiveData
        source.observe(viewLifecycleOwner) { show(it.orEmpty()) }
    }

    private fun show(list: List<Cell>) {
        cells = list
        rows.removeAllViews()
        list.forEachIndexed { i, cell ->
            val label = when (cell) {
                is ExerciseCell -> "${cell.exWrap()?.exDetail?.nameLocalized ?: ""}  ${cell.primaryText()} ${cell.primaryUnit(requireContext(), true)}"
                is RestCell -> "${getString(R.string.rest)} ${formatMinutesOfExercise(cell.displayText())}"
                is WorkoutUserRepCell -> "${cell.exercisesName.orEmpty()}  ${cell.primaryValue} ${cell.primaryGroup}"
                is WorkoutDetailCardHeaderCell -> cell.type.orEmpty().uppercase()
                else -> return@forEachIndexed
            }
            rows.text(label).apply {
                setPadding(0, 24, 0, 24)
                if (i == vm?.activeIndex && pickerMode) setTypeface(null, Typeface.BOLD)
                setOnClickListener { onRowClicked(this, i, cell) }
            }
        }
    }

    private fun onRowClicked(row: View, index: Int, cell: Cell) {
        when {
            pickerMode -> vm?.jumpToIndex(index, saveCurrent = false)
            cell is WorkoutDetailCardHeaderCell -> onNotes(cell)
            cell is WorkoutUserRepCell -> showOptions(row, cell)
        }
    }

    /** The exercise's options (alternates, details, previous logs, mark complete, add logs). */
    private fun showOptions(anchor: View, cell: WorkoutUserRepCell) {
        val popup = PopupOptionsAdvanceModeBinding.inflate(layoutInflater)
        val window = PopupWindow(popup.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        fun option(view: TextView, action: (WorkoutUserRepCell) -> Unit) =
            view.setOnClickListener { window.dismiss(); action(cell) }
        option(popup.tvAlts, ::onAlternates)
        option(popup.tvViewDetails, ::onViewDetails)
        option(popup.tvPrevLogs, ::onPrevLogs)
        option(popup.tvMarkComplete, ::onMarkExerciseComplete)
        option(popup.tvAddLogs, ::onAddLogs)
        popup.tvAlts.visibility = if (cell.hasAlternatives) View.VISIBLE else View.GONE
        window.showAsDropDown(anchor, 0, 0, Gravity.END)
    }

    private fun exerciseCell(cell: WorkoutUserRepCell) = vm?.getExerciseCell(cell.logKey())

    override fun onAlternates(cell: WorkoutUserRepCell) {
        val exCell = exerciseCell(cell) ?: return
        vm?.getAlternateExercises(exCell) {
            if (it.isNotEmpty()) AlternateExercisePickerFragment.instance(ArrayList(it)).show(parentFragmentManager, "AlternateExercisePickerFragment")
        }
    }

    override fun onViewDetails(cell: WorkoutUserRepCell) =
        ExerciseDetailSheetFragment.instance(cell.refPath).show(parentFragmentManager, "ExerciseDetailSheetFragment")

    override fun onPrevLogs(cell: WorkoutUserRepCell) {
        val exCell = exerciseCell(cell) ?: return
        vm?.requestExerciseGraphLiveData?.value = vm?.indexOfCell(exCell)
    }

    override fun onNotes(cell: WorkoutDetailCardHeaderCell) {
        val notes = (vm?.activeCell as? ExerciseCell)?.group?.localizedNotes ?: return
        DialogPopup.setTitle(cell.type.orEmpty()).setMessage(notes)
            .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.okay)) {}.show(childFragmentManager)
    }

    override fun onMarkExerciseComplete(cell: WorkoutUserRepCell) {
        exerciseCell(cell)?.let { vm?.completeExercise(it) }
        vm?.postList()
    }

    override fun onAddLogs(cell: WorkoutUserRepCell) {
        val exCell = exerciseCell(cell) ?: return
        liveWorkout?.startRepWeightEditFragment(exCell)
    }

    /** Brings [cell]'s row into view. */
    fun scrollToCell(cell: Cell?, animate: Boolean) {
        val row = rows.getChildAt(cells.indexOf(cell).takeIf { it >= 0 } ?: return) ?: return
        val scroll = view as? ScrollView ?: return
        if (animate) scroll.smoothScrollTo(0, row.top) else scroll.scrollTo(0, row.top)
    }

    companion object {
        fun instance(pickerMode: Boolean) = AdvanceModeFragment().apply { arguments = Bundle().apply { putBoolean("pickerMode", pickerMode) } }
    }
}
