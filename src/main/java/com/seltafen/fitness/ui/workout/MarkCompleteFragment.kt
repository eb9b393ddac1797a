/*
 * Shows the mark-complete form as an overlay on a live session. MarkCompleteFormFragment creates a
 * fragment-scoped MarkCompleteViewModel, observes its cell list and rebuilds every row as plain
 * views. Edits are routed back into the form by cell key or by cell, and each subclass supplies
 * what the button's save does. MarkCompleteFragment adds a title, error marking on invalid fields,
 * and a prefill from the local day-wise copy. When the form reports it has finished, it also ends
 * the session. setUpForm must run before anything touches the lateinit form.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.RPE
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleCounterCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleEditorCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleHeaderCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleHeaderInfoCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleHeaderTitleCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleInfoCell
import com.seltafen.fitness.ui.genericCells.BaseButtonCell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.prefs.AppPreference

/**
 * The mark-complete form over a live session, opened from its paused screen: duration, metrics,
 * body-part feedback, intensity and notes as [MarkCompleteViewModel] builds them. Saving writes
 * them to the day-wise log and ends the session with its summary.
 */
class MarkCompleteFragment : MarkCompleteFormFragment() {
    /**
     * Called while the overlay's view is created, inside the ScrollView that
     * MarkCompleteFormFragment wraps around the column.
     */
    override fun content(column: LinearLayout) {
        // If the parent is neither live screen, the column stays empty.
        val live = session ?: return
        // Created empty above the form rows; header events fill it in.
        val title = column.text("")
        // Must run first, because it initialises `form`, which every observer below uses.
        setUpForm(column, live)
        form.headerUiState.observe(viewLifecycleOwner, EventObserver { title.text = it.title })
        // Every field whose key the validation payload contains gets the check-value error. A
        // later re-render rebuilds the fields without errors.
        form.validationUiState.observe(viewLifecycleOwner, EventObserver { key ->
            inputs.filterKeys { key.contains(it) }.values.forEach { it.error = getString(R.string.markCompleteCheckValue) }
        })
        // The exit is flagged and the mark-complete event sent before this overlay is popped; only
        // then is the finish signalled.
        form.mMarkCompleteFinished.observe(viewLifecycleOwner, EventObserver {
            live.userInitiatedExit = true
            live.onMarkCompleteLive.value = Event(true)
            parentFragmentManager.popBackStack()
            live.workoutFinishLiveData.value = true
        })
        val dayWise = WorkoutDayWiseRepository.localCopy?.dayWise
        // A stored duration of 0 or less is passed as null, i.e. as unknown.
        form.updateUiState(startTime = dayWise?.start_time, duration = dayWise?.act_duration?.takeIf { it > 0 })
    }

    override fun save() {
        val workout = session?.workout
        // Without a local day-wise copy, the exercise count is 0.
        form.validateWorkoutComplete(WorkoutDayWiseRepository.localCopy?.dayWise?.exCount ?: 0, "app", workout?.type,
            workout?.adjustedSetMap?.toFirebaseMap(), workout?.groupAdjustedSetMap)
    }
}

/**
 * An overlay holding [MarkCompleteViewModel]'s form over a live session as rows of its cells, with
 * the form's pickers and body-part counters: the mark-complete form and the summary's feedback.
 */
abstract class MarkCompleteFormFragment : LiveOverlayFragment() {
    /**
     * Assigned only in setUpForm; save, edit and the pickers all assume that call has happened.
     */
    protected lateinit var form: MarkCompleteViewModel
    private lateinit var rows: LinearLayout
    /**
     * Maps a cell key to its field. It is cleared and refilled on every render, so it only holds
     * fields currently on screen.
     */
    protected val inputs = hashMapOf<String, EditText>()

    /** The column scrolls, and a short one still fills the screen. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply { isFillViewport = true; addView(super.onCreateView(inflater, this, savedInstanceState)) }

    /** The form of [live]'s workout in rows added to [column], showing the cells that [shown] keeps. */
    protected fun setUpForm(column: LinearLayout, live: BaseWorkoutViewModel, shown: (List<Cell>) -> List<Cell> = { it }) {
        // Form rows get their own container, so a re-render clears only them and keeps whatever
        // the subclass added to the column before.
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        column.addView(rows)
        // Scoped to this fragment, so the form's state lives and dies with the overlay.
        form = ViewModelProvider(this, MarkCompleteViewModel.PrefViewModelFactory(requireContext().applicationContext as Application,
            AppPreference.get())).get(MarkCompleteViewModel::class.java)
        // These flags and the workout are set before setUp, which runs from the session's bundle.
        form.isDuringLiveWorkout = true
        form.markCompleteWorkout = live.workout
        form.setUp(live.workoutPassableBundle)
        // Observed only so it stays active for the view's lifetime; its values are not used here.
        form.dayMediatorLiveData.observe(viewLifecycleOwner) { }
        // The subclass filter is applied to each new list before rendering, e.g. to show only the
        // feedback cells.
        form.mCellListUiState.observe(viewLifecycleOwner) { show(shown(it)) }
        form.mIntensityRPESelectorLive.observe(viewLifecycleOwner, EventObserver { (rpeEnabled, value) -> pickIntensity(rpeEnabled, value) })
    }

