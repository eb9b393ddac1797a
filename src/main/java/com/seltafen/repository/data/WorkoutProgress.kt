package com.seltafen.repository.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/** A workout's entry in the plan's workout aggregate, keyed "dayId:woId". */
data class WorkoutProgress(
    var avg_hr: Int? = 0,
    var min_hr: Int? = 0,
    var max_hr: Int? = 0,
    var cals: Int? = 0,
    var exCount: Int? = 0,
    var completed: Int? = 0,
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
    @get:PropertyName("start_time") @set:PropertyName("start_time")
    var startTime: Timestamp? = null,
    @get:PropertyName("end_time") @set:PropertyName("end_time")
    var endTime: Timestamp? = null,
    var source: String? = null,
    @get:PropertyName("title") @set:PropertyName("title")
    var workoutName: String? = null
)
