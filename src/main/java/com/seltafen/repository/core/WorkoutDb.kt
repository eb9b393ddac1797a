package com.seltafen.repository.core

import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.components.WorkoutWrap
import com.seltafen.repository.data.Workout
import com.seltafen.repository.db.LocalStore

/** Posts the workout kept on the device, or "Workout Not Found" when there is none. */
internal fun loadWorkoutFromDb(id: String, result: MutableLiveData<Resource<WorkoutWrap>>) {
    val workout = LocalStore.read("workouts", id, Workout::class.java)
    val path = TrainerRepository.trainer?.documentOfCollection(TrainerWrap.SubCollections.WORKOUTS, id) ?: id
    result.postValue(if (workout != null) Resource(WorkoutWrap(id, path, workout)) else Resource(Exception("Workout Not Found")))
}
