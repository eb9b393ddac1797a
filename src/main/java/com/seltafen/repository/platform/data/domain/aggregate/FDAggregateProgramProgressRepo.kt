/*
 * Reads and edits a plan's program-progress aggregate, the document that docPath builds from the
 * plan id. Cached reads, the live flow and deletes all address that one path.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class FDAggregateProgramProgressRepo :
    FirestoreStateRepo<FDAggregateProgramProgressWrap>(), IFDAggregateProgramProgressRepo {

    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDAggregateProgramProgressWrap =
        FDAggregateProgramProgressWrap(id, path, FDAggregateProgramProgress.parse(map))

    private fun docPath(planId: String) =
        FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_PROGRAM_PROGRESS.id)

    /**
     * A blank plan id returns null without looking anything up.
     */
    override fun getAggregateProgramProgressWrap(planId: String): FDAggregateProgramProgressWrap? =
        if (planId.isBlank()) null else getCached(docPath(planId))

    override suspend fun connectAggregateProgramProgressWrap(planId: String): Flow<FDAggregateProgramProgressWrap> {
        val path = docPath(planId)
        // The flow for the path is obtained before observe(path) is called on it.
        val flow = connectFlow(path)
        observe(path)
        // Null values are dropped, so collectors only see parsed documents.
        return flow.filterNotNull()
    }

    /**
     * Removes the workout's entry from one day of one program; the write is not awaited.
     */
    override fun deleteWorkoutFromProgramProgress(planId: String, programId: String, dayIndex: Int, workoutId: String) {
        // The field path runs programId, "days", the day index as a string, then workoutId; with
        // dayIndex 3 it removes days."3".workoutId of that program and leaves the rest of the day
        // in place.
        firestore().document(docPath(planId))
            .update(FieldPath.of(programId, "days", dayIndex.toString(), workoutId), FieldValue.delete())
    }

    override suspend fun killAggregateProgramProgressRepo() = killState()
}
