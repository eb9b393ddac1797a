package com.seltafen.fitness.leaderboard.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserProfile

/** The leaderboard's title row with the challenge's thumbnail. */
data class LeaderboardHeaderCell(val title: String, val subtitle: String, val thumbnail: String) : Cell

/** The column titles above the users; title names the summary type's column. */
data class LeaderboardUserHeaderCell(val title: String) : Cell

/** One user's row: rank (" - " when unranked), profile and the formatted summary value. */
data class LeaderboardUserCell(
    val ranking: String,
    val profile: FDLeaderboardUserProfile?,
    val value: String,
    val userId: String,
    private val currentUser: Boolean,
) : Cell {
    val position get() = ranking

    fun isCurrentUser() = currentUser
}
