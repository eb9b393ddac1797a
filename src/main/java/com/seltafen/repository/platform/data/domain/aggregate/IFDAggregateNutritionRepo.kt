/*
 * Defines the nutrition aggregate repository keyed by user id: a cached read, a save of day
 * entries, a live flow with its disconnect, and a teardown.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import kotlinx.coroutines.flow.Flow

interface IFDAggregateNutritionRepo {
    fun getAggregateNutritionWrap(userId: String): FDAggregateNutritionWrap?
    suspend fun saveNutrition(userId: String, map: Map<String, FDAggregateNutritionDay>)
    suspend fun connectAggregateNutritionWrap(userId: String): Flow<FDAggregateNutritionWrap?>
    suspend fun disconnectAggregateNutritionWrap(userId: String)
    suspend fun killAggregateNutritionRepo()
}
