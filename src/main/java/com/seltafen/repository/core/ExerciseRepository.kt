package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Exercise
import com.seltafen.repository.data.ExerciseData
import com.seltafen.repository.data.ExerciseMeta

/** The trainer's exercise documents, listened to by path. */
object ExerciseRepository : BaseFireStoreRepository<ExerciseWrap>() {

    /** The alternate chosen for an exercise, by (group index, exercise index). */
    val altSelectMap = HashMap<Pair<Int, Int>, ExerciseData>()

    override fun list(remotePath: String): LiveData<Resource<List<ExerciseWrap>>> = collectionLiveData

    /** An exercise as a workout uses it; the exercise document is shared by every workout. */
    fun get(remotePath: String, workoutId: String): LiveData<Resource<ExerciseWrap>> = get(remotePath)

    fun getCachedData(remotePath: String, workoutId: String): ExerciseWrap? = getCachedData(remotePath)

    fun getPathFromId(id: String): String? =
        TrainerRepository.trainer?.documentOfCollection(TrainerWrap.SubCollections.EXERCISES, id)

    fun areExIdsCached(ids: List<String>): Boolean = ids.all { id -> getPathFromId(id)?.let { getCachedData(it) } != null }

    /** Reads the exercise [id] once and hands it (or null) to [callback]. */
    fun getDocument(id: String, callback: (ExerciseWrap?) -> Unit) {
        val path = getPathFromId(id) ?: return callback(null)
        fireStore.document(path).get()
            .addOnSuccessListener { callback(parse(path, it)) }
            .addOnFailureListener { callback(null) }
    }

    fun areAlternatesCached(meta: ExerciseMeta, exWrap: ExerciseWrap): Boolean =
        areExIdsCached(exWrap.exDetail.alternates.orEmpty())

    /** The exercise with its listened-to alternates (with [onlyCached], the ones already loaded). */
    fun getAlternates(meta: ExerciseMeta, exWrap: ExerciseWrap, onlyCached: Boolean = false): List<ExerciseData> {
        val alternates = exWrap.exDetail.alternates.orEmpty().mapNotNull { id ->
            getPathFromId(id)?.let { path ->
                if (!onlyCached) get(path)
                getCachedData(path)?.let { ExerciseData(meta.copy(refPath = path), it) }
            }
        }
        return listOf(ExerciseData(meta, exWrap)) + alternates
    }

    private fun parse(remotePath: String, snapshot: DocumentSnapshot?): ExerciseWrap? =
        snapshot?.toObject(Exercise::class.java)?.let { ExerciseWrap(snapshot.id, remotePath, it) }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        docsLiveData[remotePath]?.value = parse(remotePath, snapshot)?.let { Resource(it) } ?: Resource(Exception("Exercise not found"))
    }
}
