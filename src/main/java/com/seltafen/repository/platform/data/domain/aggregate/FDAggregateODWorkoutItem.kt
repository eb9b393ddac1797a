/*
 * Describes one workout entry in an aggregate document. It is built leniently from an untyped
 * Firestore value, mapping snake_case keys such as start_time and sch_day_index onto the
 * properties.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.intify
import com.seltafen.repository.platform.data.common.stringify
import com.google.firebase.Timestamp

data class FDAggregateODWorkoutItem(
    var meta: FDAggregateODWorkoutMeta? = null,
    var source: String? = null,
    var startTime: Timestamp? = null,
    var scheduleId: String? = null,
    var scheduleDayIndex: Int? = null
){
    companion object {
        fun parse(any: Any?): FDAggregateODWorkoutItem {
            // Any input that is not a map yields an item with every field null instead of an
            // error.
            val map = any as? Map<*, *> ?: return FDAggregateODWorkoutItem()
            // Each field is read on its own: start_time is kept only if it is already a Timestamp.
            // source, schedule_id and sch_day_index pass null to stringify and intify.
            return FDAggregateODWorkoutItem(
                meta = FDAggregateODWorkoutMeta.parse(map["meta"]),
                source = map["source"].stringify(null),
                startTime = map["start_time"] as? Timestamp,
                scheduleId = map["schedule_id"].stringify(null),
                scheduleDayIndex = map["sch_day_index"].intify(null)
            )
        }
    }
}
