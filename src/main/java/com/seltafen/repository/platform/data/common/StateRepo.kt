package com.seltafen.repository.platform.data.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds parsed documents as flows: one per document path in stateMap, and one list in stateList.
 */
interface StateRepo<T : StateWrap<*>> {
    val stateMap: MutableMap<String, MutableStateFlow<T?>>
    val stateList: MutableStateFlow<List<T>?>

    suspend fun add(wrap: T)
    suspend fun update(wrap: T)
    suspend fun delete(wrap: T)
    suspend fun connectFlow(id: String): Flow<T?>
    suspend fun connectFlowList(): Flow<List<T>?>
    suspend fun disconnectFlowList()
    suspend fun disconnectFlow(id: String)
    suspend fun killState()
}
