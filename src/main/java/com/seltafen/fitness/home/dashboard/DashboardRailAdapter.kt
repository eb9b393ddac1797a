/*
 * Backs the inner list of a dashboard rail, choosing among dash card and explore card delegates
 * for each child cell. The three dash card delegates are held as fields so update can push the
 * rail's column count, aspect, tile size and full-width flag into them. It then submits the list,
 * which the base class diffs asynchronously against the previous one.
 */
package com.seltafen.fitness.home.dashboard

import androidx.recyclerview.widget.DiffUtil
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.delegate.exploreTextBelowImageDelegate
import com.seltafen.fitness.explore.delegate.exploreTextOverImageDelegate
import com.seltafen.fitness.home.common.ProgramProgressCardDelegate
import com.seltafen.fitness.home.common.TextBelowImageDashCardDelegate
import com.seltafen.fitness.home.common.TextOnImageDashCardDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

class DashboardRailAdapter(
    onCellSelectListener: OnCellSelectListener,
    exploreListener: ExploreAdapter.ExploreCellClickListener,
    diffCallback: DiffUtil.ItemCallback<Cell> = DashboardRailDiffCallback()
) : AsyncListDifferDelegationAdapter<Cell>(diffCallback) {

    /**
     * Kept as fields, unlike the explore delegates, because update reconfigures them on every
     * call.
     */
    private val textBelowImageDashCardDelegate = TextBelowImageDashCardDelegate(onCellSelectListener)
    private val textOnImageDashCardDelegate = TextOnImageDashCardDelegate(onCellSelectListener)
    private val programProgressCardDelegate = ProgramProgressCardDelegate(onCellSelectListener)

    init {
        delegatesManager.addDelegate(textBelowImageDashCardDelegate)
        delegatesManager.addDelegate(textOnImageDashCardDelegate)
        delegatesManager.addDelegate(programProgressCardDelegate)
        /*Explore Delegate*/
        delegatesManager.addDelegate(exploreTextBelowImageDelegate(exploreListener))
        delegatesManager.addDelegate(exploreTextOverImageDelegate(exploreListener))
    }

    /**
     * Only the text-on-image and program progress delegates get the full-width flag, which is true
     * only for a one-cell list (1 cell gives true, 3 give false). The delegates are configured
     * before setItems so the settings are in place when the rows bind.
     */
    fun update(cols: Float, aspect: Float, tileSize: ExploreSizeConfig.TileSize, list: List<Cell>) {
        textOnImageDashCardDelegate.apply {
            setFullWidth(list.size == 1)
            setCols(cols)
            setAspect(aspect)
            setTileSize(tileSize)
        }

        programProgressCardDelegate.apply {
            setRail(true)
            setFullWidth(list.size == 1)
            setCols(cols)
        }

        textBelowImageDashCardDelegate.apply {
            setCols(cols)
            setAspect(aspect)
            setTileSize(tileSize)
        }

        setItems(list)
    }

    /**
     * Uses plain equality for both identity and contents, so an edited cell counts as a removed
     * item plus an inserted one rather than a changed item.
     */
    class DashboardRailDiffCallback : DiffUtil.ItemCallback<Cell>() {
        override fun areItemsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            return oldItem == newItem
        }
    }
}
