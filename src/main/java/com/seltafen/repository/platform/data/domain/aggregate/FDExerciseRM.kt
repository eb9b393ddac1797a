/*
 * Holds one exercise's rep-max record read from a Firestore map. parse returns null when the input
 * is not a map. A missing mode falls back to RMMode.AutoCalculate's value, and value, reps and
 * weight become zero when their helpers yield null. _uat and formula stay null when absent. For
 * example, {"reps": 5} gives the AutoCalculate mode, value 0.0, reps 5 and weight 0.0.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.doublify
import com.seltafen.repository.platform.data.common.intify
import com.seltafen.repository.platform.data.common.stringify

data class FDExerciseRM(
    var _uat: String?,
    var formula: String?,
    var mode: String,
    var value: Double,
    var reps: Int?,
    var weight: Double?,
) {
    companion object {
        fun parse(any: Any?): FDExerciseRM? {
            return (any as? Map<*, *>)?.let {
                FDExerciseRM(
                    _uat = stringify(it["_uat"], null),
                    formula = stringify(it["formula"], null),
                    mode = stringify(it["mode"], null) ?: RMMode.AutoCalculate.value,
                    value = doublify(it["value"], 0.0) ?: 0.0,
                    reps = intify(it["reps"], 0) ?: 0,
                    weight = doublify(it["weight"], 0.0) ?: 0.0,
                )
            }
        }
    }
}
