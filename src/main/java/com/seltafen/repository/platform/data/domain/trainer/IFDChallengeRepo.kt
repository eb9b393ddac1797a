/*
 * Challenge access by cid and challenge id: a cached read, a live flow, and a teardown.
 */
package com.seltafen.repository.platform.data.domain.trainer

import kotlinx.coroutines.flow.Flow

interface IFDChallengeRepo {
    fun getChallenge(cid: String, challengeId: String): FDChallengeWrap?
    suspend fun connectChallenge(cid: String, challengeId: String): Flow<FDChallengeWrap?>
    suspend fun killChallengeRepo()
}
