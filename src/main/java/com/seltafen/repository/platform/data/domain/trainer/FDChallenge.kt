package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.stringify

/**
 * A trainer's challenge: the summary key its leaderboard ranks by (metric) and its thumbnail.
 */
data class FDChallenge(val metric: String?, val thumbnail: String?) {
    companion object {
        fun parse(any: Any?): FDChallenge {
            val map = any as? Map<*, *>
            return FDChallenge(stringify(map?.get("metric"), null), stringify(map?.get("thumbnail"), null))
        }
    }
}

data class FDChallengeWrap(
    override val id: String,
    override val path: String,
    override val state: FDChallenge
) : StateWrap<FDChallenge> {
    /**
     * The leaderboard is ordered by the challenge's metric, calories when none is set.
     */
    fun getOrderBy(): String = state.metric ?: LeaderboardSummaryType.CALORIES.value
}
