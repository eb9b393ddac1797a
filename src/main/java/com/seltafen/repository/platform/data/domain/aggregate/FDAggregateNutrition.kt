/*
 * Parses a nutrition aggregate into a map from day to macros and food groups, reading each day
 * with FDAggregateNutritionDay.parse, and pairs the result with its document id and path.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.doublify

/**
 * A plan's nutrition aggregate: each day's macros and food groups, keyed by day.
 */
data class FDAggregateNutrition(val map: Map<String, FDAggregateNutritionDay>?) {
    companion object {
        /**
         * Input that is not a map gives a null map rather than an empty one.
         */
        fun parse(any: Any?): FDAggregateNutrition =
            FDAggregateNutrition((any as? Map<*, *>)?.entries?.associate { (key, value) ->
                key.toString() to FDAggregateNutritionDay.parse(value)
            })
    }
}

data class FDAggregateNutritionDay(val macros: FDNutritionMacros?, val groups: Map<*, *>?) {
    companion object {
        fun parse(any: Any?): FDAggregateNutritionDay {
            // A day value that is not a map gives both macros and groups null.
            val map = any as? Map<*, *> ?: return FDAggregateNutritionDay(null, null)
            // A map day always gets a macros object, even when all four numbers are missing (each
            // is then null); a Long such as 120 becomes 120.0. Groups are kept as the raw map.
            return FDAggregateNutritionDay(
                FDNutritionMacros(
                    doublify(map["calories"], null),
                    doublify(map["carbs"], null),
                    doublify(map["fat"], null),
                    doublify(map["protein"], null)
                ),
                map["groups"] as? Map<*, *>
            )
        }
    }
}

data class FDNutritionMacros(val calories: Double?, val carbs: Double?, val fat: Double?, val protein: Double?)

data class FDAggregateNutritionWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateNutrition
) : StateWrap<FDAggregateNutrition>
