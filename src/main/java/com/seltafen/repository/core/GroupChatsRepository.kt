/*
 * Tracks the group chats the signed-in user belongs to and exposes them as a live list, plus
 * message paging and sending for a single chat. listenGroupChats takes the GroupPart map, keeps
 * only entries with read set to true, drops chats and document listeners no longer wanted and
 * starts get() listeners for new ids. Each listener result lands in onDocumentSnapshot, which
 * builds a GroupChatsWrap, adds it to or removes it from groupChatList and republishes the list.
 * partOfMap holds current entries, while deletePartOfMap parks those of chats flagged deleted so a
 * later undeleted snapshot can restore them. toggleMute and updateReadCount change an entry and
 * hand it to MiscRepository, and clear resets all of this state.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.data.GroupChats
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.data.PinMessage
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.seltafen.repository.db.entities.UserChatMessage
import kotlinx.coroutines.tasks.await
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

object GroupChatsRepository : BaseFireStoreRepository<GroupChatsWrap>() {

    private val _groupChatsLiveData = MutableLiveData<List<GroupChatsWrap>>()
    private val groupChatsLiveData = _groupChatsLiveData as LiveData<List<GroupChatsWrap>>
    /**
     * Backing set for the published list; replacing an entry relies on GroupChatsWrap equality.
     */
    private val groupChatList: HashSet<GroupChatsWrap> = hashSetOf()

    fun getGroupChatsLiveData() = groupChatsLiveData

    private val partOfMap: HashMap<String, GroupPart> = hashMapOf()
    /**
     * Holds the GroupPart of chats whose document reported deleted, keyed by chat id, so the entry
     * survives while partOfMap drops it.
     */
    private val deletePartOfMap = HashMap<String, GroupPart>()

    private fun groupChatsDoc(
        id: String
    ): DocumentReference {
        return fireStore.collection("groupChats").document(id)
    }

    /** One page of the chat's messages, oldest first, sent after [after] (ms) when given. */
    suspend fun getMessages(groupChatId: String, after: Long?, limit: Long): List<UserChatMessage> {
        var query: Query = groupChatsDoc(groupChatId).collection("messages")
        // Strictly greater, so passing the timestamp of the last loaded message fetches only newer
        // ones.
        if (after != null) query = query.whereGreaterThan("timestamp", after)
        return query.orderBy("timestamp", Query.Direction.ASCENDING).limit(limit).get().await().documents.map {
            val reply = it.get("reply") as? Map<*, *>
            // A missing timestamp or duration falls back to 0, and a reply map becomes a nested
            // message carrying only id and text.
            UserChatMessage(it.id, it.getString("message"), it.getLong("timestamp") ?: 0L, it.getString("type"),
                it.getString("fileName"), it.getString("identifier"), it.getLong("duration")?.toInt() ?: 0,
                reply?.let { r -> UserChatMessage(r["id"].toString(), r["message"] as? String) })
        }
    }

    /** Adds a message from the signed-in user, sent now, to the chat's messages; returns its document. */
    fun sendMessage(groupChatId: String, fields: Map<String, Any>): DocumentReference =
        groupChatsDoc(groupChatId).collection("messages").document().apply {
            set(fields + mapOf("timestamp" to System.currentTimeMillis(), "senderId" to preference.userId))
        }

    fun getGroupChatLive(groupChatId: String): LiveData<Resource<GroupChatsWrap>> {
        return get(groupChatsDoc(groupChatId).path)
    }

    override fun list(remotePath: String): LiveData<Resource<List<GroupChatsWrap>>> {
        // Ignores remotePath and attaches no listener; it just hands back the shared collection
        // LiveData.
        return collectionLiveData
    }

    fun listenGroupChats(map: HashMap<String, GroupPart>) {
        partOfMap.clear()
        // Example: map {a: read=true, b: read=false} leaves only a in partOfMap.
        val openPartOf = map.filterValues { it.read == true }
        partOfMap.putAll(openPartOf)
        val groupChatPartIds = groupChatList.map { it.id }
        // Continuing the example, a loaded chat c that is not in partOfMap loses its document
        // listener and leaves the list.
        groupChatPartIds.filter { !partOfMap.keys.contains(it) }.forEach {
            removeWrapObserver(groupChatsDoc(it).path)
            groupChatList.removeAll { groupChat -> groupChat.id == it }
        }
        // Also drops wraps whose stored GroupPart has read set to false.
        groupChatList.removeAll { it.groupPartOf!!.read == false }
        groupChatList.forEach { g ->
            g.groupPartOf = partOfMap[g.id] ?: g.groupPartOf
        }
        (partOfMap.keys - groupChatList.map { it.id }.toSet()).forEach {
            // Only ids with no loaded chat get a new get() listener, and an exception while
            // starting one is swallowed so the remaining ids are still processed.
            try {
                val groupPart = partOfMap[it]
                if (groupPart?.read == true) {
                    get(groupChatsDoc(it).path)
                }
            } catch (_: Exception) {

            }
        }

        // setValue is synchronous, so this must run on the main thread; chats requested above
        // appear later through onDocumentSnapshot.
        _groupChatsLiveData.value = groupChatList.toList()

    }

    fun hasGroups(): Boolean {
        return partOfMap.isEmpty().not()
    }

    fun isValidGroup(id: String): Boolean {
        // The trainer id counts as valid even without an entry in partOfMap.
        return id == preference.trainerId || partOfMap.keys.contains(id)
    }


    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // The base handler runs before the wrap is built and published.
        super.onDocumentSnapshot(remotePath, snapshot)
        val groupChats: GroupChats? = snapshot?.toObject(GroupChats::class.java)
        if (snapshot != null && groupChats != null) {
            // A chat found in neither map is ignored entirely.
            var group = partOfMap[snapshot.id] ?: deletePartOfMap[snapshot.id]
            group?.let {
                val groupChatsWrap = GroupChatsWrap(
                    snapshot.id,
                    remotePath,
                    groupChats,
                    it,
                    emptyList()
                )
                if (groupChatList.contains(groupChatsWrap)) {
                    groupChatList.remove(groupChatsWrap)
                }
                if (groupChatsWrap.groupChats.deleted != true) {
                    groupChatList.add(groupChatsWrap)
                    // A chat that comes back from deleted moves its entry from deletePartOfMap
                    // back to partOfMap.
                    group = deletePartOfMap.remove(groupChatsWrap.id)
                    group?.let {
                        partOfMap[snapshot.id] = it
                    }
                } else {
                    if (partOfMap.containsKey(snapshot.id)) {
                        // Only parks the entry while it is still current, so a repeated deleted
                        // snapshot does not overwrite the parked one.
                        deletePartOfMap[groupChatsWrap.id] = it
                    }
                    partOfMap.remove(groupChatsWrap.id)
                }

                // Pins are read from the raw data; entries that PinMessage.parse rejects are
                // skipped, and a missing or non-list field leaves pinMessages unchanged.
                val pinned = (snapshot.data?.get("pinned")) as? ArrayList<*>
                pinned?.let {
                    val pinMessages = ArrayList<PinMessage>()
                    for (entry in it) {
                        val pinMessage = PinMessage.parse(entry)
                        pinMessage?.let {
                            pinMessages.add(pinMessage)
                        }
                    }
                    groupChatsWrap.pinMessages = pinMessages
                }
                _groupChatsLiveData.value = groupChatList.toList()
                // Only pushed when a LiveData for this path already exists in docsLiveData.
                docsLiveData[remotePath]?.value =
                    Resource(groupChatsWrap)
            }
        }

    }

    fun toggleMute(groupId: String) {
        val groupPart = partOfMap[groupId]
        if (groupPart != null) {
            val partMap = hashMapOf<String, GroupPart>()
            // A null mute counts as false, so the first toggle turns muting on.
            groupPart.mute = !(groupPart.mute ?: false)
            partMap[groupId] = groupPart
            // The entry is changed in place, so local state already shows the new value before
            // MiscRepository handles it.
            MiscRepository.updateGroupPartOf(partMap)
        }
    }

    fun updateReadCount(groupId: String) {
        // Returns without writing when there is no entry in partOfMap, the chat is not loaded yet,
        // or it has no GroupChats data.
        val groupPart = partOfMap[groupId] ?: return
        val groupChatsWrap = groupChatList.firstOrNull { it.id == groupId } ?: return
        val groupChats = groupChatsWrap.groupChats ?: return
        val partMap = hashMapOf<String, GroupPart>()
        // Example: read_count 5 and totalMessages 8 sets read_count to 8 and writes it; equal
        // values write nothing.
        if (groupPart.read_count != groupChats.totalMessages) {
            groupPart.read_count = groupChats.totalMessages
            partMap[groupId] = groupPart
            MiscRepository.updateGroupPartOf(partMap)
        }
    }

    fun clear() {
        removeAllObservers()
        MiscRepository.clear()
        partOfMap.clear()
        deletePartOfMap.clear()
        groupChatList.clear()
        // postValue lets clear run off the main thread; the empty list is delivered later on the
        // main thread.
        _groupChatsLiveData.postValue(emptyList())
    }

}
