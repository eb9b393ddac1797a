/*
 * Parses a workout aggregate into progress entries keyed "dayId:workoutId", and the wrap looks an
 * entry up from those two ids.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap

/**
 * A plan's workout aggregate: progress entries keyed "dayId:workoutId".
 */
data class FDAggregateWorkout(val map: Map<String, FDAggregateWorkoutProgress>?) {
    companion object {
        /**
         * Input that is not a map gives a null map.
         */
        fun parse(any: Any?): FDAggregateWorkout =
            FDAggregateWorkout((any as? Map<*, *>)?.entries?.associate { (key, value) ->
                key.toString() to FDAggregateWorkoutProgress.parse(value)
            })
    }
}

data class FDAggregateWorkoutWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateWorkout
) : StateWrap<FDAggregateWorkout> {
    /**
     * ("d2", "w7") reads key "d2:w7"; a null workoutId is put into the template as text, so the
     * lookup key becomes "d2:null".
     */
    fun getWorkoutProgress(dayId: String, workoutId: String?): FDAggregateWorkoutProgress? =
        state.map?.get("$dayId:$workoutId")
}
