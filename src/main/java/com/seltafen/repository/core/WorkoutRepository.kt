/*
 * Loads one workout of the current trainer as a WorkoutWrap (id, remote path, parsed Workout)
 * wrapped in a Resource and delivered through LiveData. With a connection and a trainer path,
 * getById hands back the base class's shared document LiveData, which onDocumentSnapshot then
 * fills from each snapshot. Otherwise it fills a fresh LiveData from one remote read or from the
 * local database. parseSnapshotWorkout is the single conversion step, and a null result becomes a
 * "Workout Not Found" error.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.components.WorkoutWrap
import com.seltafen.repository.data.Workout
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WorkoutRepository : BaseFireStoreRepository<WorkoutWrap>() {

    /**
     * Online, the result is the shared LiveData from get(). Offline, one remote read is tried, and
     * the local database is used when that read fails. Without a trainer path, online or not, the
     * local database is used.
     */
    fun getById(id: String): LiveData<Resource<WorkoutWrap>> {
        // A var because the online branch swaps in the shared LiveData; every other branch returns
        // this instance before it is filled asynchronously.
        var result = MutableLiveData<Resource<WorkoutWrap>>()
        if (isInternetConnected()) {
            TrainerRepository.trainer?.documentOfCollection(
                TrainerWrap.SubCollections.WORKOUTS, id
            )?.let {
                result = get(it) as MutableLiveData<Resource<WorkoutWrap>>
            } ?: getWorkoutFromDB(id, result)
        } else {
            val remotePath = TrainerRepository.trainer?.documentOfCollection(
                TrainerWrap.SubCollections.WORKOUTS, id
            )
            remotePath?.let {
                getSingleTask(remotePath, true)
                    .addOnSuccessListener { snapshot ->
                        parseSnapshotWorkout(snapshot)?.let { workout ->
                            result.postValue(Resource(WorkoutWrap(id, remotePath, workout)))
                        } ?: result.postValue(Resource(Exception("Workout Not Found")))
                    }
                    .addOnFailureListener {
                        // Only a failed read falls back to the database; a successful read of a
                        // missing document posts the not-found error instead.
                        getWorkoutFromDB(id, result)
                    }
            } ?: run {
                getWorkoutFromDB(id, result)
            }
        }
        return result
    }

    private fun getWorkoutFromDB(
        id: String,
        result: MutableLiveData<Resource<WorkoutWrap>>
    ) {
        // Runs in a new IO coroutine, so getById returns before any value is set.
        CoroutineScope(Dispatchers.IO).launch { loadWorkoutFromDb(id, result) }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        parseSnapshotWorkout(snapshot)?.let { workout ->
            docsLiveData[remotePath]?.let {
                val id = snapshot?.id ?: ""
                val workoutWrap = WorkoutWrap(id, remotePath, workout)
                // Direct assignment, unlike postValue, is only allowed on the main thread.
                it.value = Resource(
                    workoutWrap
                )
            }
        } ?: run {
            // Paths without a registered LiveData get no error.
            docsLiveData[remotePath]?.value =
                Resource(Exception("Workout Not Found"))
        }
    }

    override fun list(remotePath: String): LiveData<Resource<List<WorkoutWrap>>> {
        TODO("Not yet implemented")
    }

    private fun parseSnapshotWorkout(snapshot: DocumentSnapshot?): Workout? {
        val workout = snapshot?.toObject(Workout::class.java)
        // The thumbnail is refreshed before any observer sees the workout.
        workout?.updateThumbnail()
        return workout
    }
}
