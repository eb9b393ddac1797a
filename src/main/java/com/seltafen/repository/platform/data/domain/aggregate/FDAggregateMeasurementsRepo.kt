/*
 * Gives access to the active plan's aggregate-measurements document, whose path is built from the
 * active plan id and a constant doc id. It reads, observes or releases that path through the
 * inherited state-repo helpers. Each public method except parse and kill looks up the active plan
 * again on every call. So a plan switch between connect and disconnect targets a different path.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class FDAggregateMeasurementsRepo : FirestoreStateRepo<FDAggregateMeasurementsWrap>(), IFDAggregateMeasurementsRepo {

    /**
     * The raw map may be null; it is handed to FDAggregateMeasurements.parse unchanged, wrapped
     * with the document id and path.
     */
    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDAggregateMeasurementsWrap {
        return FDAggregateMeasurementsWrap(id, path, FDAggregateMeasurements.parse(map))
    }

    override fun getAggregateMeasurementsWrap(userId: String): FDAggregateMeasurementsWrap? {
        // With no active plan, or a plan whose id is null, this returns null without touching
        // cached state.
        val aggregateId = PlanRepository.getActivePlan()?.id?.let { planId ->
            FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_MEASUREMENT.id)
        } ?: return null
        // This reads only the cached entry keyed by the document path and does not start
        // observing.
        return stateMap[aggregateId]?.value
    }

    override suspend fun connectAggregateMeasurementsWrap(userId: String): Flow<FDAggregateMeasurementsWrap?> {
        // Without an active plan this returns a new flow holding null that is tied to no document.
        val aggregateId = PlanRepository.getActivePlan()?.id?.let { planId ->
            FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_MEASUREMENT.id)
        } ?: return MutableStateFlow(null)
        // observe is called for the path before the flow for that same path is requested.
        observe(aggregateId)
        return connectFlow(aggregateId)
    }

    override suspend fun disconnectAggregateMeasurementsWrap(userId: String) {
        // Without an active plan nothing is disconnected.
        PlanRepository.getActivePlan()?.id?.let { planId ->
            disconnectFlow(FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_MEASUREMENT.id))
        }
    }

    override suspend fun killAggregateMeasurementsRepo() {
        killState()
    }
}
