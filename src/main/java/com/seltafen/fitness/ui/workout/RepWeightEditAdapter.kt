/*
 * A RecyclerView adapter for the exercise log form that builds plain views for its cells at bind
 * time. All holders are empty FrameLayouts of a single view type. Each bind replaces the holder's
 * content with a row made for the cell at that position. Edits are written straight into the
 * cell's fields, and then the matching constructor callback gets the cell. submit swaps the whole
 * list and refreshes every row.
 */
package com.seltafen.fitness.ui.workout

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.SaveTracksCell
import com.seltafen.fitness.modules.workout.RepWeightEditCell
import com.seltafen.fitness.profile.SaveListener
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnAddSetClickListener

/**
 * The exercise log form's rows: the exercise picker, one row per set (values, its own exercise
 * when sets differ, long press marks it for deletion), add set, notes and save.
 */
class RepWeightEditAdapter(
    private val addSetListener: OnAddSetClickListener,
    private val saveListener: SaveListener,
    private val onAltChangeDefault: (Cell) -> Unit,
    private val onAltChangePerSet: (Cell) -> Unit,
    private val onValueChange: (Cell) -> Unit,
    private val onNotesChange: (String) -> Unit,
    private val onSetDelete: (Cell) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var cells: List<Cell> = emptyList()

    fun submit(list: List<Cell>) {
        // A copy, so later changes to the caller's list cannot shift positions under the adapter.
        cells = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = cells.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(FrameLayout(parent.context).apply {
            // Rows span the list's width and take their content's height.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {}

    /** Each row is built anew for its cell, so a resubmitted list never shows an older row. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as FrameLayout).apply {
            // A recycled holder still has its previous row, which must go before the new one is
            // added.
            removeAllViews()
            addView(row(context, cells[position]))
        }
    }

    /**
     * Cell types without a row here get an empty view, so the positions still line up.
     */
    private fun row(context: Context, cell: Cell): View = when (cell) {
        is RepWeightExerciseTitleCell -> spinner(context, cell.alternates.map { it.name },
            cell.alternates.indexOf(cell.selectedAlt), !cell.isCellMarkedForDeletion) {
            // The cell is updated before the callback, so the listener reads the new choice from
            // it.
            cell.selectedAlt = cell.alternates[it]
            onAltChangeDefault(cell)
        }
        is RepWeightEditCell -> setRow(context, cell)
        is ExerciseRepsAddNewCell -> Button(context).apply {
            text = context.getString(R.string.addSet)
            isEnabled = !cell.isDisabled
            setOnClickListener { addSetListener.onAddSet() }
        }
        is ExNotesCell -> EditText(context).apply {
            hint = context.getString(R.string.notes)
            setText(cell.notes)
            // Every change sends the whole notes text.
            afterChange { onNotesChange(it) }
        }
        is SaveTracksCell -> Button(context).apply {
            text = context.getString(R.string.save)
            isEnabled = !cell.isDisabled
            setOnClickListener { saveListener.onSave() }
        }
        else -> View(context)
    }

    private fun setRow(context: Context, cell: RepWeightEditCell) = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        // Selection for deletion only changes the background. Being marked for deletion is what
        // disables the inputs below.
        if (cell.isCellSelectedForDeletion) setBackgroundColor(Colors.bg.separator)
        addView(TextView(context).apply { text = context.getString(R.string.setNumber, cell.setIndex) })
        // Text that does not parse as a number, e.g. an empty field, is not sent, and the cell
        // keeps its previous value.
        addView(valueField(context, cell.primaryFormatter(cell.primaryValue), !cell.isCellMarkedForDeletion) {
            cell.primaryValue = it
            onValueChange(cell)
        })
        addView(TextView(context).apply { text = cell.primaryUnit })
        val secondaryFormatter = cell.secondaryFormatter
        // The second value appears only when the cell has both a tracker type and a formatter for
        // it.
        if (cell.secondaryTrackerType != null && secondaryFormatter != null) {
            addView(valueField(context, secondaryFormatter(cell.secondaryValue), !cell.isCellMarkedForDeletion) {
                cell.secondaryValue = it
                onValueChange(cell)
            })
            addView(TextView(context).apply { text = cell.secondaryUnit })
        }
        // When sets may differ, each set row gets its own exercise picker, and changes go to
        // onAltChangePerSet instead of onAltChangeDefault.
        if (cell.changeToDifferentExercise) {
            val alternates = cell.alternateExercises
            addView(spinner(context, alternates.map { it.exWrap.exDetail.nameLocalized },
                alternates.indexOf(cell.selectedAltExercise), !cell.isCellMarkedForDeletion) {
                cell.selectedAltExercise = alternates[it]
                onAltChangePerSet(cell)
            })
        }
        // Returning true consumes the long press; whether the set is marked is up to onSetDelete.
        setOnLongClickListener {
            onSetDelete(cell)
            true
        }
    }

    private fun valueField(context: Context, value: String, enabled: Boolean, onChange: (Double) -> Unit) =
        EditText(context).apply {
            // Decimal digits without a sign flag.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // The text is set before afterChange is attached, so the initial value does not
            // trigger onChange.
            setText(value)
            isEnabled = enabled
            afterChange { text -> text.toDoubleOrNull()?.let(onChange) }
        }

    private fun spinner(context: Context, names: List<String>, selected: Int, enabled: Boolean, onPick: (Int) -> Unit) =
        Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, names)
            // -1 (no match) is shown as position 0; false avoids an animated jump.
            setSelection(selected.coerceAtLeast(0), false)
            isEnabled = enabled
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner also reports its initial selection. Comparing with `selected`
                    // drops that callback, and also a later re-pick of the original entry.
                    if (position != selected) onPick(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

    private fun EditText.afterChange(onChange: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // A null Editable is passed on as "".
        override fun afterTextChanged(s: Editable?) = onChange(s?.toString().orEmpty())
    })
}
