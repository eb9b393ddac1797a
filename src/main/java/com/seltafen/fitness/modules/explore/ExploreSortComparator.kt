/*
 * Orders progression exercise cells using one of two ExploreUtil comparisons, chosen once by the
 * constructor flag.
 */
package com.seltafen.fitness.modules.explore

import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.utils.ExploreUtil

/**
 * Manages the order of the items
 */
internal class ExploreSortComparator(private val orderingChronological: Boolean) :
    Comparator<ProgressionExerciseCell> {
    override fun compare(o1: ProgressionExerciseCell, o2: ProgressionExerciseCell): Int {
        return if (orderingChronological) {
            // The arguments are passed as o2 then o1, so the list comes out in the reverse of the
            // helper's order.
            ExploreUtil.sortOnDateThenNameThenType(o2, o1)
        } else {
            ExploreUtil.sortOnNameThenType(o2, o1)
        }
    }
}
