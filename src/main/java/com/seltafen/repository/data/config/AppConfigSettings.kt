package com.seltafen.repository.data.config

/** Seconds of the video settings in the app config. */
data class AppConfigVideo(val end_buffer: Int, val join_threshold: Int, val listener_threshold: Int)

data class FitnessTrackerConfig(val syncDayCount: Int, val periodicSyncMinutes: Int)

data class ProgressConfig(val measurementCardLimit: Int?, val exerciseCardLimit: Int?)

/** A compliance band: values below [below] percent show [label] in [color]. */
data class StatsComplianceMarkConfig(val below: Int, val color: String, val colorDark: String, val label: String)

/** The theme's gradient, read from the app config's colour strings. */
typealias GradientColor = com.seltafen.repository.platform.data.domain.config.theme.GradientColor

/** A manual-workout kind from the tags: its order, name, media and whether it tracks distance. */
data class LogWorkoutConfig(val index: Int, val value: String?, val url: String?, val thumbnail: String?, val trackDist: Boolean)
