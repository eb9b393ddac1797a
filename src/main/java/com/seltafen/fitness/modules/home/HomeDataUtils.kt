package com.seltafen.fitness.modules.home

/** Values the dashboard and the workout screens share. */
object HomeDataUtils {

    /** A workout's type as its data stores it. */
    enum class WorkoutTypes(val value: String) {
        WORKOUT("workout"),
        CARDIO("cardio"),
        REST("rest"),
        MANUAL("manual")
    }
}
