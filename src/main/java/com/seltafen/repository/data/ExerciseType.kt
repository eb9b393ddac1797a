package com.seltafen.repository.data

/** What an exercise of a workout records, by its ref_type. */
enum class ExerciseType(val value: String) {
    REPS("reps"),
    REPS_W_WEIGHT("reps_w_weight"),
    WEIGHT("weight"),
    DURATION("duration")
}
