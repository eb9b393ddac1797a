package com.seltafen.fitness.ui.enums

/** How large the exercise details are drawn over the media. */
enum class ExerciseSizeMode { SMALL, MEDIUM, LARGE }
