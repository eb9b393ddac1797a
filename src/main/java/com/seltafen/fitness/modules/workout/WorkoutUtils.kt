package com.seltafen.fitness.modules.workout

import android.content.Context
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseRM
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp

object WorkoutUtils {

    /** The 1 to 10 feedback scale folded onto the older 1 (easy) to 3 (hard) one. */
    fun getFeedbackValue(feedbackV2: Int): Int = when {
        feedbackV2 <= 0 -> 0
        feedbackV2 <= 3 -> 1
        feedbackV2 <= 7 -> 2
        else -> 3
    }

    /** An older 1 to 3 feedback on the 1 to 10 scale; 0 when none was given. */
    fun getFeedbackV2Value(feedback: Int?): Int = when (feedback) {
        1 -> 2
        2 -> 5
        3 -> 8
        else -> 0
    }

    /** The user's stored 1RM of the exercise at [refPath], if any. */
    fun getCurrentRM(refPath: String?): FDExerciseRM? {
        val userId = AppPreference.get().userId?.ifBlank { null } ?: return null
        return (Repo.get() as IFDAggregateExerciseRepo).getAggregateExerciseWrap(userId)
            ?.state?.map?.get(refPath ?: return null)?.exRM
    }

    /**
     * The best completed set of each exercise in the day-wise log, as records of the exercise
     * aggregate: {exercise path: {tracker key: {date seconds: {value1, value2}}}}; null with none.
     */
    fun populateExerciseAggregate(context: Context, wrap: WorkoutDayWiseWrap): Map<String, Any?>? {
        val date = (wrap.dayWise.date ?: Timestamp.now()).seconds.toString()
        val records = HashMap<String, Any?>()
        wrap.dayWise.log?.forEach { (key, logs) ->
            val best = logs.filter { it.completed }.maxWithOrNull(compareBy({ it.value2 }, { it.value1 }))
                ?: return@forEach
            records[key.substringBefore(":")] = mapOf(
                (best.ref_type ?: "reps") to mapOf(date to mapOf("value1" to best.value1, "value2" to best.value2))
            )
        }
        return records.ifEmpty { null }
    }
}
