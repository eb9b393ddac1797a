package com.seltafen.fitness.modules.progress.model

/** An exercise's progression: its records' first and last entries by record type. */
data class ProgressionExerciseModel(
    val id: String,
    val exName: String,
    val exerciseTypeId: String,
    val valuesMap: HashMap<String, ProgressionExerciseValueModel>,
    val bookmark: Boolean
)
