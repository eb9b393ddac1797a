package com.seltafen.fitness.ui.home.cardView.adapter

import com.seltafen.fitness.common.adapterDelegates.SingleTextDelegate
import com.seltafen.fitness.home.common.DashboardCardMainDelegate
import com.seltafen.fitness.home.common.DashboardCardSmallDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/** A day's workout list: the inline-tag row and the workout cards, drawn as on the dashboard. */
class WorkoutListAdapter(onCellSelectListener: OnCellSelectListener) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(DashboardCardMainDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardSmallDelegate(onCellSelectListener))
        delegatesManager.addDelegate(SingleTextDelegate(onCellSelectListener))
    }

    fun setData(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }
}
