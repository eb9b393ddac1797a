package com.seltafen.fitness.modules.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.platform.data.domain.TrackerInputType

/** Where a group's rest comes: after each exercise or after each set. */
enum class RestAfter(val value: String) {
    EXERCISE("exercise"),
    SET("set")
}

/** Space of [height] (a dimen) between the advance mode's group cards. */
data class WorkoutDetailCardSeperatorCell(val height: Int) : Cell

/** A group card's header: its sets (rounds), type and, for AMRAP/EMOM, duration. */
data class WorkoutDetailCardHeaderCell(val repsTotal: Int, val type: String?, val duration: Int?) : Cell

/** A titled segment of the workout, shown above its group card. */
data class WorkoutDetailSegmentHeaderCell(val title: String, val description: String) : Cell

/** A divider in a group card, or the group's notes when [notes] is set. */
data class WorkoutDetailExerciseSeparatorCell(val notes: String?) : Cell

/**
 * A rest row of a group card: [rest] seconds ("30 - 45"), the circuit rest when [hasCircuitRest],
 * the set/round words, and whether it is the rest after an exercise; [key] is the log key of the
 * exercise it follows.
 */
data class WorkoutDetailCardFooterCell(
    val rest: String?,
    val hasCircuitRest: Boolean,
    val circuitRest: String?,
    val roundProperty: Pair<String, String>,
    val afterExercise: Boolean,
    val isActive: Boolean = false,
    val exKey: String? = null
) : Cell {
    val key get() = exKey
}

/** An exercise of a group card in advance mode, with what was logged for it so far. */
data class WorkoutUserRepCell(
    val exercisesGifUrl: String?,
    val exercisesName: String?,
    val exercisesType: String?,
    val primaryGroup: String,
    val primaryValue: String,
    val secondaryGroup: String?,
    val secondaryValue: String?,
    val side: String?,
    val refPath: String,
    val executed: List<Pair<String, String>>,
    val executedSecondary: List<Pair<String, String>>,
    val selectedExerciseName: List<String>,
    val exerciseIndex: Int,
    val showSideDetail: Boolean,
    val workoutSetInfo: WOGroup,
    val repeatIndex: Int,
    val isAdvanceMode: Boolean,
    val showHistory: Boolean,
    val hasAlternatives: Boolean,
    val isExecuted: Boolean,
    val isActive: Boolean
) : Cell {
    var lastGroupIndex = false
    val group get() = workoutSetInfo
    val groupIndex get() = exerciseIndex
    val exerciseRef get() = refPath
    val exIndexInGroup get() = repeatIndex

    fun logKey() = WorkoutUtils.logKey(refPath, exerciseIndex, repeatIndex)
}

/** An exercise (or one of its alternates) to pick from. */
data class WorkoutDetailCardExerciseCell(val refPath: String?, val name: String, val thumbnail: String?, val selected: Boolean) : Cell

/** A tracker's picker in the live workout: the values chosen for the active set. */
data class ExerciseTrackerCell(
    val title: String,
    val trackerNotation: String,
    val trackerUnit: String,
    val trackerInputType: TrackerInputType,
    val subValueVisibility: Boolean,
    val valueInputConfig: ExTracker.NumberInput,
    var selectedValue: Int,
    var selectedSubValue: Int?,
    val subValueInputConfig: ExTracker.NumberInput
) : Cell
