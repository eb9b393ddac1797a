package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.data.Plan
import com.seltafen.repository.platform.data.domain.FBCollection

/** The signed-in user's active plan (plans/{aplan}). */
object PlanRepository : BaseFireStoreRepository<PlanWrap>() {

    /** Null when the user has no active plan, or until its document has arrived. */
    @get:JvmName("activePlanWrap")
    val activePlan: PlanWrap?
        get() {
            val planId = UserRepository.currentUser?.user?.aplan?.ifBlank { null } ?: return null
            val path = FBCollection.Plans.getDocPath(planId)
            get(path)
            return getCachedData(path)
        }

    fun getActivePlan(): PlanWrap? = activePlan

    /** The active plan's document as it arrives; null when the user has no active plan. */
    fun activePlan(): LiveData<Resource<PlanWrap>>? {
        val planId = UserRepository.currentUser?.user?.aplan?.ifBlank { null } ?: return null
        return get(FBCollection.Plans.getDocPath(planId))
    }

    override fun list(remotePath: String): LiveData<Resource<List<PlanWrap>>> = collectionLiveData

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val plan = snapshot?.toObject(Plan::class.java)
        docsLiveData[remotePath]?.value =
            if (plan != null) Resource(PlanWrap(snapshot.id, remotePath, plan)) else Resource(Exception("Plan not found"))
    }
}
