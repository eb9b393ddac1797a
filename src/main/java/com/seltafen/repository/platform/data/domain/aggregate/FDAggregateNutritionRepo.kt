/*
 * Serves the active plan's aggregate-nutrition document at a path built from the active plan id
 * and a constant doc id. It offers a cached read, a save of per-day nutrition, a live flow, a
 * disconnect and a state reset, all through inherited helpers. The read, save, connect and
 * disconnect methods each resolve the active plan anew when called.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class FDAggregateNutritionRepo: FirestoreStateRepo<FDAggregateNutritionWrap>(), IFDAggregateNutritionRepo {

    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDAggregateNutritionWrap {
        return FDAggregateNutritionWrap(id, path, FDAggregateNutrition.parse(map))
    }

    /**
     * This returns null when there is no active plan with an id; otherwise it gives the cached
     * entry for that path.
     */
    override fun getAggregateNutritionWrap(userId: String): FDAggregateNutritionWrap? {
        val aggregateId = PlanRepository.getActivePlan()?.id?.let { planId ->
            FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_NUTRITION.id)
        } ?: return null
        return stateMap[aggregateId]?.value
    }

    override suspend fun saveNutrition(userId: String, map: Map<String, FDAggregateNutritionDay>) {
        val aggregateId = PlanRepository.getActivePlan()?.id?.let { planId ->
            FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_NUTRITION.id)
        }
        // With no active plan the save is skipped and no error is raised.
        if (aggregateId != null) {
            // Each key of map becomes a field name, and its value becomes a nested map of
            // calories, carbs, fat, protein and groups. A day whose macros is null writes 0.0 for
            // all four numbers, for example calories 0.0, carbs 0.0, fat 0.0, protein 0.0, plus
            // its groups as given.
            update(aggregateId, map.mapValues { (_, value) ->
                mapOf(
                    "calories" to (value.macros?.calories ?: 0.0),
                    "carbs" to (value.macros?.carbs ?: 0.0),
                    "fat" to (value.macros?.fat ?: 0.0),
                    "protein" to (value.macros?.protein ?: 0.0),
                    "groups" to value.groups
                )
            })
        }
    }

    override suspend fun connectAggregateNutritionWrap(userId: String): Flow<FDAggregateNutritionWrap?> {
        // Without an active plan this returns a standalone flow holding null.
        val aggregateId = PlanRepository.getActivePlan()?.id?.let { planId ->
            FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_NUTRITION.id)
        } ?: return MutableStateFlow(null)
        // observe runs before connectFlow for the same path.
        observe(aggregateId)
        return connectFlow(aggregateId)
    }

    override suspend fun disconnectAggregateNutritionWrap(userId: String) {
        // If there is no active plan, no flow is disconnected.
        PlanRepository.getActivePlan()?.id?.let { planId ->
            disconnectFlow(FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_NUTRITION.id))
        }
    }

    override suspend fun killAggregateNutritionRepo() {
        killState()
    }
}
