/*
 * Declares access to a user's aggregate check-in wrap: a direct read, a flow opened by connect and
 * closed by disconnect, deletion by date strings, and repository teardown.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import kotlinx.coroutines.flow.Flow

interface IFDAggregateCheckInRepo {

    fun getAggregateCheckInWrap(userId: String): FDAggregateCheckInWrap?

    suspend fun connectAggregateCheckInWrap(userId: String): Flow<FDAggregateCheckInWrap?>

    suspend fun disconnectAggregateCheckInWrap(userId: String)

    suspend fun deleteAggregateCheckInWrap(dates: List<String>)

    suspend fun killAggregateCheckInRepo()
}
