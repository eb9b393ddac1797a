/*
 * Draws a ProgramProgressCell on the shared DashCardViewHolder. The owner sets the layout mode
 * through setRail, setFullWidth and setCols. These fields are read at each bind, so changes show
 * only on rows bound afterwards.
 */
package com.seltafen.fitness.home.common

import android.view.ViewGroup
import com.seltafen.fitness.modules.home.dashboard.ProgramProgressCell
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/** A program's card: the full row in the home list; in a rail, sized by its columns unless it is the only card. */
class ProgramProgressCardDelegate(private val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<ProgramProgressCell, Cell, DashCardViewHolder>() {

    private var rail = false
    private var fullWidth = false
    private var cols = 1f

    fun setRail(rail: Boolean) { this.rail = rail }
    fun setFullWidth(fullWidth: Boolean) { this.fullWidth = fullWidth }
    fun setCols(cols: Float) { this.cols = cols }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is ProgramProgressCell

    override fun onCreateViewHolder(parent: ViewGroup) = DashCardViewHolder(parent)

    override fun onBindViewHolder(item: ProgramProgressCell, holder: DashCardViewHolder, payloads: MutableList<Any>) {
        // Outside a rail the card takes the full row. In a rail it is screenWidth / cols wide
        // (1080 px over 2 columns gives 540) unless fullWidth is set. Aspect 0 keeps the image's
        // layout height.
        holder.size(cols, 0f, !rail || fullWidth)
        holder.bind(item, item.imageUrl, TextContent(item.title), onCellSelectListener)
    }
}
