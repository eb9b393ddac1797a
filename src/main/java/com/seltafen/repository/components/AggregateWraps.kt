/*
 * Wraps aggregate documents: workout progress per plan, on-demand workouts per user, exercise
 * records and last-logged exercise info; each returns its map as the data object. The two makeWrap
 * factories build the id from a constant doc id and the path from the active plan or the stored
 * user id, so that plan or user must be set before they are called.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.ExerciseInfo
import com.seltafen.repository.data.ExerciseMaxType
import com.seltafen.repository.data.ODWorkoutAggregate
import com.seltafen.repository.data.WorkoutProgress
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference

/** Entries of the active plan's workout aggregate, keyed "dayId:woId". */
class WorkoutAggregateWrap(id: String, path: String, val progress: HashMap<String, WorkoutProgress>) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = progress

    companion object {
        fun makeWrap(progress: HashMap<String, WorkoutProgress>): WorkoutAggregateWrap {
            // With no active plan, progress goes under the plan id "free".
            val planId = PlanRepository.activePlan?.id ?: "free"
            val id = ConstantDocIds.AGGREGATE_WORKOUT.id
            return WorkoutAggregateWrap(id, FBCollection.PlanAggregate.getDocPath(planId, id), progress)
        }
    }
}

/** Entries of the user's on-demand workout aggregate: dayId to woId to entry. */
class ODWorkoutAggregateWrap(id: String, path: String, val aggregate: HashMap<String, HashMap<String, ODWorkoutAggregate>>) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = aggregate

    companion object {
        fun makeWrap(aggregate: HashMap<String, HashMap<String, ODWorkoutAggregate>>): ODWorkoutAggregateWrap {
            // orEmpty keeps a missing user id from throwing; the path is still built.
            val userId = AppPreference.get().userId.orEmpty()
            val id = ConstantDocIds.AGGREGATE_OD_WORKOUT.id
            return ODWorkoutAggregateWrap(id, FBCollection.UserAggregate.getDocPath(userId, id), aggregate)
        }
    }
}

/** The active plan's exercise records, by exercise id. */
class ExerciseAggregateWrap(id: String, path: String, private val records: Map<String, ExerciseMaxType>) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = records

    /**
     * Returns the map the wrap was built with, typed read-only.
     */
    fun getMap(): Map<String, ExerciseMaxType> = records
}

/** The user's last logged sets and notes per exercise, keyed "exerciseId:refType". */
class ExerciseInfoWrap(id: String, path: String, val data: MutableMap<String, ExerciseInfo>) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = data
}
