/*
 * Holds mutable display settings for an explore tile: size, image, colour, text, link, tags, grid
 * layout and local template.
 */
package com.seltafen.fitness.modules.explore

import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreImageShapeType
import com.seltafen.repository.data.ExploreLocalTemplate
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig

/**
 * Only id and type are passed to ExploreItemCell. Every other property is a var, and all but
 * tileSize and localTemplate default to null, so readers must handle missing values. localTemplate
 * falls back to ExploreLocalTemplate.DEFAULT.
 */
class ExploreTextBelowImageCell(
    id: String,
    type: String,
    var tileSize: ExploreSizeConfig.TileSize,
    var imageUrl: String? = null,
    var altColor: String? = null,
    var imageAspect: Float? = null,
    var imageType: ExploreImageShapeType? = null,
    var textTitle: String? = null,
    var textSubTitle: String? = null,
    var textAlignment: String? = null,
    var stroke: Boolean? = null,
    var url: String? = null,
    var tag: String? = null,
    var schTag: String? = null,
    var gridDirection: ExploreGridDirection? = null,
    var gridColumns: Float? = null,
    var localTemplate: ExploreLocalTemplate = ExploreLocalTemplate.DEFAULT,
) : ExploreItemCell(id, type)
