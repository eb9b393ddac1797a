package com.seltafen.fitness.modules.explore

import com.seltafen.fitness.ui.cell.Cell
import java.io.Serializable

/**
 * An explore entry: [exploreId] is its document id and [type] its entry type; the flags say whether
 * it can be locked or bookmarked, and its [packs] are the purchases that unlock it.
 */
open class ExploreItemCell(val exploreId: String, val type: String) : Cell, Serializable {
    var isLockable: Boolean = false
    var isLocked: Boolean = false
    var isBookmarkAllowed: Boolean = false
    var isBookmarked: Boolean = false
    var packs: List<String>? = null
}
