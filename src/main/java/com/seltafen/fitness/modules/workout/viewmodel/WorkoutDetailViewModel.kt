package com.seltafen.fitness.modules.workout.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkout
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch

/**
 * The workout a WorkoutDetailActivity shows, shared by the screens in its container, and the
 * user's workout aggregate.
 */
class WorkoutDetailViewModel(app: Application, val appPreference: AppPreference) : BaseScopeViewModel(app) {
    val workoutPassableLiveData = MutableLiveData<WorkoutPassableBundle>()
    val workoutAggregateLiveData = MutableLiveData<FDAggregateWorkout?>()

    fun setUp(bundle: WorkoutPassableBundle) {
        workoutPassableLiveData.value = bundle
        launch { WorkoutAggregateLoader(this@WorkoutDetailViewModel).load() }
    }
}
