/*
 * Firestore repository for a user's on-demand workout aggregate: parse turns each loaded document
 * into a wrap, and deleteWorkout edits the document directly.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FieldValue

class FDAggregateODWorkoutRepo : FirestoreStateRepo<FDAggregateODWorkoutWrap>(), IFDAggregateODWorkoutRepo {

    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDAggregateODWorkoutWrap =
        FDAggregateODWorkoutWrap(id, path, FDAggregateODWorkout.parse(map))

    override fun deleteWorkout(userId: String, dayId: String, workoutId: String) {
        // FieldPath.of takes dayId and workoutId as separate segments, so dots in an id do not
        // split it; FieldValue.delete removes only that workout, leaving the day's other workouts.
        firestore().document(FBCollection.UserAggregate.getDocPath(userId, ConstantDocIds.AGGREGATE_OD_WORKOUT.id))
            .update(FieldPath.of(dayId, workoutId), FieldValue.delete())
    }

    override suspend fun killAggregateODWorkoutRepo() = killState()
}
