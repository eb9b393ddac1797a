/*
 * Holds the current user's aggregate workout state for the home workout list. On creation it
 * streams the repository's aggregate wrap into a LiveData. Separately, updateList reads the
 * repository's current wrap and sets a completion percentage on each card cell.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutProgress
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutWrap
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class WorkoutListViewModel(app: Application,
                           val prefs: AppPreference) :
    BaseScopeViewModel(app) {

    /**
     * Read from preferences on first access, then kept for the view model's lifetime.
     */
    private val userId: String? by lazy { prefs.getUserId() }

    val workoutAggregateLiveData: MutableLiveData<FDAggregateWorkoutWrap?> = MutableLiveData()

    init {
        viewModelScope.launch {
            // With no user id nothing is collected, and the LiveData never receives a value.
            val currentUserId = userId ?: return@launch

            launch {
                val aggregateRepo = Repo.get<IFDAggregateWorkoutRepo>()
                aggregateRepo.connectAggregateWorkoutWrap(currentUserId)
                    .collect { workoutAggregateLiveData.postValue(it) }
            }
        }
    }

    fun updateList(dayId: String, cells: List<WorkoutCardCell>) {
        val aggregateRepo = Repo.get<IFDAggregateWorkoutRepo>()
        val workoutAggregateWrap = aggregateRepo.getAggregateWorkoutWrap(userId)
        // If the repository has no wrap or state, the cells keep their current percentages.
        workoutAggregateWrap?.state?.let { state ->
            for (cell in cells) {
                // progress entries are keyed by "<dayId>:<workoutId>"
                val taskProgress = state.map?.get(dayId + ":" + cell.workout.id)
                taskProgress?.let { workoutAggregateProgress ->
                    cell.completePercentage = getExercisesProgress(workoutAggregateProgress).toFloat()
                } ?: run {
                    // A cell with no matching progress entry is reset to zero, so it does not keep
                    // an old value.
                    cell.completePercentage = 0f
                }
            }
        }
    }

    private fun getExercisesProgress(workoutProgress: FDAggregateWorkoutProgress): Double {
        val completedExercise = workoutProgress.completed?.toDouble() ?: 0.0
        val totalExercise = workoutProgress.exerciseCount?.toDouble() ?: 0.0
        // A zero or missing exercise count gives 0 instead of dividing by zero; 3 completed of 4
        // gives 75.0.
        return if (totalExercise == 0.0) 0.0 else (completedExercise / totalExercise) * 100
    }
}
