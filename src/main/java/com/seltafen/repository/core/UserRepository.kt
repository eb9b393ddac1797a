/*
 * Resolves the signed-in Firebase user's profile document and caches it as a parsed UserWrap.
 * Reading currentUser syncs the stored user id, starts the listener and returns null until the
 * first snapshot arrives. whenLoaded waits for that first snapshot. Each snapshot also hands the
 * user's group memberships on to GroupChatsRepository. logout detaches every listener, clears the
 * stored id and signs out.
 */
package com.seltafen.repository.core

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.User
import com.seltafen.repository.platform.data.domain.FBCollection

/** The signed-in user's profile document. */
object UserRepository : BaseFireStoreRepository<UserWrap>() {

    /** Null without a signed-in user, or until their document has arrived. */
    @get:JvmName("currentUserWrap")
    val currentUser: UserWrap?
        get() {
            val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return null
            // Other repositories build their paths from preference.userId, so this keeps it
            // matched to the signed-in uid, writing only when the two differ.
            if (preference.userId != uid) preference.userId = uid
            val path = FBCollection.User.getDocPath(uid)
            get(path)
            return getCachedData(path)
        }

    fun getCurrentUser(): UserWrap? = currentUser

    /** Runs [block] once the signed-in user's document has arrived (or is known missing); at once without a user. */
    fun whenLoaded(owner: LifecycleOwner, block: () -> Unit) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        // Reading currentUser already starts the listener when needed, so the get below reuses
        // that listener.
        if (uid == null || currentUser != null) return block()
        val user = get(FBCollection.User.getDocPath(uid))
        user.observe(owner, object : Observer<Resource<UserWrap>> {
            override fun onChanged(value: Resource<UserWrap>) {
                // Removing itself first makes block run once, on the first value. An error
                // Resource also counts, so block runs even when the document is missing.
                user.removeObserver(this)
                block()
            }
        })
    }

    override fun list(remotePath: String): LiveData<Resource<List<UserWrap>>> = collectionLiveData

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val user = snapshot?.toObject(User::class.java)
        docsLiveData[remotePath]?.value =
            if (user != null) Resource(UserWrap(snapshot.id, remotePath, user)) else Resource(Exception("User not found"))
        // Runs on every profile snapshot that parses, so listenGroupChats is called again each
        // time the profile changes.
        user?.groupPartOf?.let { GroupChatsRepository.listenGroupChats(it) }
    }

    fun logout(app: Application) {
        // Listeners are removed and the stored id cleared before signing out.
        removeAllObservers()
        preference.userId = null
        FirebaseAuth.getInstance().signOut()
    }
}
