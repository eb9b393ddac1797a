package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.doublify

/**
 * An exercise's best values on one date: value1 is the primary tracker's value, value2 the
 * secondary's (for reps with weight, the weight).
 */
data class FDExerciseMax(
    var value1: Double? = null,
    var value2: Double? = null
) {
    companion object {
        fun parse(any: Any?): FDExerciseMax {
            val map = any as? Map<*, *> ?: return FDExerciseMax()
            return FDExerciseMax(doublify(map["value1"], null), doublify(map["value2"], null))
        }
    }
}
