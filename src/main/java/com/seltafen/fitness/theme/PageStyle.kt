/*
 * Picks the title font for an explore grid tile from its item type and size. Text-over-image tiles
 * get heavier or title-sized fonts, and every other type gets lighter body fonts. All values are
 * read through Appearance.explore, so they follow Appearance.current.
 */
package com.seltafen.fitness.theme

import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig.TileSize

/**
 * Because this `when` is used as an expression, it must cover every TileSize. For example, sm with
 * TEXT_OVER_IMAGE yields itemTitleHeavy.
 */
fun TileSize.titleFont(type: ExploreGridItemType) = when (type) {
    ExploreGridItemType.TEXT_OVER_IMAGE -> when (this) {
        TileSize.lg -> Appearance.explore.itemTitleLarge
        TileSize.md -> Appearance.explore.itemTitleMedium
        TileSize.sm -> Appearance.explore.itemTitleHeavy
        TileSize.xs -> Appearance.explore.itemSubtitle
    }
    else -> when (this) {
        TileSize.lg -> Appearance.explore.itemTitleMediumLight
        TileSize.md -> Appearance.explore.itemTitle
        TileSize.sm -> Appearance.explore.itemTitle
        TileSize.xs -> Appearance.explore.itemSubtitleLight
    }
}
