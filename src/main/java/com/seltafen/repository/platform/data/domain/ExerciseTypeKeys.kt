/*
 * Enumerates exercise metric keys with their stored strings; getLogKeyFor maps "weight" to
 * "reps_w_weight" and returns any other string unchanged.
 */
package com.seltafen.repository.platform.data.domain

enum class ExerciseTypeKeys(val value: String) {
    REPS("reps"),
    WEIGHT("weight"),
    DURATION("duration"),
    DISTANCE("distance"),
    SPEED("speed"),
    PACE("pace"),
    METERS("meters"),
    RM("rm"),
    CALS("cals");

    companion object {
        fun getLogKeyFor(value: String): String {
            if(value == WEIGHT.value) return "reps_w_weight"
            else return value
        }
    }
}
