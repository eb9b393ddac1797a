/*
 * Observes the active plan's exercise aggregate document and turns each of its fields into an
 * ExerciseMaxType record. observeExercise resolves the path, and the base get starts one listener
 * for it. Each snapshot then reaches onDocumentSnapshot, which posts an ExerciseAggregateWrap into
 * the LiveData that get created.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.Wrap
import com.seltafen.repository.data.ExerciseMaxType
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection

/** The aggregate documents: updates merge into them; the exercise records are observed. */
object AggregateRepository : BaseFireStoreRepository<Wrap>() {

    /**
     * Ignores remotePath and returns the shared collection LiveData without starting any listener.
     */
    override fun list(remotePath: String): LiveData<Resource<List<Wrap>>> = collectionLiveData

    /** The active plan's exercise records; never a value without an active plan. */
    fun observeExercise(): LiveData<Resource<Wrap>> {
        val planId = PlanRepository.activePlan?.id ?: return androidx.lifecycle.MutableLiveData()
        return get(FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_EXERCISE.id))
    }


    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val gson = Gson()
        // Each field value is written to a JSON tree and read back as ExerciseMaxType, because
        // Firestore hands back plain maps.
        val records = snapshot?.data?.mapValues { gson.fromJson(gson.toJsonTree(it.value), ExerciseMaxType::class.java) }
        // A missing document has null data, so it posts an empty record map with an empty id
        // rather than an error.
        docsLiveData[remotePath]?.value = Resource(ExerciseAggregateWrap(snapshot?.id.orEmpty(), remotePath, records ?: emptyMap()))
    }
}
