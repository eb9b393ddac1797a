/*
 * Streams aggregate workout state for the stored user id into the owning view model's
 * workoutAggregateLiveData.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo

internal class WorkoutAggregateLoader(private val viewModel: WorkoutDetailViewModel) {


    suspend fun load() {
        val userId = viewModel.appPreference.userId
        if (userId.isNullOrBlank()) return
        val repo = Repo.get<IFDAggregateWorkoutRepo>()
        val flow = repo.connectAggregateWorkoutWrap(userId)
        // collect keeps load suspended until the flow ends or is cancelled; postValue can be
        // called off the main thread, and a null item posts null.
        flow.collect {
            viewModel.workoutAggregateLiveData.postValue(it?.state)
        }
    }


}
