package com.seltafen.repository.platform.data.domain

/**
 * Where a workout was started from, stored as its value.
 */
enum class WorkoutSource(val value: String) {
    SCHEDULE("schedule"),
    EXPLORE("explore"),
    MANUAL_WO("manual_wo")
}
