/*
 * Keeps Firestore documents and query results mirrored into in-memory state flows, and writes
 * wrapped state back with merge. observe registers one document listener per path, whose snapshots
 * are parsed by the subclass's parse into the stateMap flow under that same path; observeList
 * feeds whole query results into stateList. A document flow only receives updates if connectFlow
 * was called with the exact string given to observe, since snapshots arriving while no flow exists
 * are dropped. The disconnect methods and killState remove listener registrations and reset the
 * cached flows.
 */
package com.seltafen.repository.platform.data.common

import com.seltafen.fitness.support.utils.dump
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Subclasses supply parse, which turns a document's id, path and field map into T; every listener
 * and loadDoc go through it.
 */
abstract class FirestoreStateRepo<T : StateWrap<*>> : StateRepo<T> {

    private val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Keyed by document path, so at most one listener exists per path.
     */
    private val registrations: MutableMap<String, ListenerRegistration> = mutableMapOf()
    /**
     * Holds only the query listeners added with addRegistration true; disconnectFlowList removes
     * them all and swaps in a new list.
     */
    private var queryRegistration: MutableList<ListenerRegistration> = mutableListOf()
    override val stateMap: MutableMap<String, MutableStateFlow<T?>> = mutableMapOf()
    override val stateList: MutableStateFlow<List<T>?> by lazy { MutableStateFlow(null) }
    // One snapshot at a time, in arrival order, so an older list never replaces a newer one.
    protected val snapshotDispatcher = Dispatchers.IO.limitedParallelism(1)

    protected fun firestore(): FirebaseFirestore = firestore

    open fun observe(remotePath: String) {
        dump("FirestoreStateRepo Listening to doc $remotePath isAlreadyListening ${registrations.containsKey(remotePath)}")
        // A second observe on the same path is a no-op, so repeated calls never stack listeners.
        if (registrations.containsKey(remotePath)) return
        val registration =
            firestore.document(remotePath).addSnapshotListener(DocumentEventListener(remotePath))

        registrations[remotePath] = registration
    }

    open fun observeList(
        remotePath: String, query: Query, addRegistration: Boolean = true
    ): ListenerRegistration {
        // With addRegistration false the caller owns the returned registration and must remove it,
        // as disconnectFlowList will not.
        return query.addSnapshotListener(QueryEventListener(remotePath)).apply {
            if (addRegistration) queryRegistration.add(this)
        }
    }

    protected fun getCached(path: String): T? {
        // Returns null both when no flow is connected for the path and when its first snapshot has
        // not arrived yet.
        return stateMap[path]?.value
    }

    override suspend fun add(wrap: T) {
        // Firestore generates the document id here; wrap.id is not used.
        firestore.collection(wrap.path).add(wrap.state as Any).await()
    }

    override suspend fun update(wrap: T) {
        // Merge writes only the fields present in state, keeps the document's other fields and
        // creates the document if it is missing.
        firestore.collection(wrap.path).document(wrap.id).set(wrap.state as Any, SetOptions.merge()).await()
    }

    protected open suspend fun update(docPath: String, any: Any) {
        firestore.document(docPath).set(any, SetOptions.merge()).await()
    }

    // Writes the wrap's state back with merge instead of removing the document
    override suspend fun delete(wrap: T) {
        firestore.collection(wrap.path).document(wrap.id).set(wrap.state as Any, SetOptions.merge()).await()
    }

    override suspend fun connectFlow(id: String): Flow<T?> {
        // Repeated calls with the same id return the same flow, which holds null until a snapshot
        // is parsed.
        return stateMap.getOrPut(id, { MutableStateFlow(null) })
    }

    override suspend fun connectFlowList(): Flow<List<T>?> {
        return stateList
    }

    override suspend fun disconnectFlowList() {
        // This also empties stateMap, so document listeners still registered find no flow and
        // their snapshots are dropped until connectFlow is called again.
        stateMap.clear()
        stateList.update { null }
        queryRegistration.forEach { it.remove() }
        queryRegistration = mutableListOf()
    }

    override suspend fun disconnectFlow(id: String) {
        // The listener is removed before its map entries, so no further snapshot reaches this id.
        registrations[id]?.remove()
        registrations.remove(id)
        stateMap.remove(id)
    }

    override suspend fun killState() {
        disconnectFlowList()
        registrations.forEach {
            it.value.remove()
        }
        registrations.clear()
        stateMap.clear()
    }


    /**
     * Receives null for map when the snapshot carries no data, so implementations must handle that
     * case.
     */
    abstract fun parse(id: String, path: String, map: Map<String, Any?>?): T

    protected inner class DocumentEventListener(private val remotePath: String) :
        EventListener<DocumentSnapshot?> {
        override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
            error?.let { exception ->
                dump("FirestoreStateRepo Failed: $remotePath Exception: ${exception.message}")
                // Only rethrow when a flow is connected for this path
                stateMap[remotePath]?.update { throw exception }
            }

            value?.run {
                // The safe call means no parse happens unless a flow is connected for this path.
                stateMap[remotePath]?.update {
                    val wrap = parse(id, remotePath, data)
                    dump("FirestoreStateRepo Successfully Parsed $remotePath to ${wrap.state}")
                    wrap
                }
            }
        }
    }

    protected inner class QueryEventListener(private val remotePath: String) :
        EventListener<QuerySnapshot?> {
        override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
            error?.let { exception ->
                dump("FirestoreStateRepo Failed: $remotePath Exception: ${exception.message}")
                stateList.update { throw exception }
            }

            snapshot?.run {
                CoroutineScope(snapshotDispatcher).launch {
                    // Parsing runs on IO off the listener callback; every snapshot launches its
                    // own coroutine, in arrival order, and replaces the whole list.
                    val list = documents.map { parse(it.id, it.reference.path, it.data) }
                    stateList.update { list }
                }
            }
        }
    }

    inner class CustomQueryEventListener(
        private val remotePath: String, val qStateList: MutableStateFlow<List<T>?>
    ) : EventListener<QuerySnapshot?> {
        override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error != null) {
                dump("FirestoreStateRepo custom Failed: $remotePath Exception: ${error.message}")
                // Unlike QueryEventListener, an error here publishes an empty list instead of
                // throwing.
                qStateList.update { emptyList() }
            } else {
                CoroutineScope(snapshotDispatcher).launch {
                    // A null snapshot leaves qStateList unchanged.
                    snapshot?.documents?.let { list ->
                        val mList: MutableList<T> = mutableListOf()
                        list.forEach {
                            mList.add(parse(it.id, it.reference.path, it.data))
                        }
                        qStateList.update { mList }
                    }
                }
            }
        }
    }

    protected suspend fun loadDoc(path: String): T? {
        // One-shot read that bypasses listeners and stateMap; a missing document yields null
        // rather than a parsed empty state.
        return firestore().document(path).get().await().run {
            if (exists()) {
                parse(id, reference.path, data)
            } else null
        }
    }

    /**
     * A value already in a connected flow wins; otherwise the document is read from Firestore, and
     * that result is not stored in stateMap.
     */
    protected suspend fun getOrLoadDoc(path: String) = getCached(path) ?: loadDoc(path)

}
