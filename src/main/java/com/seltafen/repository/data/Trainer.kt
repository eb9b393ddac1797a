/*
 * Maps the trainer document onto nested holders. Trainer points to its app config, feature
 * switches, workout settings and video scheduling settings, each a class of its own. Every field
 * is nullable and defaults to null, so each class has a no-argument constructor for the document
 * mapper. A key missing from the document reads as null.
 */
package com.seltafen.repository.data

/** The trainer (company) document: companies/{cid}. */
data class Trainer(
    var name: String? = null,
    var appConfig: TrainerAppConfig? = null,
    var features: TrainerFeatures? = null,
    var workoutConfig: WorkoutConfig? = null,
    var videoSchedulingConf: VideoSchedulingConf? = null,
    var strictChallenge: Boolean? = null
)

/**
 * tags and exploreSize stay untyped maps, so callers must cast their values themselves.
 */
data class TrainerAppConfig(
    var tags: Map<String, Any?>? = null,
    var fallbackImages: FallbackImages? = null,
    var exploreSize: List<HashMap<String, Any>>? = null
)

/**
 * Meals.updateThumbnail falls back to mealImage when a meal has no thumbnail.
 */
data class FallbackImages(var workoutImage: String? = null, var mealImage: String? = null)

/**
 * rpeLevels holds RPELevel entries by level key, and bpFeedback is the body-part feedback form.
 */
data class TrainerFeatures(
    var defaultGender: String? = null,
    var oneWoComplete: Boolean? = null,
    var rd_playback: String? = null,
    var vimeo: Boolean? = null,
    var workoutDefaultTag: Boolean? = null,
    var workoutAdvanceMode: Boolean? = null,
    var advanceModeTapCompleteEx: Boolean? = null,
    var exDropDown: Boolean? = null,
    var rpe: Boolean? = null,
    var rpeDefault: Int? = null,
    var spotifyCardio: Boolean? = null,
    var spotifyStruct: Boolean? = null,
    var disableCheckinBadgeForLead: Boolean? = null,
    var chatAudioMaxDuration: Int? = null,
    var explorePurchase: Boolean? = null,
    var rpeLevels: Map<String, RPELevel>? = null,
    var bpFeedback: BPFeedbackConfig? = null
)

data class WorkoutConfig(
    var advancedWorkoutMode: Boolean? = null,
    var amrapThreshold: Int? = null,
    var autoForward: Boolean? = null,
    var bgPlayback: Boolean? = null,
    var exerciseDing: Boolean? = null,
    var exerciseStartDelay: Int? = null,
    var exerciseThreshold: Double? = null,
    var logRepsWeight: Boolean? = null,
    var muteByDefault: Boolean? = null,
    var noLoopMute: Boolean? = null,
    var rmFormula: String? = null,
    var showThumbnailInWorkoutProgress: Boolean? = null,
    var startsInListMode: Boolean? = null,
    var utteranceMuted: Boolean? = null,
    var wvc: Boolean? = null
)

data class VideoSchedulingConf(var cancel_by: Int? = null)
