/*
 * Plain holders whose fields all default to null, so a document mapper can build them empty. The
 * entry records its schedule id, day index, source and start time, and nests the workout's summary
 * as its meta.
 */
package com.seltafen.repository.data

import com.google.firebase.Timestamp

/** An on-demand workout's entry in the user's on-demand aggregate, under its day. */
data class ODWorkoutAggregate(
    var meta: ODWorkoutMeta? = null,
    var sch_day_index: Int? = null,
    var schedule_id: String? = null,
    var source: String? = null,
    var start_time: Timestamp? = null
)

data class ODWorkoutMeta(
    var duration: Int? = null,
    var type: String? = null,
    var sub_type: String? = null,
    var id: String? = null,
    var name: String? = null,
    var thumbnail: String? = null,
    var ref_name: String? = null,
    var target_area: List<String>? = null,
    var equipments: List<String>? = null,
    var distance: Double? = null,
    var cals: Int? = null
)
