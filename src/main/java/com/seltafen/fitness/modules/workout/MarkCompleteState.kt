package com.seltafen.fitness.modules.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.BPFeedbackItem
import java.util.Date

/** Points of the RPE (rate of perceived exertion) scale the form falls back on. */
enum class RPE(val value: Int) {
    VALUE_1(1),
    VALUE_4(4),
    VALUE_10(10)
}

/** The mark-complete form's title, whether tapping it picks another workout, and whether progress is shown. */
data class MarkCompleteHeaderCell(
    val title: String,
    val isClickable: Boolean,
    val showProgress: Boolean
) : Cell

/** Everything the mark-complete form holds; selectedDuration is in seconds. */
data class MarkCompleteState(
    val selectedDate: Date? = null,
    val selectedStartTime: Date? = null,
    val selectedDuration: Int? = null,
    val selectedDistance: Double? = null,
    val isRPEEnabled: Boolean = true,
    val intensity: Int? = null,
    val intensityV2: Int? = null,
    val intensityMax: Int? = null,
    val cals: Int? = null,
    val minHr: Int? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val feedback: String? = null,
    val workoutName: String? = null,
    val currentProgressPercentage: Double? = null,
    val bodyParts: List<String>? = null,
    val bodyPartFeedbackValues: Map<String, HashMap<String, Int>>? = null,
    val bodyPartFeedbackString: Pair<String?, String?>? = null,
    val bodyPartFeedbackConfig: Map<String, BPFeedbackItem>? = null,
    val isBodyPartFeedbackEnabled: Boolean = false,
    val isDistanceEnabled: Boolean = false,
    val isManualWorkoutSelected: Boolean = false,
    val isHeaderClickable: Boolean = false
)
