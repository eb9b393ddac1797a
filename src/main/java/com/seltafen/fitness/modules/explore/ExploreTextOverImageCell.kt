/*
 * Holds display settings for an explore tile: fixed size, image, overlay flag, text, link, tags
 * and grid layout.
 */
package com.seltafen.fitness.modules.explore

import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreImageShapeType
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig

/**
 * Unlike ExploreTextBelowImageCell, tileSize here is read-only once the cell is built. Optional
 * fields default to null, while allowItemMargin defaults to true unless turned off.
 */
class ExploreTextOverImageCell(
    id: String,
    type: String,
    val tileSize: ExploreSizeConfig.TileSize,
    var imageUrl: String? = null,
    var imageAspect: Float? = null,
    var imageType: ExploreImageShapeType? = null,
    var showOverlay: Boolean? = null,
    var textTitle: String? = null,
    var textSubTitle: String? = null,
    var textAlignment: String? = null,
    var stroke: Boolean? = null,
    var url: String? = null,
    var tag: String? = null,
    var schTag: String? = null,
    var gridDirection: ExploreGridDirection? = null,
    var gridColumns: Float? = null,
    var allowItemMargin: Boolean = true,
) : ExploreItemCell(id, type)
