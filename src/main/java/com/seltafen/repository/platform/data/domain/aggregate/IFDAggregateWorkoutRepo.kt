/*
 * Declares access to a user's aggregate workout wrap, keyed by a nullable user id: a direct read,
 * a connectable flow with matching disconnect, deletion of single entries, and teardown.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import kotlinx.coroutines.flow.Flow

interface IFDAggregateWorkoutRepo {

    fun getAggregateWorkoutWrap(userId: String?): FDAggregateWorkoutWrap?

    suspend fun connectAggregateWorkoutWrap(userId: String?): Flow<FDAggregateWorkoutWrap?>

    suspend fun disconnectAggregateWorkoutWrap(userId: String?)

    fun deleteWorkoutEntry(userId: String, entryKey: String)

    suspend fun killAggregateWorkoutRepo()
}
