/*
 * Builds a delegation adapter for the explore grid, where each cell is drawn by the delegate
 * registered for its class. Two delegates handle the tile kinds, and three plain text rows handle
 * title, description and skip. Clicks go to the shared listener, and updateItems swaps in a new
 * list.
 */
package com.seltafen.fitness.explore.adapter

import android.widget.TextView
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.SkipCell
import com.seltafen.fitness.explore.delegate.exploreTextBelowImageDelegate
import com.seltafen.fitness.explore.delegate.exploreTextOverImageDelegate
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.setSafeOnClickListener

/** The explore grid: the explore tiles under a title and description, with a closing skip cell. */
class ExploreGridMultiAdapter(
    items: List<Cell>,
    listener: ExploreAdapter.ExploreCellClickListener,
    isVerticalList: Boolean
) : ListDelegationAdapter<List<Cell>>(
    exploreTextBelowImageDelegate(listener, isVerticalList),
    exploreTextOverImageDelegate(listener, isVerticalList),
    adapterDelegateLayoutContainer<DetailTitleCell, Cell>(android.R.layout.simple_list_item_1) {
        bind { (itemView as TextView).setContent(TextContent(item.title, Font.title.h17, Colors.fg.primary)) }
    },
    adapterDelegateLayoutContainer<DetailDescriptionCell, Cell>(android.R.layout.simple_list_item_1) {
        bind { (itemView as TextView).setContent(TextContent(item.description, Font.body.regular, Colors.fg.gray)) }
    },
    adapterDelegateLayoutContainer<SkipCell, Cell>(android.R.layout.simple_list_item_1) {
        // Set once per created view rather than in bind, since the skip callback does not depend
        // on the item.
        itemView.setSafeOnClickListener { listener.onSkipClicked() }
        bind { (itemView as TextView).setContent(TextContent(item.title, Appearance.explore.info)) }
    }
) {
    // Sets the initial list directly, without a notify, since no views exist yet.
    init {
        this.items = items
    }

    // Replaces the whole list and redraws every row, with no diffing, so any change rebinds all
    // rows.
    fun updateItems(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }
}
