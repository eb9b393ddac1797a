/*
 * Wraps one exercise's progression model, its records by type, as a cell.
 */
package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.ui.cell.Cell

data class ProgressionExerciseCell(val exercise: ProgressionExerciseModel) : Cell
