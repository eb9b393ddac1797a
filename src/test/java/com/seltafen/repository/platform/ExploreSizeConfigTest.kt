/*
 * Checks how ExploreSizeConfig picks a TileSize from an aspect and a column value. The config is
 * built from entries given as maps of an aspect and a cols map of bucket name to number, as
 * Doubles or Longs. The expected fallback is md whenever nothing fits.
 */
package com.seltafen.repository.platform

import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig.TileSize
import org.junit.Assert.assertEquals
import org.junit.Test

class ExploreSizeConfigTest {

    /**
     * The first entry lists lg (4) before md (3), so the 3.0 and 3.5 cases show that buckets are
     * matched by value, not by map order.
     */
    private val config = ExploreSizeConfig(
        listOf(
            hashMapOf("aspect" to 1.0, "cols" to hashMapOf("sm" to 2.0, "lg" to 4.0, "md" to 3.0)),
            hashMapOf("aspect" to 2L, "cols" to hashMapOf("xs" to 5.0))
        )
    )

    @Test
    fun tileSizeTakesTheFirstAspectThatFitsThenTheSmallestColumnBucket() {
        // Aspect 0.8 takes the first entry (0.8 ≤ 1.0), and column 1.5 falls to sm (2), the
        // smallest value of at least 1.5.
        assertEquals(TileSize.sm, config.tileSize(0.8, 1.5))
        assertEquals(TileSize.md, config.tileSize(1.0, 3.0))
        assertEquals(TileSize.lg, config.tileSize(0.5, 3.5))
        // Aspect 1.5 is past the first entry (1.0) and fits the second (2), where only xs (5)
        // covers 4.0.
        assertEquals(TileSize.xs, config.tileSize(1.5, 4.0))
    }

    @Test
    fun tileSizeFallsBackToMediumWithoutAMatch() {
        assertEquals(TileSize.md, config.tileSize(3.0, 1.0))
        assertEquals(TileSize.md, config.tileSize(1.0, 6.0))
        assertEquals(TileSize.md, config.tileSize(null, 1.0))
        assertEquals(TileSize.md, ExploreSizeConfig(null).tileSize(1.0, 1.0))
    }

    @Test
    fun wholeNumberColumnsAndMissingColumnsAreRead() {
        val config = ExploreSizeConfig(listOf(
            hashMapOf("aspect" to 1L, "cols" to hashMapOf("sm" to 2L, "lg" to 4L)), hashMapOf("aspect" to 2L)))
        assertEquals(TileSize.lg, config.tileSize(1.0, 3.0))
        assertEquals(TileSize.md, config.tileSize(1.5, 2.0))
    }
}
