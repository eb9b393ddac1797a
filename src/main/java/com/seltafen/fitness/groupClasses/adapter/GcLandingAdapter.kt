/*
 * Shows a list of Cell items in a RecyclerView by handing each item to whichever registered
 * adapter delegate accepts it. New lists come in through update and are diffed off the main thread
 * by AsyncListDiffer, using GcLandingDiffCallback by default. That callback treats any two booking
 * cells of the same orientation as one item.
 */
package com.seltafen.fitness.groupClasses.adapter

import androidx.recyclerview.widget.DiffUtil

import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.delegate.exploreTextBelowImageDelegate
import com.seltafen.fitness.groupClasses.delegate.GroupClassErrorDelegate
import com.seltafen.fitness.home.common.AppointmentHorizontalDelegate
import com.seltafen.fitness.home.common.DashboardCardMainDelegate
import com.seltafen.fitness.home.common.DashboardCardSmallDelegate
import com.seltafen.fitness.home.common.DashboardOptionCardDelegate
import com.seltafen.fitness.home.common.DashboardRailDelegate
import com.seltafen.fitness.home.common.SectionHeaderDelegate
import com.seltafen.fitness.home.common.TextBelowImageDashCardDelegate
import com.seltafen.fitness.modules.groupClasses.GcBookingHorizontalCell
import com.seltafen.fitness.modules.groupClasses.GcBookingVerticalCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

/**
 * isVerticalList is passed only to the explore text-below-image delegate, and a caller-supplied
 * diffCallback replaces the default.
 */
class GcLandingAdapter(
    onCellSelectListener: OnCellSelectListener,
    exploreListener: ExploreAdapter.ExploreCellClickListener,
    diffCallback: DiffUtil.ItemCallback<Cell> = GcLandingDiffCallback(),
    isVerticalList: Boolean = false) :
    AsyncListDifferDelegationAdapter<Cell>(diffCallback) {
    private val textBelowImageDashCardDelegate: TextBelowImageDashCardDelegate

    /**
     * Each delegate gets its view type from the order in which it is added, so reordering these
     * calls changes the view type numbers.
     */
    init {
        delegatesManager.addDelegate(SectionHeaderDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardOptionCardDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardMainDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardCardSmallDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardRailDelegate(onCellSelectListener, exploreListener))
        delegatesManager.addDelegate(AppointmentHorizontalDelegate(onCellSelectListener))
        delegatesManager.addDelegate(GroupClassErrorDelegate())
        delegatesManager.addDelegate(exploreTextBelowImageDelegate(exploreListener, isVerticalList))
        textBelowImageDashCardDelegate =
            TextBelowImageDashCardDelegate(onCellSelectListener, 1)
        delegatesManager.addDelegate(
            textBelowImageDashCardDelegate
        )
    }

    fun update(list: List<Cell>) {
        // Copying gives the differ a new list instance, so it still diffs when the caller passes
        // back the same mutated list, and later edits to the caller's list cannot change the
        // adapter's items.
        items = list.toList()
    }

    class GcLandingDiffCallback : DiffUtil.ItemCallback<Cell>() {
        override fun areItemsTheSame(
            oldItem: Cell,
            newItem: Cell
        ): Boolean {
            // Two horizontal (or two vertical) booking cells always match, so a changed booking is
            // rebound in place instead of being removed and reinserted.
            if ((oldItem is GcBookingHorizontalCell && newItem is GcBookingHorizontalCell)
                ||
                (
                    oldItem is GcBookingVerticalCell && newItem is GcBookingVerticalCell)
            ) {
                return true
            }

            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: Cell,
            newItem: Cell
        ): Boolean {
            // Because contents compare with equals, a booking cell with new data is rebound.
            return oldItem == newItem
        }
    }
}
