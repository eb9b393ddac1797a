/*
 * Declares the leaderboard repository contract: get methods read current cached state without
 * suspending, while connect methods start observation and return flows that the matching
 * disconnect methods stop.
 */
package com.seltafen.repository.platform.data.domain.trainer

import kotlinx.coroutines.flow.Flow

interface IFDLeaderboardUserRepo {
    fun getLeaderboardUser(cid: String, challengeId: String, userId: String): FDLeaderboardUserWrap?

    fun getAllLeaderboardUser(cid: String, challengeId: String): List<FDLeaderboardUserWrap>

    suspend fun connectLeaderboardUser(cid: String, challengeId: String, userId: String): Flow<FDLeaderboardUserWrap?>

    suspend fun disconnectLeaderboardUser(cid: String, challengeId: String, userId: String)

    suspend fun connectAllLeaderboardUsers(cid: String, challengeId: String): Flow<List<FDLeaderboardUserWrap>?>

    suspend fun disconnectAllLeaderboardUsers()

    suspend fun connectLeaderboardUsersLimit(cid: String, challengeId: String, orderBy: String, orderDescending: Boolean, limit: Int): Flow<List<FDLeaderboardUserWrap>?>

    suspend fun disconnectLeaderboardUsersLimit()

    /**
     * addExit defaults to true, so callers that omit it also clear the exit field.
     */
    suspend fun updateUserLeaderboard(cid: String, challengeId: String, userId: String, summary: FDLeaderboardUserSummary, userData: FDLeaderboardUserProfile, addExit: Boolean = true)

    suspend fun killLeaderboardRepo()
}
