package com.seltafen.fitness.modules.home.dashboard

/** Where a plan day stands with its workouts, as the dashboard's calendar shows it. */
enum class WorkoutDayState {
    NO_WORKOUT,
    WORKOUT_PENDING,
    WORKOUT_PARTIAL,
    WORKOUT_COMPLETE
}
