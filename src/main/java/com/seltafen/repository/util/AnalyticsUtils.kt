package com.seltafen.repository.util

import timber.log.Timber

/** Analytics events, with the workout and plan day the current workout screen sets. */
object AnalyticsUtils {
    var workoutId: String? = null
    var planDayDiff: Int = 0

    /** This build has no analytics service, so events are logged. */
    fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        Timber.i("Analytics event: $name $params")
    }
}
