package com.seltafen.repository.platform.data.domain.trainer

/**
 * The summary keys a leaderboard can rank by.
 */
enum class LeaderboardSummaryType(val value: String) {
    CALORIES("calories"),
    DURATION("duration"),
    TOTALWORKOUTS("totalWorkouts");

    companion object {
        fun fromValue(value: String?): LeaderboardSummaryType? = values().find { it.value == value }
    }
}
