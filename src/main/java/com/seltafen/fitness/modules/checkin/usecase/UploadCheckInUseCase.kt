package com.seltafen.fitness.modules.checkin.usecase

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.repository.platform.data.domain.FBCollection

/** Adds a check-in document (as CheckInUtils.createCheckInMap makes it) to the signed-in user's check-ins. */
class UploadCheckInUseCase {
    fun execute(checkIn: Map<String, Any?>) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        FirebaseFirestore.getInstance().collection(FBCollection.CheckIn.getCollectionPath(uid)).add(checkIn)
    }
}
