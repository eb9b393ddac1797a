package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Trainer
import com.seltafen.repository.platform.data.domain.FBCollection

/** The trainer (company) whose app this is: companies/{trainerId}. */
object TrainerRepository : BaseFireStoreRepository<TrainerWrap>() {

    /** Null without a trainer id, or until its document has arrived. */
    @get:JvmName("trainerWrap")
    val trainer: TrainerWrap?
        get() {
            val cid = preference.trainerId?.ifBlank { null } ?: return null
            val path = FBCollection.Companies.getDocPath(cid)
            get(path)
            return getCachedData(path)
        }

    fun getTrainer(): TrainerWrap? = trainer

    /** Longest audio message in chat, in seconds (60 unless the trainer sets it). */
    fun getChatAudioMaxDuration(): Int = trainer?.trainer?.features?.chatAudioMaxDuration ?: 60

    override fun list(remotePath: String): LiveData<Resource<List<TrainerWrap>>> = collectionLiveData

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val trainer = snapshot?.toObject(Trainer::class.java)
        docsLiveData[remotePath]?.value =
            if (trainer != null) Resource(TrainerWrap(snapshot.id, remotePath, trainer)) else Resource(Exception("Trainer not found"))
    }
}
