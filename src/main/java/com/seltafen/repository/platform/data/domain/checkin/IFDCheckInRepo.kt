/*
 * Contract for check-in access: cached reads, a full-document write, and connect and disconnect
 * pairs that return flows of one check-in or of lists, with killCheckInRepo ending every listener.
 */
package com.seltafen.repository.platform.data.domain.checkin

import kotlinx.coroutines.flow.Flow

interface IFDCheckInRepo {
    fun getCheckInWrap(userId: String, checkInId: String): FDCheckInWrap?
    fun getAllCheckIns(userId: String): List<FDCheckInWrap>
    suspend fun updateCheckIn(wrap: FDCheckInWrap)
    /**
     * Null in the flow means no snapshot has arrived yet.
     */
    suspend fun connectCheckInsLimit(userId: String, limit: Int = 2): Flow<List<FDCheckInWrap>?>
    suspend fun connectAllValidCheckIns(userId: String): Flow<List<FDCheckInWrap>?>
    suspend fun connectAllCheckIns(userId: String): Flow<List<FDCheckInWrap>>
    suspend fun disconnectAllCheckIns()
    suspend fun connectCheckIn(userId: String, checkInId: String): Flow<FDCheckInWrap?>
    suspend fun disconnectCheckIn(userId: String, checkInId: String)
    suspend fun killCheckInRepo()
}
