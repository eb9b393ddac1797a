/*
 * Turns a loosely typed layout map into display settings for a dashboard section. Numbers may
 * arrive as Double or Long and are unified to Double. The shape name falls back to ROUNDED. A tile
 * size is derived from the aspect and the column count.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.data.ExploreImageShapeType
import com.seltafen.repository.data.tileSize
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import java.util.Locale

data class FDDashMeta(val aspect: Double?,
                      val columns: Double?,
                      val shapeType: ExploreImageShapeType?,
                      val alignment: String?,
                      val style: String?,
                      val stroke: Boolean?,
                      val tileSize: ExploreSizeConfig.TileSize?) {
    companion object {
        /**
         * Returns null only for a null map. An empty map still yields an instance with null fields
         * and a ROUNDED shape.
         */
        fun parse(map: Map<String, Any>?): FDDashMeta? {
            map?.let {
                val aspectDouble = it["image_aspect"] as? Double
                // Whole numbers arrive as Long, so 2L becomes 2.0 instead of being dropped.
                val aspect = aspectDouble ?: (it["image_aspect"] as? Long)?.toDouble()
                val columnDouble = it["columns"] as? Double
                val columns = columnDouble ?: (it["columns"] as? Long)?.toDouble()
                // Matching ignores case, so "Circle" and "CIRCLE" both give CIRCLE. A missing or
                // unknown value gives ROUNDED.
                val shape = (it["image_shape"] as? String)?.lowercase(Locale.getDefault()).let {
                    if (it == ExploreImageShapeType.CIRCLE.name.lowercase(Locale.getDefault()))
                        ExploreImageShapeType.CIRCLE
                    else if (it == ExploreImageShapeType.RECTANGLE.name.lowercase(Locale.getDefault()))
                        ExploreImageShapeType.RECTANGLE
                    else ExploreImageShapeType.ROUNDED
                }
                val alignment = it["alignment"] as? String
                val style = it["style"] as? String
                val stroke = it["stroke"] as? Boolean
                val tileSize = tileSize(aspect, columns)
                return FDDashMeta(aspect, columns, shape, alignment, style, stroke, tileSize)
            }
            return null
        }
    }
}
