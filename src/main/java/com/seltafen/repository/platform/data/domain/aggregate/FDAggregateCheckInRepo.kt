/*
 * Keeps live state for the check-in aggregate document stored under the active plan, built on
 * FirestoreStateRepo's parse, observe, connect, disconnect and kill hooks. Every method derives
 * the same document key from PlanRepository's active plan id plus the AGGREGATE_CHECKIN id, so
 * each of them requires an active plan.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.flow.Flow

class FDAggregateCheckInRepo :
    FirestoreStateRepo<FDAggregateCheckInWrap>(), IFDAggregateCheckInRepo {

    override fun parse(
        id: String, path: String, map: Map<String, Any?>?
    ): FDAggregateCheckInWrap = FDAggregateCheckInWrap(id, path, FDAggregateCheckIns.parse(map))

    /**
     * Reads only the cached state map and returns null when stateMap holds no entry for the key.
     */
    override fun getAggregateCheckInWrap(userId: String): FDAggregateCheckInWrap? {
        return stateMap[FBCollection.PlanAggregate.getDocPath(PlanRepository.getActivePlan()?.id!!, ConstantDocIds.AGGREGATE_CHECKIN.id)]?.value
    }

    override suspend fun connectAggregateCheckInWrap(userId: String): Flow<FDAggregateCheckInWrap?> {
        val key = FBCollection.PlanAggregate.getDocPath(PlanRepository.getActivePlan()?.id!!, ConstantDocIds.AGGREGATE_CHECKIN.id)
        observe(key)
        return connectFlow(key)
    }

    override suspend fun disconnectAggregateCheckInWrap(userId: String) {
        val key = FBCollection.PlanAggregate.getDocPath(PlanRepository.getActivePlan()?.id!!, ConstantDocIds.AGGREGATE_CHECKIN.id)
        disconnectFlow(key)
    }

    override suspend fun killAggregateCheckInRepo() = killState()

    /**
     * Dotted keys target single map entries, so only the listed dates are removed from the data
     * and photos maps; dates [d1] yields data.d1 and photos.d1 set to delete.
     */
    override suspend fun deleteAggregateCheckInWrap(dates: List<String>) {
        val docPath = FBCollection.PlanAggregate.getDocPath(PlanRepository.getActivePlan()?.id!!, ConstantDocIds.AGGREGATE_CHECKIN.id)
        val map = HashMap<String, Any>()
        dates.forEach {
            map["data.$it"] = FieldValue.delete()
            map["photos.$it"] = FieldValue.delete()
        }

        firestore().document(docPath).update(map)
    }
}
