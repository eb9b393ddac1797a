/*
 * Defines the exercise aggregate repository: a cached read, a live flow with its disconnect, a
 * teardown, a save of maxes and removal of a single dated max.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import kotlinx.coroutines.flow.Flow

interface IFDAggregateExerciseRepo {
    fun getAggregateExerciseWrap(userId: String): FDAggregateExerciseWrap?
    suspend fun connectAggregateExerciseWrap(userId: String): Flow<FDAggregateExerciseWrap?>
    suspend fun disconnectAggregateExerciseWrap(userId: String)
    suspend fun killAggregateExerciseRepo()
    /**
     * The map has the same shape as FDAggregateExercise.map.
     */
    suspend fun save(map: Map<String, FDExerciseMaxType>)

    /**
     * Removes one date's max of one tracker key from an exercise.
     */
    suspend fun delete(userId: String, exId: String, primaryKey: String, date: String)
}
