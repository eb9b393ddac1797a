/*
 * Defines the measurements aggregate repository: a cached read, a live flow, a disconnect and a
 * teardown, each keyed by user id.
 */
package com.seltafen.repository.platform.data.domain.aggregate

import kotlinx.coroutines.flow.Flow

interface IFDAggregateMeasurementsRepo {
    fun getAggregateMeasurementsWrap(userId: String): FDAggregateMeasurementsWrap?
    suspend fun connectAggregateMeasurementsWrap(userId: String): Flow<FDAggregateMeasurementsWrap?>
    suspend fun disconnectAggregateMeasurementsWrap(userId: String)
    suspend fun killAggregateMeasurementsRepo()
}
