package com.seltafen.repository.data

import com.google.firebase.firestore.Exclude
import com.seltafen.repository.extension.localized

/** One level of the trainer's RPE scale (trainer features rpeLevels, keyed by the level). */
data class RPELevel(
    var title: String? = null,
    var title_locales: Map<String, String>? = null
) {
    @get:Exclude
    val titleLocalized: String? get() = title?.localized(title_locales)
}

/** The trainer's body-part feedback form: its texts, per-part items and how many parts it asks about. */
data class BPFeedbackConfig(
    var title: String? = null,
    var description: String? = null,
    var info: Map<String, BPFeedbackInfo>? = null,
    var list: Map<String, BPFeedbackItem>? = null,
    var maxLimit: Int? = null
) {
    @get:Exclude
    val titleLocalized: String? get() = title
    @get:Exclude
    val descriptionLocalized: String? get() = description
}

/** Extra text shown for a body part. */
data class BPFeedbackInfo(var data: String? = null)

/** One question asked per body part, a counter from min to max. */
data class BPFeedbackItem(
    var title: String? = null,
    var min: Int? = null,
    var max: Int? = null,
    var feedback: Int? = null,
    var default: Int? = null
) {
    @get:Exclude
    val titleLocalized: String get() = title.orEmpty()
    @get:Exclude
    val defaultValue: Int get() = default ?: min ?: 0
}

/** Calories, heart rates and distance of a workout read from a fitness source. */
data class WorkoutFitnessData(
    val calories: Int? = null,
    val heartRateMin: Int? = null,
    val heartRateAvg: Int? = null,
    val heartRateMax: Int? = null,
    val distance: Double? = null
)
