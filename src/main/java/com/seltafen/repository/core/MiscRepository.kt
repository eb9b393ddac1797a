package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.SetOptions
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.platform.data.domain.FBCollection

/** Small writes to the user's profile that have no repository of their own. */
object MiscRepository : BaseFireStoreRepository<UserWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<UserWrap>>> = collectionLiveData

    /** Merges the user's group chat memberships into their profile's "groupPartOf". */
    fun updateGroupPartOf(partMap: HashMap<String, GroupPart>) {
        val userId = preference.userId?.ifBlank { null } ?: return
        fireStore.document(FBCollection.User.getDocPath(userId))
            .set(hashMapOf("groupPartOf" to partMap), SetOptions.merge())
    }

    fun clear() {
        removeAllObservers()
    }
}
