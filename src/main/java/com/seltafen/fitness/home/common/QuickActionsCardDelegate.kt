/*
 * Shows a QuickActionsCell as a nested horizontal RecyclerView. Each view holder creates one
 * QuickActionsAdapter wired to quickActionsListener and attaches it to its list at construction.
 * Binding therefore only passes the cell's actions to that adapter's setData, and the adapter is
 * reused when the holder is recycled.
 */
package com.seltafen.fitness.home.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.dashboard.QuickActionsCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.home.adapter.QuickActionsAdapter
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/** The quick actions as a horizontal row; each action's tap goes to the quick actions listener. */
class QuickActionsCardDelegate(
    @Suppress("unused") private val onCellSelectListener: OnCellSelectListener,
    private val quickActionsListener: QuickActionsAdapter.QuickActionsAdapterListener
) : AbsListItemAdapterDelegate<QuickActionsCell, Cell, QuickActionsCardDelegate.ViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is QuickActionsCell

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The cell_dash_quick_actions layout's root must itself be a RecyclerView, or this cast
        // throws.
        val list = LayoutInflater.from(parent.context).inflate(R.layout.cell_dash_quick_actions, parent, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        return ViewHolder(list)
    }

    override fun onBindViewHolder(item: QuickActionsCell, holder: ViewHolder, payloads: MutableList<Any>) {
        holder.adapter.setData(item.actions)
    }

    /**
     * The holder is inner so it can reach the delegate's quickActionsListener.
     */
    inner class ViewHolder(list: RecyclerView) : RecyclerView.ViewHolder(list) {
        val adapter = QuickActionsAdapter(quickActionsListener).also { list.adapter = it }
    }
}
