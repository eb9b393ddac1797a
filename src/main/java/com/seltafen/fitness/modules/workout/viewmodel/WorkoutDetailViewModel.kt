/*
 * Publishes a workout bundle once it holds its workout. A bundle that arrives with one is posted
 * at once. Otherwise the workout is read from the trainer's workouts, given the bundle's id if it
 * has none, and copied into the bundle before posting. Each setUp call also starts the aggregate
 * loader in the view model's scope.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.core.WorkoutRepository
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkout
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch

/**
 * The workout a WorkoutDetailActivity shows, shared by the screens in its container, and the
 * user's workout aggregate.
 */
class WorkoutDetailViewModel(app: Application, val appPreference: AppPreference) : BaseScopeViewModel(app) {
    /** The bundle, once it holds its workout (read from the trainer's workouts when it came without). */
    val workoutPassableLiveData = MediatorLiveData<WorkoutPassableBundle>()
    val workoutAggregateLiveData = MutableLiveData<FDAggregateWorkout?>()

    fun setUp(bundle: WorkoutPassableBundle) {
        if (bundle.baseWorkout != null) workoutPassableLiveData.value = bundle
        else workoutPassableLiveData.addSource(WorkoutRepository.get(workoutPath(bundle.woId))) { resource ->
            resource.data()?.workout?.let { workout ->
                bundle.baseWorkout = workout.apply { id = id ?: bundle.woId }
                // The type is copied as well, so screens reading the bundle see the loaded
                // workout's type.
                bundle.woType = workout.type
                workoutPassableLiveData.value = bundle
            }
        }
        // Launched on every setUp call, apart from whether the workout had to be loaded.
        launch { WorkoutAggregateLoader(this@WorkoutDetailViewModel).load() }
    }

    /**
     * The workout document under the current trainer's company; an unset trainer id becomes an
     * empty string.
     */
    private fun workoutPath(id: String) =
        "${FBCollection.Companies.getDocPath(appPreference.trainerId.orEmpty())}/${TrainerWrap.SubCollections.WORKOUTS.value}/$id"
}
