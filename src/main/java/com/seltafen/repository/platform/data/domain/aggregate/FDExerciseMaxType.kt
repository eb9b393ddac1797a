/*
 * Holds one exercise's best results per metric, its bookmark flags, a custom flag and a
 * one-rep-max record, and builds them from an untyped map such as a Firestore document. The getter
 * names used when Firestore writes the object are set by PropertyName to "reps_w_weight" and "rm",
 * the same keys parse reads. getExMax and setExMap pick one metric map by an ExerciseTypeKeys
 * value. deepCopy returns a copy whose maps can be edited without touching this one. updateAutoRM
 * mutates exRM in place, so callers that need the old state should copy first.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.fitness.support.helper.todayId
import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.stringify
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.util.OneRMFormula
import com.google.firebase.firestore.PropertyName

// ---------------- Exercise Max Type ----------------
data class FDExerciseMaxType(
    var name: String? = null,
    var bookmark: MutableMap<String, Boolean>? = null,
    var duration: MutableMap<String, FDExerciseMax>? = null,
    var cals: MutableMap<String, FDExerciseMax>? = null,
    var meters: MutableMap<String, FDExerciseMax>? = null,
    var distance: MutableMap<String, FDExerciseMax>? = null,
    var reps: MutableMap<String, FDExerciseMax>? = null,
    @get:PropertyName("reps_w_weight")
    var repsAndWeight: MutableMap<String, FDExerciseMax>? = null,
    var custom: Boolean? = null,
    @get:PropertyName("rm")
    var exRM: FDExerciseRM? = null
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun parse(any: Any?): FDExerciseMaxType {
            // Any input that is not a map, including null, yields an object with every field null.
            val data = any as? Map<*, *> ?: return FDExerciseMaxType()
            // A missing or non-map field stays null. Bookmark values that boolify cannot read
            // become false, and each record value is handed to FDExerciseMax.parse.
            return FDExerciseMaxType(
                name = stringify(data["name"], null),
                custom = boolify(data["custom"], null),
                bookmark = (data["bookmark"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { boolify(it.value, false) ?: false }.toMutableMap()
                },
                duration = (data["duration"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { FDExerciseMax.parse(it.value) }.toMutableMap()
                },
                cals = (data["cals"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { FDExerciseMax.parse(it.value) }.toMutableMap()
                },
                meters = (data["meters"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { FDExerciseMax.parse(it.value) }.toMutableMap()
                },
                distance = (data["distance"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { FDExerciseMax.parse(it.value) }.toMutableMap()
                },
                reps = (data["reps"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { FDExerciseMax.parse(it.value) }.toMutableMap()
                },
                repsAndWeight = (data["reps_w_weight"] as? Map<String, Any>)?.let { map ->
                    map.mapValues { FDExerciseMax.parse(it.value) }.toMutableMap()
                },
                exRM = FDExerciseRM.parse(data["rm"])
            )
        }
    }

    /**
     * The WEIGHT key selects repsAndWeight, not a weight-only map. An unrecognised key returns
     * null, the same result as a known metric with no map yet.
     */
    fun getExMax(key: String): MutableMap<String, FDExerciseMax>? = when (key) {
        ExerciseTypeKeys.REPS.value -> reps
        ExerciseTypeKeys.WEIGHT.value -> repsAndWeight
        ExerciseTypeKeys.DURATION.value -> duration
        ExerciseTypeKeys.DISTANCE.value -> distance
        ExerciseTypeKeys.METERS.value -> meters
        ExerciseTypeKeys.CALS.value -> cals
        else -> null
    }

    /**
     * An unrecognised key changes nothing and raises no error, and the given map is stored as is,
     * without a copy.
     */
    fun setExMap(key: String, map: MutableMap<String, FDExerciseMax>) {
        when (key) {
            ExerciseTypeKeys.REPS.value -> reps = map
            ExerciseTypeKeys.WEIGHT.value -> repsAndWeight = map
            ExerciseTypeKeys.DURATION.value -> duration = map
            ExerciseTypeKeys.DISTANCE.value -> distance = map
            ExerciseTypeKeys.METERS.value -> meters = map
            ExerciseTypeKeys.CALS.value -> cals = map
        }
    }

    /**
     * Each metric map is rebuilt with copy() of every record and exRM is copied too, so edits to
     * the copy's maps do not reach this instance.
     */
    fun deepCopy(): FDExerciseMaxType {
        return FDExerciseMaxType(
            name = name,
            bookmark = bookmark?.toMutableMap(),

            duration = duration?.mapValues { it.value.copy() }?.toMutableMap(),
            cals = cals?.mapValues { it.value.copy() }?.toMutableMap(),
            meters = meters?.mapValues { it.value.copy() }?.toMutableMap(),
            distance = distance?.mapValues { it.value.copy() }?.toMutableMap(),
            reps = reps?.mapValues { it.value.copy() }?.toMutableMap(),
            repsAndWeight = repsAndWeight?.mapValues { it.value.copy() }?.toMutableMap(),

            custom = custom,
            exRM = exRM?.copy()
        )
    }

    /**
     * A blank or null sDate falls back to todayId(). When exRM is missing, it is first created in
     * auto mode with value 0.0, so any positive result is stored.
     */
    fun updateAutoRM(reps: Int, weight: Double, sDate: String?) {
        val formula = OneRMFormula.preferredFormula()
        val calculatedRM = formula.calculateRounded(reps, weight)
        val date = sDate.takeIf { !sDate.isNullOrBlank() } ?: todayId()
        if (exRM == null) {
            exRM = FDExerciseRM(null, null, RMMode.AutoCalculate.value, 0.0, 0, 0.0)
        }
        // Only a higher estimate replaces the stored one. For example, a stored value of 100.0
        // against a calculated 95.0 leaves exRM unchanged.
        if (calculatedRM > exRM?.value ?: 0.0) {
            // A manually set RM is only replaced by a later entry
            if (exRM?.mode == RMMode.Manual.value && date <= (exRM?._uat ?: "")) return
            exRM?._uat = date
            exRM?.reps = reps
            exRM?.weight = weight
            exRM?.mode = RMMode.AutoCalculate.value
            exRM?.value = calculatedRM
            // The formula key is stored so the saved value can be traced to the formula that
            // produced it.
            exRM?.formula = formula.key
        }
    }

}
