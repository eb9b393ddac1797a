package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell

/** One date's record in an exercise's log: two values with their types and units. */
data class StatsExerciseCell(
    val exId: String,
    val date: String,
    val dateText: String,
    val firstType: String,
    val secondType: String?,
    val firstValue: String,
    val firstUnit: String,
    val secondValue: String,
    val secondUnit: String
) : Cell
