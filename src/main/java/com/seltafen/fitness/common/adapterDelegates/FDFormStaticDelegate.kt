/*
 * Draws FormStaticCell rows from the cell_form_static layout: key and value text, an arrow set
 * from the cell's showArrow, and a divider set by formDivider. A tap anywhere on the row passes
 * the bound cell to onCellSelectListener.
 */
package com.seltafen.fitness.common.adapterDelegates

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.databinding.CellFormStaticBinding
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FormStaticCell
import com.seltafen.fitness.ui.cell.OnCellSelectListener

/** A form row showing a key and its fixed value; a tap on the row selects the cell. */
class FDFormStaticDelegate(val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<FormStaticCell, Cell, FDFormStaticDelegate.FormStaticViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is FormStaticCell

    override fun onCreateViewHolder(parent: ViewGroup) =
        FormStaticViewHolder(CellFormStaticBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Payloads are ignored; every bind sets all views again.
     */
    override fun onBindViewHolder(item: FormStaticCell, holder: FormStaticViewHolder, payloads: MutableList<Any>) =
        holder.bind(item)

    inner class FormStaticViewHolder(val binding: CellFormStaticBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(cell: FormStaticCell) {
            binding.root.setBackgroundColor(Colors.bg.card)
            binding.tvKey.setContent(TextContent(cell.key, Appearance.form.label, Colors.fg.dark))
            binding.tvValue.setContent(TextContent(cell.value, Appearance.form.value, Colors.fg.gray))
            // The arrow's visibility is set from showArrow, and its tint is gray either way.
            Visibility(cell.showArrow, binding.ivArrow)
            binding.ivArrow.setColorFilter(Colors.fg.gray)
            binding.divider.formDivider(cell.isLastInSection)
            // The listener is set on each bind, so a recycled row selects the cell it now shows
            // rather than an earlier one.
            binding.root.setOnClickListener { onCellSelectListener.onCellSelected(cell) }
        }
    }
}
