/*
 * Renders form rows of a RecyclerView list where each row shows a key label, an editable value
 * field and an optional notation, and reports user edits back to a listener. The delegate claims
 * only FormEditCell items, inflates a holder per row and binds it with the cell plus an optional
 * updated cell taken from the payloads. Each bind restyles the row, picks the keyboard type, sets
 * the text, and only then attaches a fresh TextWatcher. That watcher writes the typed text into
 * the bound cell and passes the cell to onCellUpdateListener.
 */
package com.seltafen.fitness.common.adapterDelegates

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.databinding.CellFormEditBinding
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FDInputType
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.OnCellUpdateListener
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class FDFormEditDelegate(
    val onCellUpdateListener: OnCellUpdateListener
) :
    AbsListItemAdapterDelegate<Cell, Cell, FDFormEditDelegate.FormEditViewHolder>() {
    /**
     * Each holder's watcher, keyed by the holder whose field it is on.
     */
    private val textWatchers: MutableMap<FormEditViewHolder, TextWatcher> = mutableMapOf()

    /**
     * Only FormEditCell items match, so any other Cell in the same list must be handled by a
     * different delegate.
     */
    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is FormEditCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): FormEditViewHolder {
        val binding =
            CellFormEditBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FormEditViewHolder(binding)
    }

    override fun onBindViewHolder(
        item: Cell,
        holder: FormEditViewHolder,
        payloads: MutableList<Any>
    ) {
        if (item is FormEditCell) {
            // The first payload is used only if it is a FormEditCell. An empty payload list or
            // another payload type yields null, and bind then falls back to the cell's own value.
            holder.bind(item, payloads.firstOrNull() as? FormEditCell)
        }
    }

    /**
     * Declared inner so each holder can reach the delegate's listener and its shared textWatchers
     * map.
     */
    inner class FormEditViewHolder(val binding: CellFormEditBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Every layout and styling property is set again on each bind, so a recycled holder
         * carries nothing over from the row it showed before.
         */
        private fun configure(
            cellBinding: CellFormEditBinding,
            inputType: FDInputType,
            isLastInSection: Boolean,
        ) {
            cellBinding.root.setBackgroundColor(Colors.bg.card)
            cellBinding.tvKey.maxWidth = screenWidth / 2
            cellBinding.tvKey.setPadding(15.dpToPixels(), 20.dpToPixels(), 0, 20.dpToPixels())
            cellBinding.etValue.setPadding(
                15.dpToPixels(),
                20.dpToPixels(),
                0.dpToPixels(),
                20.dpToPixels()
            )
            cellBinding.tvNotation.setPadding(
                0.dpToPixels(),
                20.dpToPixels(),
                0.dpToPixels(),
                20.dpToPixels()
            )
            (cellBinding.etValue.layoutParams as ConstraintLayout.LayoutParams).apply {
                // By ConstraintLayout rules this margin applies only when the view that etValue's
                // end is constrained to is gone.
                goneEndMargin = 15.dpToPixels()
                cellBinding.etValue.layoutParams = this
            }
            (cellBinding.tvNotation.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.marginEnd = 15.dpToPixels()
                cellBinding.tvNotation.layoutParams = this
            }
            cellBinding.tvKey.maxLines = 1
            cellBinding.tvKey.ellipsize = TextUtils.TruncateAt.END
            cellBinding.etValue.maxLines = 1
            cellBinding.etValue.imeOptions = EditorInfo.IME_ACTION_NEXT
            // A Decimal input gets a numeric keyboard with the decimal flag plus its before and
            // after digit counts. A WholeNumber input gets a numeric keyboard with its digit
            // count. Every other input type falls back to plain text.
            when (inputType) {
                is FDInputType.Decimal -> cellBinding.etValue.setViewInputType(
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    inputType.digitsBeforeDecimal,
                    inputType.digitsAfterDecimal
                )

                is FDInputType.WholeNumber -> cellBinding.etValue.setViewInputType(
                    InputType.TYPE_CLASS_NUMBER,
                    inputType.noOfDigits
                )

                else -> {
                    cellBinding.etValue.inputType = InputType.TYPE_CLASS_TEXT
                }
            }

            cellBinding.divider.layoutParams.height = Theme.sepWidth
            cellBinding.divider.setBackgroundColor(Colors.strokes.regular)

            (cellBinding.divider.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Inner rows inset the divider by 15dp; the last row of a section draws it from
                // the start edge.
                marginStart = if (isLastInSection) 0 else 15.dpToPixels()
                cellBinding.divider.layoutParams = this
            }
            cellBinding.tvKey.setContent(
                TextContent(
                    appearance = Appearance.form.label,
                    color = Colors.fg.dark
                )
            )
        }

        fun bind(cell: FormEditCell, updatedCell: FormEditCell?) {

            configure(binding, cell.inputType, cell.isLastInSection)
            binding.tvKey.text = cell.key
            // The notation is shown only for non-blank text, so both null and whitespace-only text
            // hide it.
            Visibility(cell.notation.isNullOrBlank().not(), binding.tvNotation)
            // A disabled cell draws both the value and the notation in gray.
            val valueColor = if (cell.disabled) Colors.fg.gray else Colors.input
            binding.tvNotation.setContent(
                TextContent(
                    text = cell.notation,
                    appearance = Appearance.form.value,
                    color = valueColor
                )
            )

            // Detaches this holder's watcher before a new one replaces it, so rebinding this field
            // to any cell does not stack listeners.
            textWatchers[this]?.let { binding.etValue.removeTextChangedListener(it) }
            // The tag holds the currently bound cell, and the watcher reads it when an edit
            // happens rather than at bind time.
            binding.etValue.tag = cell
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable?) {

                    // The cell is changed in place before the listener is told, so the listener
                    // sees the new value on the same object the adapter holds.
                    val currentCell = binding.etValue.tag as FormEditCell
                    currentCell.value = editable.toString()
                    onCellUpdateListener.onCellUpdated(currentCell)
                }
            }
            textWatchers[this] = textWatcher
            binding.etValue.isEnabled = cell.disabled.not()
            binding.etValue.setHintTextColor(Colors.fg.light)
            binding.etValue.hint = cell.hint
            binding.etValue.setContent(
                TextContent(
                    text = updatedCell?.let {
                        // For example, if the updated value is "12", the field shows "12". If the
                        // updated value is "" or null, or there is no updated cell, the field
                        // shows cell.value.
                        it.value.takeIf { it.isNullOrBlank().not() } ?: cell.value
                    } ?: cell.value,
                    appearance = Appearance.form.value,
                    color = valueColor
                )
            )
            // Added after the text is set, so only the user's edits are reported.
            binding.etValue.addTextChangedListener(textWatcher)
        }
    }
}
