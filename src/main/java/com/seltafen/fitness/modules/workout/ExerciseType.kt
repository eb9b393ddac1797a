package com.seltafen.fitness.modules.workout

/** The workout screens name the repository's exercise types from here. */
typealias ExerciseType = com.seltafen.repository.data.ExerciseType
