/*
 * Caches the workout aggregate document of the active plan in the state map inherited from
 * FirestoreStateRepo, and exposes it as a snapshot, a live flow and a delete-entry write. Each
 * method rebuilds the document path from PlanRepository's active plan id at call time, so with no
 * active plan each method returns null or does nothing. connectAggregateWorkoutWrap must run
 * first, because getAggregateWorkoutWrap and deleteWorkoutEntry only read the cached state that
 * observe fills.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds.AGGREGATE_WORKOUT
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class FDAggregateWorkoutRepo :
    FirestoreStateRepo<FDAggregateWorkoutWrap>(),
    IFDAggregateWorkoutRepo {
    /**
     * Wraps a raw document map, which may be null, with its id and path and leaves field parsing
     * to FDAggregateWorkout.parse.
     */
    override fun parse(
        id: String,
        path: String,
        map: Map<String, Any?>?
    ): FDAggregateWorkoutWrap {
        return FDAggregateWorkoutWrap(
            id = id,
            path = path,
            state = FDAggregateWorkout.parse(map)
        )
    }

    override fun getAggregateWorkoutWrap(userId: String?): FDAggregateWorkoutWrap? {
        // A null or blank userId returns null before the active plan is looked up.
        if (userId.isNullOrBlank()) return null
        return PlanRepository.getActivePlan()?.id?.let {
            val path = FBCollection.PlanAggregate.getDocPath(
                it,
                AGGREGATE_WORKOUT.id
            )
            // Reads only the cache, so this is null until observe has loaded this path.
            stateMap.get(path)?.value
        }
    }

    override suspend fun connectAggregateWorkoutWrap(userId: String?): Flow<FDAggregateWorkoutWrap?> {
        val path = PlanRepository.getActivePlan()?.id?.let {
            FBCollection.PlanAggregate.getDocPath(it, AGGREGATE_WORKOUT.id)
        }
        // observe starts listening on the path, and connectFlow then returns the flow for that
        // same path.
        path?.let {
            observe(it)
            return connectFlow(it)
        }
        return MutableStateFlow(null)
    }

    override suspend fun disconnectAggregateWorkoutWrap(userId: String?) {
        PlanRepository.getActivePlan()?.id?.let {
            val path = FBCollection.PlanAggregate.getDocPath(it, AGGREGATE_WORKOUT.id)
            disconnectFlow(path)
        }
    }

    override fun deleteWorkoutEntry(userId: String, entryKey: String) {
        PlanRepository.getActivePlan()?.id?.takeIf { it.isNotBlank() }?.let {
            val path = FBCollection.PlanAggregate.getDocPath(it, AGGREGATE_WORKOUT.id)
            // Works from the cached snapshot, so if nothing is loaded or the map is null, nothing
            // is written.
            val aggregateWorkoutWrap = getAggregateWorkoutWrap(userId) ?: return
            val map = aggregateWorkoutWrap.state.map?.toMutableMap() ?: return
            map.remove(entryKey)
            // set without merge replaces the whole document with the remaining entries.
            firestore()
                .document(path)
                .set(map)
        }
    }

    override suspend fun killAggregateWorkoutRepo() {
        killState()
    }
}
