package com.seltafen.fitness.ui.workout

import android.content.Context
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.data.ExerciseData
import com.seltafen.repository.data.ExerciseInfo
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.platform.data.domain.EMOM_TYPE
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMax

/** One step of a live workout: an exercise or a rest, in set (round) [setIndex] of [woGroup]. */
abstract class BaseExCell(val woGroup: WOGroup, val setIndex: Int) : Cell {
    var focused = false
    var startTime = 0L
    var endTime = 0L

    fun isAmrap() = woGroup.type == WorkoutSetType.AMRAP.value

    fun isEmom() = woGroup.type == WorkoutSetType.EMOM.value

    /** An EMOM group's timer runs per set unless the group says per exercise. */
    fun getEmomType(): EMOM_TYPE? =
        if (isEmom()) EMOM_TYPE.values().find { it.value == woGroup.emomType } ?: EMOM_TYPE.PER_SET else null

    fun getEmomDuration(): Int = woGroup.duration ?: 0
}

/**
 * An exercise of group [groupIndex] at [exerciseIndex]; [subEntryIndex] counts earlier entries of
 * the same exercise in the group. An alternate switched to replaces its meta and wrap.
 */
class ExerciseCell(
    private val context: Context,
    val group: WOGroup,
    val groupIndex: Int,
    val exerciseIndex: Int,
    setIndex: Int,
    refPath: String?,
    meta: ExerciseMeta,
    subEntryIndex: Int
) : BaseExCell(group, setIndex) {
    val exercise: ExerciseMeta = refPath?.let { meta.copy(refPath = it) } ?: meta
    val exerciseRepeatIndex = subEntryIndex
    var exerciseWrap: ExerciseWrap? = null
    var currentSet = setIndex
    var exerciseLog: WorkoutLog? = null
    var collectiveLogs: List<WorkoutLog>? = null
    var perSideIndex = 1
    var showBottomBar = true
    var alternateExerciseList: List<ExerciseData>? = null
    private var selectedAlt: ExerciseData? = null

    @get:JvmName("isAmrapGroup")
    val isAmrap get() = isAmrap()

    @get:JvmName("isEmomGroup")
    val isEmom get() = isEmom()

    fun exMeta(): ExerciseMeta = selectedAlt?.exMeta ?: exercise

    fun exWrap(): ExerciseWrap? = selectedAlt?.exWrap ?: exerciseWrap

    /** Switches to the alternate at [path]; the exercise's own path switches back. */
    fun switchAlt(path: String) {
        selectedAlt = alternateExerciseList?.find { it.exMeta.refPath == path }
            ?.takeIf { path != exercise.refPath }
    }

    fun logKey(ref: String? = exerciseWrap?.remotePath ?: exercise.refPath): String =
        WorkoutUtils.logKey(ref, groupIndex, exerciseRepeatIndex)

    fun hasAlternates() = !exerciseWrap?.exDetail?.alternates.isNullOrEmpty()

    fun isComplete() = exerciseLog?.completed == true

    fun isFirstExerciseInGroup() = exerciseIndex == 0

    fun getExTrackerPrimary(): ExTracker = ExTracker.getExTrackerPrimary(context, exMeta())

    @get:JvmName("exTrackerPrimary")
    val exTrackerPrimary get() = getExTrackerPrimary()

    val exTrackerSecondary: ExTracker? get() = ExTracker.getExTrackerSecondary(context, exMeta())

    fun isPrimaryDuration() = getExTrackerPrimary() is ExTracker.Duration

    /** Seconds of a timed exercise: its value, or the lower end of a range such as "30-45". */
    fun getDuration(): Int = exMeta().value?.substringBefore("-")?.trim()?.toIntOrNull() ?: 0

    fun getAmrapDuration(): Int = woGroup.duration ?: 0
}

/** A rest of [start] to [end] seconds after the exercise (or set) whose log key is [exKey]. */
class RestCell(
    group: WOGroup,
    val start: Int,
    val end: Int,
    setIndex: Int,
    val exKey: String,
    val isFinal: Boolean
) : BaseExCell(group, setIndex) {
    /** The rest counted down: its start, or its end when no start is set. */
    fun consideredDuration(): Int = if (start > 0) start else end
}

/** The user's earlier log of an exercise ([exInfoId] is "exerciseId:trackerKey"). */
data class ExerciseHistoryCell(val exInfoId: String, val exName: String, val exInfo: ExerciseInfo, val notes: String?) : Cell

fun isAmrap(cell: BaseExCell) = cell.isAmrap()

fun isEmom(cell: BaseExCell) = cell.isEmom()

fun getEmomType(cell: BaseExCell) = cell.getEmomType()

fun isPrimaryDuration(cell: ExerciseCell) = cell.isPrimaryDuration()

fun getDuration(cell: ExerciseCell) = cell.getDuration()

val LiveWorkoutViewModel.activeCell get() = getActiveCell()

val LiveWorkoutViewModel.nextExerciseCell get() = getNextExerciseCell()

fun FDExerciseMax.toLegacyExMax() = ExerciseMax(value1, value2)

// Records dated by key hold their values in value1/value2 only; older values count as none.
val Map.Entry<String, FDExerciseMax>.legacyDateByValueR: Double get() = 0.0
val Map.Entry<String, FDExerciseMax>.legacyDateByValueRW: Double get() = 0.0
val Map.Entry<String, FDExerciseMax>.legacyDateByValueD: Double get() = 0.0
