package com.seltafen.fitness.modules.workout

import android.content.Context
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExLogs
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.TrackerInputType

/** What an exercise log tracks, found by its tracker key. */
sealed class ExTracker {
    /** Label of the unit the tracked values are shown in. */
    var unit: String = ""
        private set

    object Reps : ExTracker()
    object RepsXWeight : ExTracker()
    object Distance : ExTracker()
    object Duration : ExTracker()
    object Meters : ExTracker()
    object Pace : ExTracker()
    object Cals : ExTracker()
    object None : ExTracker()
    object RM : ExTracker()

    /** The tracker's key (ExerciseTypeKeys value). */
    val id: String
        get() = when (this) {
            Reps -> ExerciseTypeKeys.REPS.value
            RepsXWeight -> ExerciseTypeKeys.WEIGHT.value
            Distance -> ExerciseTypeKeys.DISTANCE.value
            Duration -> ExerciseTypeKeys.DURATION.value
            Meters -> ExerciseTypeKeys.METERS.value
            Pace -> ExerciseTypeKeys.PACE.value
            Cals -> ExerciseTypeKeys.CALS.value
            RM -> ExerciseTypeKeys.RM.value
            None -> ""
        }

    val notation: String get() = unit

    val trackerInputType: TrackerInputType
        get() = when (this) {
            Duration, Pace -> TrackerInputType.Duration
            RepsXWeight, Distance -> TrackerInputType.Decimal(".")
            else -> TrackerInputType.Whole
        }

    val hasSubValue: Boolean get() = trackerInputType !is TrackerInputType.Whole

    /** Range of the whole part (minutes for durations). */
    val valueNumberInput: NumberInput get() = NumberInput(0, if (this == RepsXWeight || this == Meters || this == Cals) 999 else 99)

    /** Range of the part after the separator (seconds for durations, hundredths otherwise). */
    val subValueNumberInput: NumberInput get() = NumberInput(0, if (trackerInputType is TrackerInputType.Duration) 59 else 99)

    val defaultValue: Double get() = 0.0

    /** What a new set starts with, in the user's unit: 10 reps, 10 of weight, 300 seconds. */
    val localDefaultValue: Double
        get() = when (this) {
            Reps, RepsXWeight -> 10.0
            Duration -> 300.0
            else -> defaultValue
        }

    /** Turns a value in the user's unit back into the stored unit. */
    val toServerValue: ((Double) -> Double)?
        get() = getConverter()?.let { toLocal -> { v: Double -> v * (1.0 / toLocal(1.0)) } }

    /** The tracker's label and unit as a group header shows them. */
    fun groupDisplayValue(): Pair<String, String> = id to unit

    /** Each log's value for this tracker, shown in the user's unit, with the unit. */
    fun getLoggedDisplayPairs(logs: List<WorkoutLog>?, primary: Boolean = this !is RepsXWeight): List<Pair<String, String>> =
        logs.orEmpty().map { shown(if (primary) it.value1 else it.value2) to unit }

    /** The value logged for set [setIndex] (from 1) of [logKey] in today's log; 0 when none. */
    fun getPrimaryValue(exId: String?, setIndex: Int, logKey: String): Double = loggedSet(setIndex, logKey)?.value1 ?: 0.0

    fun getSecondaryValue(exId: String?, setIndex: Int, logKey: String): Double = loggedSet(setIndex, logKey)?.value2 ?: 0.0

    /**
     * A set of the exercise history as text and unit. History keeps a set's first value in weight
     * and its second in reps, and the weight tracker is the second one.
     */
    fun getValueFromHistory(log: ExLogs): Pair<String, String> =
        shown(if (this == RepsXWeight) log.reps else log.weight) to unit

    private fun loggedSet(setIndex: Int, logKey: String): WorkoutLog? =
        WorkoutDayWiseRepository.localCopy?.dayWise?.log?.get(logKey)?.getOrNull(setIndex - 1)

