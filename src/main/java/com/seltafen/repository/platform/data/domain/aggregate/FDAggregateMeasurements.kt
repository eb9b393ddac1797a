/*
 * Parses a measurements aggregate into date, then measurement name, then a Double, and pairs the
 * result with its document id and path.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.doublify

/**
 * A plan's measurements aggregate: for each date, each measurement's value.
 */
data class FDAggregateMeasurements(val map: Map<String, Map<String, Double>>?) {
    companion object {
        /**
         * Non-map input gives a null map. For {"d1": {"weight": 70, "note": "x"}} the result is
         * {"d1": {"weight": 70.0}}: non-numbers are dropped, and a date whose value is not a map
         * maps to an empty map.
         */
        fun parse(any: Any?): FDAggregateMeasurements =
            FDAggregateMeasurements((any as? Map<*, *>)?.entries?.associate { (date, values) ->
                date.toString() to ((values as? Map<*, *>)?.entries?.mapNotNull { (key, value) ->
                    doublify(value, null)?.let { key.toString() to it }
                }?.toMap() ?: emptyMap())
            })
    }
}

data class FDAggregateMeasurementsWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateMeasurements
) : StateWrap<FDAggregateMeasurements>
