package com.seltafen.repository.platform.data.domain.aggregate

interface IFDAggregateODWorkoutRepo {
    /**
     * Not suspending: the write is started and not awaited.
     */
    fun deleteWorkout(userId: String, dayId: String, workoutId: String)
    suspend fun killAggregateODWorkoutRepo()
}
