/*
 * Draws FormSpinnerCell rows from the cell_form_spinner layout. Each bind rebuilds the spinner's
 * adapter from the cell's option labels and selects the option matching the cell's value. It then
 * installs a listener that writes a newly picked pair back into the cell and reports it through
 * onCellUpdateListener.
 */
package com.seltafen.fitness.common.adapterDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.databinding.CellFormSpinnerBinding
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FormSpinnerCell
import com.seltafen.fitness.ui.cell.OnCellUpdateListener

/**
 * A form row with a key and a spinner of the cell's options (their labels, the second of each
 * pair). Picking another option sets it as the cell's value and hands the cell to the listener.
 */
class FDFormSpinnerDelegate(val onCellUpdateListener: OnCellUpdateListener) :
    AbsListItemAdapterDelegate<FormSpinnerCell, Cell, FDFormSpinnerDelegate.FormSpinnerViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is FormSpinnerCell

    override fun onCreateViewHolder(parent: ViewGroup) =
        FormSpinnerViewHolder(CellFormSpinnerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(item: FormSpinnerCell, holder: FormSpinnerViewHolder, payloads: MutableList<Any>) =
        holder.bind(item)

    inner class FormSpinnerViewHolder(val binding: CellFormSpinnerBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(cell: FormSpinnerCell) {
            binding.root.setBackgroundColor(Colors.bg.card)
            binding.tvKey.setContent(TextContent(cell.key, Appearance.form.label, Colors.fg.dark))
            binding.divider.formDivider(cell.isLastInSection)
            // The old listener is removed first, so setting the adapter and selection below does
            // not call the listener of the cell this recycled holder showed before.
            binding.spinner.onItemSelectedListener = null
            binding.spinner.adapter = ArrayAdapter(
                binding.root.context, android.R.layout.simple_spinner_dropdown_item, cell.options.map { it.second }
            )
            // The match compares only the first of each pair. With options (a, A) and (b, B) and a
            // value whose first is b, index 1 is shown; with no match, -1 is raised to 0.
            binding.spinner.setSelection(cell.options.indexOfFirst { it.first == cell.value.first }.coerceAtLeast(0), false)
            binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The adapter lists labels in the same order as options, so the spinner
                    // position indexes options directly.
                    val option = cell.options[position]
                    // A callback for the pair the cell already holds returns without writing or
                    // notifying.
                    if (option == cell.value) return
                    cell.value = option
                    onCellUpdateListener.onCellUpdated(cell)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
