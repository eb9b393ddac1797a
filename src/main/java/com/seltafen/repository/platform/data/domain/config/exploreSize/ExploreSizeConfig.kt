/*
 * Picks a tile size from an aspect ratio and column count, using rules parsed from a list of maps.
 * Each map becomes an aspect bucket of column thresholds. tileSize takes the first bucket whose
 * aspectMax covers the aspect, then the first threshold in that bucket that covers the column
 * count. Missing input, no rules or no match all give md.
 */
package com.seltafen.repository.platform.data.domain.config.exploreSize

class ExploreSizeConfig {
    enum class TileSize(val value: String?) {
        lg("lg"),
        md("md"),
        sm("sm"),
        xs("xs");

        companion object {
            /**
             * Null, "md" and any unknown string all resolve to md.
             */
            fun init(value: String?): TileSize = when (value) {
                lg.value -> lg
                sm.value -> sm
                xs.value -> xs
                else -> md
            }

            fun reducedSpacing(size: TileSize): Boolean {
                return when (size) {
                    lg -> false
                    else -> true
                }
            }
        }
    }

    private var aspectConfig: MutableList<AspectConfig> = mutableListOf()

    constructor(value: List<HashMap<String, Any>>?) {
        value?.let {
            aspectConfig = it.map { config ->
                AspectConfig(config)
            }.toMutableList()
        }
    }

    fun tileSize(aspect: Double?, cols: Double?): TileSize {
        if (aspect == null || cols == null || aspectConfig.isEmpty()) {
            return TileSize.md
        }

        // Buckets are tried in list order, not sorted, so an aspectMax of 2.0 listed before 1.0
        // catches an aspect of 0.8.
        val config = aspectConfig.firstOrNull {
            aspect <= it.aspectMax
        }
        return config?.tileSize(cols) ?: TileSize.md
    }

    class AspectConfig {
        var aspectMax: Double = 0.0
        var colsConfig: MutableList<ColsConfig> = mutableListOf()

        constructor(value: HashMap<String, Any>) {
            // Whole numbers may parse as Long, so both types are accepted, and a missing value
            // becomes 0.0.
            val aspect = (value["aspect"] as? Double) ?: (value["aspect"] as? Long)?.toDouble() ?: 0.0
            val cols = value["cols"] as? HashMap<String, Double> ?: hashMapOf()
            // Sorting ascending makes the first match the tightest one, so {sm: 2, md: 4} with 3
            // cols gives md.
            colsConfig = cols.map {
                ColsConfig(it.value, TileSize.init(it.key))
            }.sortedBy {
                it.colsMax
            }.toMutableList()

            aspectMax = aspect
        }

        /**
         * cols above the largest colsMax, or no cols at all, give md.
         */
        fun tileSize(cols: Double): TileSize {
            val config = colsConfig.firstOrNull { config ->
                cols <= config.colsMax
            }
            return config?.size ?: TileSize.md
        }

        class ColsConfig {
            var colsMax: Double = 0.0
            var size: TileSize = TileSize.md

            constructor(col: Double, size: TileSize) {
                this.colsMax = col
                this.size = size
            }
        }
    }
}
