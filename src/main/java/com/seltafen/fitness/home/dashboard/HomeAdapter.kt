/*
 * Drives the home dashboard list, mapping each Cell to one of a fixed set of delegates registered
 * in the init block, among them the rail delegate that nests a horizontal list. Callers pass the
 * whole list to update, which copies it and submits it to the base class. The asynchronous differ
 * then compares old and new cells with DashboardDiffCallback and dispatches the changes. The quick
 * actions and explore listeners go only to the delegates that need them.
 */
package com.seltafen.fitness.home.dashboard

import androidx.recyclerview.widget.DiffUtil
import com.seltafen.fitness.common.adapterDelegates.SingleTextDelegate
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.home.common.AppDividerDelegate
import com.seltafen.fitness.home.common.AppointmentHorizontalDelegate
import com.seltafen.fitness.home.common.AppointmentVerticalDelegate
import com.seltafen.fitness.home.common.AppointmentsCardDelegate
import com.seltafen.fitness.home.common.DashboardCardActionDelegate
import com.seltafen.fitness.home.common.DashboardCardImageOptionDelegate
import com.seltafen.fitness.home.common.DashboardCardMainDelegate
import com.seltafen.fitness.home.common.DashboardCardSmallDelegate
import com.seltafen.fitness.home.common.DashboardOptionCardDelegate
import com.seltafen.fitness.home.common.DashboardRailDelegate
import com.seltafen.fitness.home.common.FloatingCalendarCardDelegate
import com.seltafen.fitness.home.common.ProgramProgressCardDelegate
import com.seltafen.fitness.home.common.QuickActionsCardDelegate
import com.seltafen.fitness.home.common.SalutationDelegate
import com.seltafen.fitness.home.common.SectionHeaderDelegate
import com.seltafen.fitness.modules.home.dashboard.FloatingCalendarDashCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.home.adapter.QuickActionsAdapter
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

class HomeAdapter(
    onCellSelectListener: OnCellSelectListener,
    quickActionsListener: QuickActionsAdapter.QuickActionsAdapterListener,
    exploreListener: ExploreAdapter.ExploreCellClickListener,
    diffCallback: DiffUtil.ItemCallback<Cell> = DashboardDiffCallback()
) : AsyncListDifferDelegationAdapter<Cell>(diffCallback) {

    /**
     * Registration order sets each delegate's view type number, and the delegates manager checks
     * delegates in that order, using the first whose isForViewType accepts the item.
     */
    init {
        /*Base Cell Delegate*/
        delegatesManager.addDelegate(SalutationDelegate(onCellSelectListener))
        delegatesManager.addDelegate(SectionHeaderDelegate(onCellSelectListener))
        delegatesManager.addDelegate(FloatingCalendarCardDelegate(onCellSelectListener))
        delegatesManager.addDelegate(AppointmentsCardDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardImageOptionDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardActionDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardMainDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardSmallDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardOptionCardDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardRailDelegate(onCellSelectListener, exploreListener))
        delegatesManager.addDelegate(AppointmentHorizontalDelegate(onCellSelectListener))
        delegatesManager.addDelegate(AppointmentVerticalDelegate(onCellSelectListener))
        delegatesManager.addDelegate(ProgramProgressCardDelegate(onCellSelectListener))
        delegatesManager.addDelegate(AppDividerDelegate())
        delegatesManager.addDelegate(SingleTextDelegate(onCellSelectListener))
        delegatesManager.addDelegate(QuickActionsCardDelegate(onCellSelectListener, quickActionsListener))
    }

    /**
     * The copy gives the differ a new list instance each time, because a list that is the same
     * reference as the current one is not diffed. It also means later edits to the caller's list
     * cannot reach the adapter's items.
     */
    fun update(list: List<Cell>) {
        setItems(list.toList())
    }

    class DashboardDiffCallback : DiffUtil.ItemCallback<Cell>() {
        override fun areItemsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            // A floating calendar cell is never matched to an earlier one, so each update removes
            // the old one and inserts the new one, rebinding it even when it is equal.
            if(oldItem is FloatingCalendarDashCell && newItem is FloatingCalendarDashCell){
                return false
            }
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            return oldItem == newItem
        }
    }
}
