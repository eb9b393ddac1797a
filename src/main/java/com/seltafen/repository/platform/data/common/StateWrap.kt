package com.seltafen.repository.platform.data.common

/**
 * One parsed Firestore document: its id, its document path and the state parsed from it.
 */
interface StateWrap<T> {
    val id: String
    val path: String
    val state: T
}
