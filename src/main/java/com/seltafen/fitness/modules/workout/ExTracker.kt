package com.seltafen.fitness.modules.workout

import android.content.Context
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys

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
            None -> null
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

    companion object {
        fun getTrackerType(context: Context, key: String, exMeta: ExerciseMeta? = null): ExTracker {
            val tracker = when (key) {
                ExerciseTypeKeys.REPS.value -> Reps
                ExerciseTypeKeys.WEIGHT.value -> RepsXWeight
                ExerciseTypeKeys.DISTANCE.value -> Distance
                ExerciseTypeKeys.DURATION.value -> Duration
                ExerciseTypeKeys.METERS.value -> Meters
                ExerciseTypeKeys.PACE.value -> Pace
                ExerciseTypeKeys.CALS.value -> Cals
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
                None -> ""
            }
            return tracker
        }
    }
}
