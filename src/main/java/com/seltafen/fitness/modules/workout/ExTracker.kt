package com.seltafen.fitness.modules.workout

import android.content.Context
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys

/** What an exercise log tracks, found by its tracker key. */
sealed class ExTracker {
    /** Label of the unit the tracked values are entered in. */
    var unit: String = ""
        private set

    object Reps : ExTracker()
    object Weight : ExTracker()
    object None : ExTracker()

    companion object {
        fun getTrackerType(context: Context, key: String): ExTracker {
            val tracker = when (key) {
                ExerciseTypeKeys.REPS.value -> Reps
                ExerciseTypeKeys.WEIGHT.value -> Weight
                else -> None
            }
            tracker.unit = when (tracker) {
                Reps -> context.keyToString("repsUnit", R.string.repsUnit)
                Weight -> "weight".localUnit()
                None -> ""
            }
            return tracker
        }
    }
}
