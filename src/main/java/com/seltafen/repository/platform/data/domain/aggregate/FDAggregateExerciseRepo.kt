/*
 * Keeps live state for the per-exercise max aggregate stored under the active plan, using the same
 * FirestoreStateRepo hooks as the check-in aggregate. Reads go through the cached state map, save
 * hands a map to the base update, and delete rewrites one exercise entry starting from the cached
 * state.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import com.google.firebase.firestore.FieldPath
import kotlinx.coroutines.flow.Flow

class FDAggregateExerciseRepo :
    FirestoreStateRepo<FDAggregateExerciseWrap>(), IFDAggregateExerciseRepo {
    override fun parse(
        id: String,
        path: String,
        map: Map<String, Any?>?
    ): FDAggregateExerciseWrap = FDAggregateExerciseWrap(id, path, FDAggregateExercise.parse(map))

    /**
     * Unlike connect and disconnect, this returns null instead of throwing when no plan is active.
     */
    override fun getAggregateExerciseWrap(userId: String): FDAggregateExerciseWrap? {
        val id = PlanRepository.getActivePlan()?.id
        val path = if (id != null)
            FBCollection.PlanAggregate.getDocPath(id, ConstantDocIds.AGGREGATE_EXERCISE.id)
        else null
        return path?.let { stateMap[it]?.value }
    }

    override suspend fun connectAggregateExerciseWrap(userId: String): Flow<FDAggregateExerciseWrap?> {
        val key = FBCollection.PlanAggregate.getDocPath(PlanRepository.getActivePlan()?.id!!, ConstantDocIds.AGGREGATE_EXERCISE.id)
        observe(key)
        return connectFlow(key)
    }

    override suspend fun disconnectAggregateExerciseWrap(userId: String) {
        val key = FBCollection.PlanAggregate.getDocPath(PlanRepository.getActivePlan()?.id!!, ConstantDocIds.AGGREGATE_EXERCISE.id)
        disconnectFlow(key)
    }

    override suspend fun killAggregateExerciseRepo() = killState()

    override suspend fun save(map: Map<String, FDExerciseMaxType>) {
        // A missing or blank plan id turns save into a no-op rather than writing to a malformed
        // path.
        val id = PlanRepository.getActivePlan()?.id?.takeIf { it.isNotBlank() }
        if (id != null) {
            val path = FBCollection.PlanAggregate.getDocPath(
                id, ConstantDocIds.AGGREGATE_EXERCISE.id
            )
            update(path, map)
        }
    }

    override suspend fun delete(userId: String, exId: String, primaryKey: String, date: String) {
        // Works from the cached copy, so nothing is deleted when stateMap holds no state for the
        // document.
        val fdAggregateExerciseWrap = getAggregateExerciseWrap(userId)
        val state = fdAggregateExerciseWrap?.state ?: return

        val pid = PlanRepository.getActivePlan()?.id?.takeIf { it.isNotBlank() }
        if (pid != null) {
            val docPath =
                FBCollection.PlanAggregate.getDocPath(pid, ConstantDocIds.AGGREGATE_EXERCISE.id)
            val data = state.map
            data?.get(exId)?.also { fdExerciseMaxType ->
                val maxMap = fdExerciseMaxType.getExMax(primaryKey)?.toMutableMap()
                if (maxMap != null) {
                    maxMap.remove(date)

                    fdExerciseMaxType.setExMap(primaryKey, maxMap)
                }

                // FieldPath.of treats exId as one field name even if it contains dots, and the
                // whole exercise entry is written, not just the changed date.
                firestore().document(docPath).update(
                    FieldPath.of(exId), fdExerciseMaxType
                )
            }
        }
    }
}
