/*
 * Defines the callback contract that the explore list delegates use for taps.
 */
package com.seltafen.fitness.explore.adapter

import com.seltafen.fitness.modules.explore.ExploreCell
import com.seltafen.fitness.modules.explore.ExploreItemCell

/** The explore lists' adapter side: where their item taps go. */
class ExploreAdapter {
    /**
     * Implementers must handle item and bookmark taps; the other four callbacks default to doing
     * nothing.
     */
    interface ExploreCellClickListener {
        fun onItemClick(cell: ExploreItemCell)
        fun onItemBookmarkClicked(exploreCell: ExploreItemCell)
        fun onSkipClicked() {}
        fun calorieInfoClick() {}
        fun onSeeMoreClicked(exploreItemCell: ExploreCell) {}
        fun openOnBoardingClick() {}
    }
}
