/*
 * Reads the company document for a cid (FBCollection.Companies) as an FDTrainerWrap. Each
 * getTrainer call observes its path and returns whatever has loaded so far.
 */
package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.flow.MutableStateFlow

class FDTrainerRepo : FirestoreStateRepo<FDTrainerWrap>(), IFDTrainerRepo {
    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDTrainerWrap =
        FDTrainerWrap(id, path, FDTrainer.parse(map))

    override fun getTrainer(cid: String): FDTrainerWrap? {
        val path = FBCollection.Companies.getDocPath(cid)
        // The flow must exist before observing, or the first snapshot is dropped.
        val flow = stateMap.getOrPut(path) { MutableStateFlow(null) }
        observe(path)
        // Returns the flow's current value without waiting; a flow created by this call starts at
        // null.
        return flow.value
    }

    override suspend fun killTrainerRepo() = killState()
}
