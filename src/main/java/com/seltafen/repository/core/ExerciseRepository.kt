package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.data.ExerciseDetail

/** Exercise documents, cached by their path once listened to. */
object ExerciseRepository : BaseFireStoreRepository<ExerciseWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<ExerciseWrap>>> = collectionLiveData

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val exercise = snapshot?.toObject(ExerciseDetail::class.java)
        docsLiveData[remotePath]?.value =
            if (exercise != null) Resource(ExerciseWrap(snapshot.id, remotePath, exercise)) else Resource(Exception("Exercise not found"))
    }
}
