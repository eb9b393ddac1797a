package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.stringify

/**
 * A user's on-demand workout aggregate: the workouts done outside a plan's schedule, keyed
 * "dayId:workoutId".
 */
data class FDAggregateODWorkout(val map: Map<String, FDAggregateODWorkoutItem>?) {
    companion object {
        fun parse(any: Any?): FDAggregateODWorkout =
            FDAggregateODWorkout((any as? Map<*, *>)?.entries?.associate { (key, value) ->
                key.toString() to FDAggregateODWorkoutItem.parse(value)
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
