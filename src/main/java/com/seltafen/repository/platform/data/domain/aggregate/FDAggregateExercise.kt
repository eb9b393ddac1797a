package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap

/**
 * A plan's exercise aggregate: the maxes and 1RM of each exercise, keyed by exercise path.
 */
data class FDAggregateExercise(val map: Map<String, FDExerciseMaxType>?) {
    companion object {
        fun parse(any: Any?): FDAggregateExercise =
            FDAggregateExercise((any as? Map<*, *>)?.entries?.associate { (key, value) ->
                key.toString() to FDExerciseMaxType.parse(value)
            })
    }
}

data class FDAggregateExerciseWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateExercise
) : StateWrap<FDAggregateExercise>
