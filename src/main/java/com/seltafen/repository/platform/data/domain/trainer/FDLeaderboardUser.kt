/*
 * Parses one leaderboard entry from a loose map into typed scores and profile fields, and wraps it
 * with its id and path for the state repositories.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.stringify

/**
 * A user's entry in a challenge leaderboard: their summary scores by summary key and their
 * profile.
 */
data class FDLeaderboardUser(val summary: Map<String, Long>?, val profile: FDLeaderboardUserProfile?) {
    companion object {
        fun parse(any: Any?): FDLeaderboardUser {
            val map = any as? Map<*, *>
            // Summary values that are not numbers are dropped, and numbers are cut to Long. For
            // example, {calories: 120.9, duration: "x"} gives {calories=120}. A missing or non-map
            // summary or profile gives null, not an empty value.
            return FDLeaderboardUser(
                (map?.get("summary") as? Map<*, *>)?.entries?.mapNotNull { (key, value) ->
                    (value as? Number)?.let { key.toString() to it.toLong() }
                }?.toMap(),
                (map?.get("profile") as? Map<*, *>)?.let {
                    FDLeaderboardUserProfile(
                        stringify(it["image"], null),
                        stringify(it["image_data"], null),
                        stringify(it["name"], null)
                    )
                }
            )
        }
    }
}

data class FDLeaderboardUserProfile(
    var image: String? = null,
    var image_data: String? = null,
    var name: String? = null
)

/**
 * One nullable score per LeaderboardSummaryType key.
 */
data class FDLeaderboardUserSummary(val calories: Long?, val duration: Long?, val totalWorkouts: Long?)

data class FDLeaderboardUserWrap(
    override val id: String,
    override val path: String,
    override val state: FDLeaderboardUser
) : StateWrap<FDLeaderboardUser>
