/*
 * Describes a dashboard rail of optional cells, passing a fixed 1 as DashboardCell's third
 * argument and deriving a tile size from aspect and cols.
 */
package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.tileSize
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig

data class DashRailCell(val sectionType: String,
                        val sectionOrder: Int,
                        val cols: Float,
                        val aspect: Float,
                        val cells: List<Cell>?) : DashboardCell(sectionType, sectionOrder, 1) {
    /**
     * Body property, so data-class equals, copy and toString ignore it.
     */
    val tileSize: ExploreSizeConfig.TileSize = tileSize(aspect.toDouble(), cols.toDouble())
}
