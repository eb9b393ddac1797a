/*
 * Parses a check-in aggregate document into two string-keyed maps, data and photos, and pairs the
 * result with its document id and path.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap

/**
 * A plan's check-in aggregate: check-in data and photos, each keyed by check-in date.
 */
data class FDAggregateCheckIns(val data: Map<String, Any?>?, val photos: Map<String, Any?>?) {
    companion object {
        /**
         * Input that is not a map gives both maps null, and a "data" or "photos" field that is not
         * a map gives that map null; keys become strings through toString.
         */
        fun parse(any: Any?): FDAggregateCheckIns {
            val map = any as? Map<*, *>
            return FDAggregateCheckIns(
                (map?.get("data") as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value },
                (map?.get("photos") as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }
            )
        }
    }
}

data class FDAggregateCheckInWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateCheckIns
) : StateWrap<FDAggregateCheckIns>
