package com.seltafen.fitness.modules.workout

/** Kinds of cardio workout: intervals (HIIT) or one steady block (LISS). */
enum class CardioType(val value: String) {
    HIIT("hiit"),
    LISS("liss")
}
