package com.seltafen.fitness.modules.workout

import android.content.Context
import com.seltafen.fitness.R
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.data.Workout
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMax
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMaxType
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseRM
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp

object WorkoutUtils {

    /** A day-wise log's key: "ref:groupN", with ":repeat" for a later entry of the same exercise in the group. */
    fun logKey(ref: String?, groupIndex: Int, repeatIndex: Int): String =
        "$ref:group$groupIndex" + if (repeatIndex > 0) ":$repeatIndex" else ""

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
     * aggregate by exercise path, filed under the log's record tracker (its second one if it has
     * two); null with none.
     */
    fun populateExerciseAggregate(context: Context, wrap: WorkoutDayWiseWrap): Map<String, FDExerciseMaxType>? {
        val date = (wrap.dayWise.date ?: Timestamp.now()).seconds.toString()
        val records = HashMap<String, FDExerciseMaxType>()
        wrap.dayWise.log?.forEach { (key, logs) ->
            val best = logs.filter { it.completed }.maxWithOrNull(compareBy({ it.value2 }, { it.value1 }))
                ?: return@forEach
            val trackers = (best.ref_type ?: "reps").split("_w_")
            records[key.substringBefore(":")] = FDExerciseMaxType().apply {
                setExMap(trackers.getOrNull(1) ?: trackers[0], mutableMapOf(date to FDExerciseMax(best.value1, best.value2)))
            }
        }
        return records.ifEmpty { null }
    }

    /** The older three-step feedback (its ordinal is the stored value) and its title. */
    enum class WorkoutFeedback { NONE, EASY, MODERATE, HARD }

    val workoutFeedbackList = listOf(
        WorkoutFeedback.EASY to "Easy",
        WorkoutFeedback.MODERATE to "Moderate",
        WorkoutFeedback.HARD to "Hard"
    )

    /** The title of RPE level [rpe] on the 1 to 10 scale. */
    fun getRpeTitle(context: Context, rpe: Int): String? =
        context.resources.getStringArray(R.array.rpeTitles).getOrNull(rpe - 1)

    /** An RPE chosen on a scale up to [fromMax], moved onto a scale up to [toMax]. */
    fun getAdjustedRPEFeedback(rpe: Int, fromMax: Int, toMax: Int): Int =
        if (fromMax <= 0 || fromMax == toMax) rpe else Math.round(rpe * toMax.toDouble() / fromMax).toInt()

    /** Body-part feedback is asked only for a workout that names its target areas. */
    fun isBodyPartFeedbackAvailableFor(workout: Workout): Boolean = !workout.targetArea.isNullOrEmpty()
}
