/*
 * Callbacks for the advanced-mode options on workout cells. Notes receives the card header cell,
 * and every other option receives the user rep cell.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.workout.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.modules.workout.WorkoutUserRepCell

interface OnAdvanceModeOptions {
    fun onAlternates(cell: WorkoutUserRepCell)
    fun onViewDetails(cell: WorkoutUserRepCell)
    fun onPrevLogs(cell: WorkoutUserRepCell)
    fun onNotes(cell: WorkoutDetailCardHeaderCell)
    fun onMarkExerciseComplete(cell: WorkoutUserRepCell)
    fun onAddLogs(cell: WorkoutUserRepCell)
}
