/*
 * Adapter for the list nested inside a programs row, mixing program items with two explore card
 * layouts that share the explore click listener. ListDelegationAdapter neither diffs nor notifies
 * on its own, so setData stores the list and then forces a full redraw.
 */
package com.seltafen.fitness.intro.adapters

import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.delegate.exploreTextBelowImageDelegate
import com.seltafen.fitness.explore.delegate.exploreTextOverImageDelegate
import com.seltafen.fitness.intro.delegates.IntroProgramItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class IntroProgramsAdapter(
    onIntroProgramsListener: IntroAdapter.OnIntroProgramsListener,
    exploreListener: ExploreAdapter.ExploreCellClickListener,
) :
    ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(IntroProgramItemDelegate(onIntroProgramsListener))
        delegatesManager.addDelegate(exploreTextBelowImageDelegate(exploreListener))
        delegatesManager.addDelegate(exploreTextOverImageDelegate(exploreListener))
    }

    fun setData(data: List<Cell>) {
        this.setItems(data)
        this.notifyDataSetChanged()
    }
}
