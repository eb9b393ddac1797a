package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseInfoWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.data.ExerciseInfo
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlinx.coroutines.tasks.await

/** The user's exercise history (last sets and notes per exercise) and the plan's exercise records. */
object AppInfoRepository : BaseFireStoreRepository<ExerciseInfoWrap>() {

    /** A copy of the history taken when a workout starts; its notes fill new day-wise logs. */
    var cachedExerciseInfoCopy: ExerciseInfoWrap? = null

    private fun exerciseInfoPath(): String? =
        preference.userId?.ifBlank { null }?.let { FBCollection.UserAggregate.getDocPath(it, "exercise_info") }

    override fun list(remotePath: String): LiveData<Resource<List<ExerciseInfoWrap>>> = collectionLiveData

    fun observeExerciseInfo(): LiveData<Resource<ExerciseInfoWrap>> =
        exerciseInfoPath()?.let { get(it) } ?: MutableLiveData()

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val gson = Gson()
        val data = snapshot?.data?.mapValues { gson.fromJson(gson.toJsonTree(it.value), ExerciseInfo::class.java) }
        docsLiveData[remotePath]?.value = Resource(ExerciseInfoWrap(snapshot?.id.orEmpty(), remotePath, data.orEmpty().toMutableMap()))
    }

    /** Merges the day-wise log's exercise history into the user's history. */
    fun updateExHistory(wrap: WorkoutDayWiseWrap) {
        val history = wrap.dayWise.exHistory?.takeIf { it.isNotEmpty() } ?: return
        val path = exerciseInfoPath() ?: return
        fireStore.document(path).set(history, SetOptions.merge())
    }

    /** Merges exercise records into the active plan's exercise aggregate. */
    suspend fun updateExerciseAggregate(aggregate: Map<String, Any?>) {
        val planId = PlanRepository.activePlan?.id ?: return
        fireStore.document(FBCollection.PlanAggregate.getDocPath(planId, ConstantDocIds.AGGREGATE_EXERCISE.id))
            .set(aggregate, SetOptions.merge()).await()
    }
}
