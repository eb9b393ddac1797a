/*
 * Draws SeparatorCell rows as bare views with no content, only a height taken from the cell.
 */
package com.seltafen.fitness.common.adapterDelegates

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.SeparatorCell

/** Empty space between rows, as high as the cell asks. */
class SeparatorDelegate : AbsListItemAdapterDelegate<SeparatorCell, Cell, SeparatorDelegate.SeparatorViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is SeparatorCell

    override fun onCreateViewHolder(parent: ViewGroup) = SeparatorViewHolder(View(parent.context))

    override fun onBindViewHolder(item: SeparatorCell, holder: SeparatorViewHolder, payloads: MutableList<Any>) {
        // New layout params are set on every bind, since a recycled holder may last have shown a
        // separator of another height. The cell's height goes through dpToPixels, and the width
        // fills the list.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height.dpToPixels())
    }

    class SeparatorViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
