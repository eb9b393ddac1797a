/*
 * Repository for one challenge document per cid and challenge id, built on FirestoreStateRepo.
 * parse turns each raw document map into an FDChallengeWrap, getChallenge reads it through
 * getCached, and connectChallenge returns a flow for the document path.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.flow.Flow

class FDChallengeRepo : FirestoreStateRepo<FDChallengeWrap>(), IFDChallengeRepo {
    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDChallengeWrap =
        FDChallengeWrap(id, path, FDChallenge.parse(map))

    override fun getChallenge(cid: String, challengeId: String): FDChallengeWrap? =
        getCached(FBCollection.Challenge.getDocPath(cid, challengeId))

    override suspend fun connectChallenge(cid: String, challengeId: String): Flow<FDChallengeWrap?> {
        val path = FBCollection.Challenge.getDocPath(cid, challengeId)
        // The flow is obtained before observe starts, the same order that getTrainer in
        // FDTrainerRepo keeps.
        val flow = connectFlow(path)
        observe(path)
        return flow
    }

    override suspend fun killChallengeRepo() = killState()
}