    /** Turns a stored value into the user's unit; null when stored values are shown as they are. */
    fun getConverter(): ((Double) -> Double)? = when (this) {
        RepsXWeight -> { v: Double -> v.localUnit("weight") }
        Distance -> { v: Double -> v.localUnit("distance") }
        else -> null
    }

    fun getFormatter(): (Double) -> String = when (this) {
        RepsXWeight, Distance, Pace -> { v: Double -> v.format(2) }
        else -> { v: Double -> v.toInt().toString() }
    }

    /** A record's value (a weight record's second one), or the older field this tracker kept it in. */
    private fun valueOf(max: ExerciseMax): Double = (if (this == RepsXWeight) max.value2 else max.value1).ifZero {
        when (this) {
            Reps -> max.reps?.toDouble()
            RepsXWeight -> max.maxWeight
            Distance -> max.distance
            Duration -> max.duration
            Meters -> max.meters
            Pace -> max.pace
            Cals -> max.cals
            RM, None -> null
        } ?: 0.0
    }

    private fun shown(v: Double): String = getFormatter().invoke(getConverter()?.invoke(v) ?: v)

    /** The record's value text, its unit, and both joined ("80 kg"). */
    fun getTrackerValueSpanForExProgression(max: ExerciseMax): Triple<String, String, String> {
        val value = shown(valueOf(max))
        return Triple(value, unit, "$value $unit")
    }

    /** The first and last record's values and the change between them, signed, with its unit. */
    fun getTrackerChangeInValueSpanForExProgression(start: ExerciseMax, end: ExerciseMax): Triple<Double, Double, String> {
        val s = valueOf(start)
        val e = valueOf(end)
        val change = shown(e - s)
        return Triple(s, e, "${if (e > s) "+" else ""}$change $unit")
    }

    data class NumberInput(val min: Int, val max: Int)

    companion object {
        /** An exercise's log key: its ref_type, "primary_w_secondary" when it tracks two values. */
        fun getLogTrackerKey(exMeta: ExerciseMeta): String = exMeta.ref_type ?: ExerciseTypeKeys.REPS.value

        fun getExTrackerPrimary(context: Context, exMeta: ExerciseMeta): ExTracker =
            getTrackerType(context, getLogTrackerKey(exMeta).split("_w_")[0], exMeta)

        fun getExTrackerSecondary(context: Context, exMeta: ExerciseMeta): ExTracker? =
            getLogTrackerKey(exMeta).split("_w_").getOrNull(1)?.let { getTrackerType(context, it, exMeta) }

        fun getTrackerType(context: Context, key: String, exMeta: ExerciseMeta? = null): ExTracker {
            val tracker = when (key) {
                ExerciseTypeKeys.REPS.value -> Reps
                ExerciseTypeKeys.WEIGHT.value -> RepsXWeight
                ExerciseTypeKeys.DISTANCE.value -> Distance
                ExerciseTypeKeys.DURATION.value -> Duration
                ExerciseTypeKeys.METERS.value -> Meters
                ExerciseTypeKeys.PACE.value -> Pace
                ExerciseTypeKeys.CALS.value -> Cals
                ExerciseTypeKeys.RM.value -> RM
                else -> None
            }
            tracker.unit = when (tracker) {
                Reps -> context.keyToString("repsUnit", R.string.repsUnit)
                RepsXWeight -> "weight".localUnit()
                Distance -> "distance".localUnit()
                Duration -> context.keyToString("secShort", R.string.secShort)
                Meters -> context.keyToString("metersUnit", R.string.metersUnit)
                Pace -> context.keyToString("paceUnit", R.string.paceUnit)
                Cals -> context.keyToString("calsUnit", R.string.calsUnit)
                RM -> context.keyToString("oneRMUnit", R.string.oneRMUnit)
                None -> ""
            }
            return tracker
        }
    }
}
