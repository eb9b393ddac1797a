/*
 * Holds one aggregated workout progress record as it is stored in Firestore, along with a parser
 * that rebuilds it from a raw field map. The annotated getters set the stored key names, and parse
 * reads back those same keys. Any value that is absent or of the wrong type falls back to a
 * default instead of failing.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.doublify
import com.seltafen.repository.platform.data.common.intify
import com.seltafen.repository.platform.data.common.stringify
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class FDAggregateWorkoutProgress(
    @get:PropertyName("avg_hr") var avgHr: Int? = 0,
    @get:PropertyName("min_hr") var minHr: Int? = 0,
    @get:PropertyName("max_hr") var maxHr: Int? = 0,
    var cals: Int? = 0,
    @get:PropertyName("exCount") var exerciseCount: Int? = 1,
    var completed: Int? = 0,
    @get:PropertyName("act_duration") var actDuration: Int? = 0,
    var duration: Int? = 0,
    var distance: Double? = 0.0,
    var date: Timestamp? = null,
    @get:PropertyName("is_complete") var isComplete: Boolean? = false,
    var feedback: Int? = null,
    var feedbackV2: Int? = null,
    var feedbackMax: Int? = null,
    @get:PropertyName("bp_feedback") var bpFeedback: Map<String, Map<String, Int>>? = null,
    @get:PropertyName("set_adjust_map") var setAdjustMap: Map<String, List<Int>>? = null,
    @get:PropertyName("set_threshold") var setThreshold: Map<String, Int>? = null,
    @get:PropertyName("group_adjustment") var groupAdjustment: List<Map<String, Int>>? = null,
    var notes: String = "",
    @get:PropertyName("start_time") var startTime: Timestamp? = null,
    @get:PropertyName("end_time") var endTime: Timestamp? = null,
    var source: String? = null,
    var title: String? = null,
) {
    companion object {
        // Builds an instance from a raw map; any other input yields the defaults.
        fun parse(any: Any?): FDAggregateWorkoutProgress {
            (any as? Map<String?, Any?>)?.let {
                // The key read for each field matches its declared stored name, so a record
                // written through the getters parses back field for field. Some fallbacks here
                // differ from the constructor defaults. exCount falls back to 0, while the
                // constructor default is 1. feedback, feedbackV2 and feedbackMax fall back to 0,
                // while their constructor default is null.
                return FDAggregateWorkoutProgress(
                    avgHr = it["avg_hr"].intify(0),
                    minHr = it["min_hr"].intify(0),
                    maxHr = it["max_hr"].intify(0),
                    cals = it["cals"].intify(0),
                    exerciseCount = it["exCount"].intify(0),
                    completed = it["completed"].intify(0),
                    actDuration = it["act_duration"].intify(0),
                    duration = it["duration"].intify(0),
                    distance = it["distance"].doublify(0.0),
                    date = it["date"] as? Timestamp,
                    isComplete = it["is_complete"].boolify(false),
                    feedback = it["feedback"].intify(0),
                    feedbackV2 = it["feedbackV2"].intify(0),
                    feedbackMax = it["feedbackMax"].intify(0),
                    bpFeedback = it["bp_feedback"] as? Map<String, Map<String, Int>>,
                    setAdjustMap = it["set_adjust_map"] as? Map<String, List<Int>>,
                    setThreshold = it["set_threshold"] as? Map<String, Int>,
                    groupAdjustment = (it["group_adjustment"] as? List<*>)?.map { it as? Map<String, Int> } as List<Map<String, Int>>?,
                    notes = it["notes"].stringify("").orEmpty(),
                    startTime = it["start_time"] as? Timestamp,
                    endTime = it["end_time"] as? Timestamp,
                    source = it["source"].stringify(null),
                    title = it["title"].stringify(null)
                )
            }
            // Reached for null or any non-map input. The result then carries the constructor
            // defaults, for example exerciseCount 1 and feedback null, not the parse fallbacks.
            return FDAggregateWorkoutProgress()
        }
    }
}
