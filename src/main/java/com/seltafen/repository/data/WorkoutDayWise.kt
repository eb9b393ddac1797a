package com.seltafen.repository.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.seltafen.fitness.support.common.Model

/** A user's log of one workout on one day (document of user_profiles/{uid}/daywise). */
data class WorkoutDayWise(
    var workoutId: String = "",
    /** For an alternate, the workout it stands in for. */
    var pId: String? = null,
    var plan_id: String? = null,
    var type: String? = null,
    var source: String? = null,
    var avg_hr: Int? = 0,
    var min_hr: Int? = 0,
    var max_hr: Int? = 0,
    var cals: Int? = 0,
    var exCount: Int = 0,
    var completed: Int = 0,
    var duration: Int? = 0,
    var act_duration: Int? = 0,
    var distance: Double? = null,
    var date: Timestamp? = null,
    @JvmField
    var is_complete: Boolean = false,
    var feedback: Int? = null,
    var feedbackV2: Int? = null,
    var feedbackMax: Int? = null,
    var bp_feedback: Map<String, Map<String, Int>>? = null,
    var set_adjust_map: Map<String, List<Int>>? = null,
    var set_threshold: Map<String, Int>? = null,
    var group_adjustment: List<Map<String, Int>?>? = null,
    var notes: String = "",
    var start_time: Timestamp? = null,
    var end_time: Timestamp? = null,
    var meta: Workout? = null,
    var log: HashMap<String, ArrayList<WorkoutLog>>? = null,
    var exHistory: MutableMap<String, ExerciseInfo>? = null
) : Model() {
    @get:Exclude @set:Exclude
    var id: String? = null

    fun withId(id: String): WorkoutDayWise = also { it.id = id }
}

/** One set of an exercise: the tracker's two values (e.g. weight and reps) and whether it was done. */
data class WorkoutLog(
    var duration: Int = 0,
    var weight: Double = 0.0,
    var reps: Int = 0,
    var completed: Boolean = false,
    var ref_type: String? = null,
    var value1: Double = 0.0,
    var value2: Double = 0.0,
    var eid: String? = null,
    var name: String? = null,
    /** Older logs kept a set's single value here. */
    var value: Double = 0.0
) {
    @Exclude
    fun isEmpty(): Boolean = value1 == 0.0 && value2 == 0.0 && duration == 0 && weight == 0.0 && reps == 0
}
