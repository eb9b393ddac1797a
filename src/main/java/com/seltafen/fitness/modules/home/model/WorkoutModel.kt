package com.seltafen.fitness.modules.home.model

import com.seltafen.repository.data.Workout

/** A workout as a schedule lists it, with the title the schedule gives it. */
data class WorkoutModel(val workout: Workout?, val title: String?)
