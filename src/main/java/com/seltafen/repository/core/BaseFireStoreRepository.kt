/*
 * Keeps Firestore snapshot listeners, one per document path, and turns their events into LiveData
 * of Resource values. get creates the path's LiveData and registers a DocumentEventListener once.
 * Each event either posts the error or calls onDocumentSnapshot, which subclasses override to
 * parse the snapshot and set docsLiveData for that path. getCachedData reads the last posted
 * value, and removeWrapObserver or removeAllObservers detach the listeners and drop the held
 * LiveData. The collection side follows the same path through QueryEventListener and
 * collectionLiveData.
 */
package com.seltafen.repository.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.Wrap
import com.seltafen.repository.prefs.AppPreference
import org.koin.java.KoinJavaComponent

/**
 * Firestore documents of one kind, held as wraps in LiveData: one per listened document path,
 * and one for the listened collection.
 */
abstract class BaseFireStoreRepository<W> {

    /**
     * Each access asks FirebaseFirestore for its default instance; no instance is held.
     */
    protected val fireStore: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()

    protected val preference: AppPreference
        get() = AppPreference.get()

    protected var collectionObserver: ListenerRegistration? = null
    protected val collectionLiveData = MutableLiveData<Resource<List<W>>>()
    /**
     * Uses the same keys as docObservers, and get keeps the two maps in step.
     */
    protected val docsLiveData = HashMap<String, MutableLiveData<Resource<W>>>()
    private val docObservers = HashMap<String, ListenerRegistration>()

    abstract fun list(remotePath: String): LiveData<Resource<List<W>>>

    /** Listens to the document at [remotePath] (once per path) and returns its LiveData. */
    open fun get(remotePath: String): LiveData<Resource<W>> {
        // getOrPut makes repeated calls for a path return the same LiveData, so every caller
        // observes the one instance the listener posts to.
        val ld = docsLiveData.getOrPut(remotePath) { MutableLiveData() }
        // This check stops a second listener on the same path, which would post each change twice.
        if (!docObservers.containsKey(remotePath)) {
            docObservers[remotePath] =
                fireStore.document(remotePath).addSnapshotListener(DocumentEventListener(remotePath))
        }
        return ld
    }

    /**
     * Null until onDocumentSnapshot has posted for this path, and again after its observer is
     * removed.
     */
    fun getCachedData(remotePath: String): W? = docsLiveData[remotePath]?.value?.data()

    fun getSingleTask(remotePath: String, fromServer: Boolean): Task<DocumentSnapshot> =
        fireStore.document(remotePath).get()

    /** Writes the wrap's data object as the whole document. */
    open fun add(wrap: Wrap) {
        fireStore.document(wrap.remotePath).set(wrap.toDataObject())
    }

    /** Merges the wrap's data object into the document, keeping fields it does not name. */
    open fun update(wrap: Wrap) {
        // Example: merging {a:1} into a stored {a:0,b:2} leaves {a:1,b:2}.
        fireStore.document(wrap.remotePath).set(wrap.toDataObject(), SetOptions.merge())
    }

    fun removeWrapObserver(remotePath: String) {
        // The listener is detached before the LiveData is dropped, and a later get for this path
        // starts fresh with no value.
        docObservers.remove(remotePath)?.remove()
        docsLiveData.remove(remotePath)
    }

    fun removeAllObservers() {
        docObservers.values.forEach { it.remove() }
        docObservers.clear()
        docsLiveData.clear()
        collectionObserver?.remove()
        collectionObserver = null
    }

    fun isInternetConnected(): Boolean {
        val cm = KoinJavaComponent.get(Context::class.java)
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    open fun onCollectionSnapshot(remotePath: String, snapshot: QuerySnapshot?, ld: MutableLiveData<Resource<List<W>>>) {}

    open fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {}

    inner class QueryEventListener(private val remotePath: String) : EventListener<QuerySnapshot> {
        override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
            // An error goes straight into the LiveData as an error Resource, and the subclass hook
            // is skipped.
            if (error != null) collectionLiveData.value = Resource(error)
            else onCollectionSnapshot(remotePath, value, collectionLiveData)
        }
    }

    inner class DocumentEventListener(private val remotePath: String) : EventListener<DocumentSnapshot> {
        override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
            // If removeWrapObserver already dropped this path's LiveData, the safe call makes the
            // error a no-op.
            if (error != null) docsLiveData[remotePath]?.value = Resource(error)
            else onDocumentSnapshot(remotePath, value)
        }
    }
}
