/*
 * Keeps an in-memory list of tags in step with the Firestore "tags" collection and looks up a tag
 * by id, preferring a definition in the trainer's app config over the fetched list. Loading the
 * object starts a single snapshot listener through list(). Each collection snapshot rebuilds the
 * shared tags list and posts it to collectionLiveData, which a forever-observer keeps active.
 * getTagWrap and getManualWorkoutTagWrap read that list, so until the first snapshot arrives they
 * can only return tags defined in the config.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TagWrap
import com.seltafen.repository.data.config.LogWorkoutConfig
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object TagsRepository : BaseFireStoreRepository<TagWrap>() {

    /**
     * Shared state: the snapshot callback replaces its contents, and the lookups read it.
     */
    private val tags = arrayListOf<TagWrap>()


    // Starts listening to the tags collection as soon as the repository is loaded
    init {
        // observeForever has to be called on the main thread, hence the Main dispatcher. The
        // observer stays attached, so collectionLiveData remains active.
        CoroutineScope(Dispatchers.Main).launch {
            val tagCollection = list()
            tagCollection.observeForever(TagObserver())
        }
    }

    private fun tagsReference(): CollectionReference = fireStore.collection("tags")


    override fun list(remotePath: String): LiveData<Resource<List<TagWrap>>> {
        // The listener is attached only once. A later call, even with another path, adds no
        // listener and returns the same LiveData.
        if (collectionObserver == null) {
            collectionObserver =
                fireStore.collection(remotePath).addSnapshotListener(QueryEventListener(remotePath))
        }
        return collectionLiveData
    }

    fun list(): LiveData<Resource<List<TagWrap>>> {
        return list(tagsReference().path)
    }


    /**
     * Returns the first fetched tag with a matching id. It returns null when no tag matches or no
     * snapshot has arrived yet.
     */
    private fun getBaseTagWrap(id: String): TagWrap? {
        var baseWrap: TagWrap? = null
        val allTags = tags.filter { it ->
            it.id == id
        }

        if (!allTags.isNullOrEmpty()) {
            baseWrap = allTags[0]
        }

        return baseWrap
    }

    fun getTagWrap(id: String): TagWrap? {
        var baseWrap: TagWrap? = null
        val appConfig = TrainerRepository.trainer?.trainer?.appConfig
        // A HashMap entry in the config defines the tag directly, with the id passed as both id
        // and path. Any other non-null entry, or a missing entry, falls back to the fetched list.
        appConfig?.tags?.get(id)?.let {
            baseWrap = if (it is HashMap<*, *>) {
                TagWrap(id, id , it as Map<String, Any>)
            } else {
                getBaseTagWrap(id)
            }
        } ?: run {
            baseWrap = getBaseTagWrap(id)
        }
        return baseWrap
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<TagWrap>>>
    ) {
        snapshot?.apply {
            // An empty snapshot keeps the previous tags, but the list is still posted again below.
            if (!isEmpty) {
                tags.clear()
                documents.forEach { snapshot ->
                    tags.add(makeTagWrap(remotePath, snapshot))
                }
            }
        }
        collectionLiveData.value = Resource(tags)
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        snapshot?.apply {
            val ld = docsLiveData[remotePath]
            ld?.value = Resource(makeTagWrap(remotePath, this))
        }
    }


    private fun makeTagWrap(
        remotePath: String,
        snapshot: DocumentSnapshot
    ): TagWrap {

        var map: Map<String, Any> = snapshot.data as Map<String, Any>

        // The collection path is passed as the second argument, whereas config-built tags pass the
        // id there.
        return TagWrap(snapshot.id, remotePath , map)
    }

    fun getManualWorkoutTagWrap(id: String): Map<String, LogWorkoutConfig> {
        val map = mutableMapOf<String, LogWorkoutConfig>()
        // Any exception is printed, and the entries built so far are returned, so callers get an
        // empty or partial map rather than an error.
        try {

            val tagWrap = TagsRepository.getTagWrap(id)
            tagWrap?.let { tag ->
                for (anyEntry in tag.hashMap.entries) {
                    val logWorkoutConfig = LogWorkoutConfig(
                        tag.indexOf(anyEntry.key),
                        tag.valueOf(anyEntry.key),
                        tag.urlOf(anyEntry.key),
                        tag.thumbnailOf(anyEntry.key),
                        tag.isTrackDist(anyEntry.key)
                    )
                    map[anyEntry.key] = logWorkoutConfig
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }


    /**
     * Only logs each delivery; its job is to keep the collection LiveData observed.
     */
    private class TagObserver : Observer<Resource<List<TagWrap>>> {
        override fun onChanged(value: Resource<List<TagWrap>>) {
            Timber.i("Tags Fetched")
        }

    }

}
