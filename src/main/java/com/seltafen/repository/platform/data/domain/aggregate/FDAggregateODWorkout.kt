package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.stringify

/**
 * A user's on-demand workout aggregate: the workouts done outside a plan's schedule, by day id
 * and then by workout id.
 */
data class FDAggregateODWorkout(val map: Map<String, Map<String, FDAggregateODWorkoutItem>>?) {
    companion object {
        fun parse(any: Any?): FDAggregateODWorkout =
            FDAggregateODWorkout((any as? Map<*, *>)?.entries?.associate { (dayId, workouts) ->
                dayId.toString() to ((workouts as? Map<*, *>)?.entries?.associate { (woId, value) ->
                    woId.toString() to FDAggregateODWorkoutItem.parse(value)
                } ?: emptyMap())
            })
    }
}

/**
 * The workout's name and type as logged.
 */
data class FDAggregateODWorkoutMeta(val name: String?, val type: String?) {
    companion object {
        fun parse(any: Any?): FDAggregateODWorkoutMeta? = (any as? Map<*, *>)?.let {
            FDAggregateODWorkoutMeta(stringify(it["name"], null), stringify(it["type"], null))
        }
    }
}

data class FDAggregateODWorkoutWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateODWorkout
) : StateWrap<FDAggregateODWorkout>
