package com.seltafen.repository.data

import com.google.firebase.Timestamp

/** The sets last logged for an exercise, with the user's notes on it. */
data class ExerciseInfo(
    var log: MutableList<ExLogs>? = null,
    var startTime: Timestamp? = null,
    var notes: String? = null
)

data class ExLogs(
    var weight: Double = 0.0,
    var reps: Double = 0.0,
    var completed: Boolean = false,
    var ref_type: String? = null,
    var eid: String? = null,
    var name: String? = null
)
