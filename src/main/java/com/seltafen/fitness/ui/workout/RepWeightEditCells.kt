package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell

/** An exercise the log form's picker offers, by id and name. */
data class LogExerciseSpinnerCell(val id: String, val name: String) : Cell

/** The log form's exercise picker: the exercises offered and the one picked for every set. */
data class RepWeightExerciseTitleCell(
    val alternates: List<LogExerciseSpinnerCell>,
    var selectedAlt: LogExerciseSpinnerCell,
    val isCellMarkedForDeletion: Boolean
) : Cell

/** The add-set row; disabled while a set is marked for deletion. */
data class ExerciseRepsAddNewCell(val isDisabled: Boolean) : Cell

/** The exercise's notes field. */
data class ExNotesCell(val notes: String) : Cell