    /** What the form's button does. */
    protected abstract fun save()

    /**
     * Renders from scratch on each list; field focus and typed but unsent text are not carried
     * over.
     */
    private fun show(cells: List<Cell>) {
        rows.removeAllViews()
        inputs.clear()
        cells.forEach { cell ->
            when (cell) {
                is SimpleHeaderCell -> if (cell.title.isNotBlank()) rows.text(cell.title)
                is SimpleHeaderTitleCell -> rows.text(cell.title)
                is SimpleHeaderInfoCell -> rows.text("${cell.title}\n${cell.subtitle}")
                is SimpleInfoCell -> rows.text("${cell.title}: ${cell.value.orEmpty()}").apply {
                    // Only rows marked editable respond to taps; the key picks what edit() opens.
                    if (cell.canEdit) setOnClickListener { edit(cell.key) }
                }
                is UserInputCell -> {
                    rows.text(listOfNotNull(cell.title, cell.unit).joinToString(" "))
                    // Stored under its key, so validation can mark it; each change is routed
                    // through set().
                    inputs[cell.key] = input(cell.value, cell.dataType) { set(cell.key, it) }
                }
                is SimpleCounterCell -> {
                    rows.text(cell.title.orEmpty())
                    rows.addView(NumberPicker(requireContext()).apply {
                        minValue = cell.min
                        maxValue = cell.max
                        value = cell.value
                        // NumberPicker text colour can only be set from Android 10 (API 29); older
                        // versions keep the default colour.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) textColor = Colors.fg.primary(Theme.workoutTheme)
                        // The picked number is sent as a string together with its cell, which
                        // identifies the body part.
                        setOnValueChangedListener { _, _, v -> form.setBodyPartFeedback("$v", cell) }
                    })
                }
                is SimpleEditorCell -> input(cell.text, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                    // The notes field is not added to inputs, so validation errors never mark it.
                    form.setNoteFeedback(it)
                }.apply { hint = cell.title; maxLines = cell.maxLines }
                is BaseButtonCell -> rows.button(cell.title) { save() }
            }
        }
    }

    /**
     * field() sets the initial text before this listener is attached, so showing a value does not
     * echo back into the form.
     */
    private fun input(value: String, type: Int, onChange: (String) -> Unit) =
        rows.field(value, type).apply { doAfterTextChanged { onChange(it.toString()) } }

    /** A typed value into the form's state by the cell's key. */
    private fun set(key: String, text: String) {
        // Empty or unparsable numbers are sent as null. Distance is converted with
        // serverUnit("distance") first. Unknown keys are ignored.
        when (key) {
            "session_name" -> form.setWorkoutName(text)
            "session_total_distance" -> form.setWorkoutDistance(text.toDoubleOrNull()?.serverUnit("distance"))
            "session_calories" -> form.setCaloriesState(text.toIntOrNull())
            "session_min_heart_rate" -> form.setMinHrState(text.toIntOrNull())
            "session_avg_heart_rate" -> form.setAvgHrState(text.toIntOrNull())
            "session_max_heart_rate" -> form.setMaxHrState(text.toIntOrNull())
        }
    }

    /** A tapped row that edits: the duration in minutes, or the intensity. */
    private fun edit(key: String) {
        // The picker works in minutes from 1 to 600. A stored 5400 s opens at 90, and picking 45
        // stores 2700 s. A missing or zero duration opens at 1.
        when (key) {
            "session_duration" -> pick(1, 600, (form.getWorkoutDuration() ?: 0) / 60) { form.updateSelectedDuration(it * 60) }
            "session_rpe" -> form.checkIntensityRpeStatus()
        }
    }

    /** RPE on the trainer's scale (1 to 10 without levels), else one of the feedback titles. */
    private fun pickIntensity(rpeEnabled: Boolean, value: Int) {
        // The RPE maximum is the highest key in the trainer's rpeLevels, or RPE.VALUE_10 when
        // there are none. The list mode passes the chosen title's index.
        if (rpeEnabled) pick(RPE.VALUE_1.value, TrainerRepository.trainer?.rpeLevels?.keys?.maxOrNull() ?: RPE.VALUE_10.value, value) { form.updateIntensityFeedback(it) }
        else AlertDialog.Builder(requireContext())
            .setItems(WorkoutUtils.workoutFeedbackList.map { it.second }.toTypedArray()) { _, i -> form.updateIntensityFeedback(i) }
            .show()
    }

    private fun pick(min: Int, max: Int, value: Int, onPicked: (Int) -> Unit) {
        // The start value is clamped into range, e.g. 0 with min 1 opens at 1.
        val picker = NumberPicker(requireContext()).apply { minValue = min; maxValue = max; this.value = value.coerceIn(min, max) }
        // Only Done commits the choice; dismissing the dialog changes nothing.
        AlertDialog.Builder(requireContext()).setView(picker)
            .setPositiveButton(getString(R.string.done)) { _, _ -> onPicked(picker.value) }
            .show()
    }
}
