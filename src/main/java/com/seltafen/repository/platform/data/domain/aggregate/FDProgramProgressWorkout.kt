package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.intify
import com.seltafen.repository.platform.data.common.stringify

/**
 * One workout entry of a program day: the program content it logs (pId), whether it was
 * completed, and its duration and calories.
 */
data class FDProgramProgressWorkout(
    val pId: String?,
    val isComplete: Boolean?,
    val duration: Int?,
    val calories: Int?
) {
    companion object {
        fun parse(any: Any?): FDProgramProgressWorkout? {
            val map = any as? Map<*, *> ?: return null
            return FDProgramProgressWorkout(
                stringify(map["pId"], null),
                boolify(map["is_complete"], false),
                intify(map["duration"], 0),
                intify(map["cals"], 0)
            )
        }
    }
}
