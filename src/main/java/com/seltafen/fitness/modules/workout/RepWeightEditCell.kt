package com.seltafen.fitness.modules.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExerciseData
import com.seltafen.repository.platform.data.domain.TrackerInputType

/**
 * A set's row in the exercise log form: its values in the user's unit (edited in place), how to
 * show them and turn them back into stored units, and the exercise logged for it.
 */
class RepWeightEditCell(
    val refType: String,
    val groupType: String?,
    val setIndex: Int,
    var primaryValue: Double,
    val primaryTrackerType: TrackerInputType,
    val primaryUnit: String,
    val primaryToServerValue: ((Double) -> Double)?,
    val primaryFormatter: (Double) -> String,
    val primaryNumberStyle: Pair<ExTracker.NumberInput?, ExTracker.NumberInput?>,
    var secondaryValue: Double,
    val secondaryTrackerType: TrackerInputType?,
    val secondaryUnit: String?,
    val secondaryToServerValue: ((Double) -> Double)?,
    val secondaryFormatter: ((Double) -> String)?,
    val secondaryNumberStyle: Pair<ExTracker.NumberInput?, ExTracker.NumberInput?>,
    val changeToDifferentExercise: Boolean,
    var selectedAltExercise: ExerciseData?,
    val alternateExercises: List<ExerciseData>,
    val isCellMarkedForDeletion: Boolean,
    val isCellSelectedForDeletion: Boolean
) : Cell
