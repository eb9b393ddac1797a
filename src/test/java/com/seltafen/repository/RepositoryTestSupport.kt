package com.seltafen.repository

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.prefs.AppPreference
import org.robolectric.Shadows.shadowOf

/** Seeding the Firestore stand-in and signing a user in, for repository tests. */
object RepositoryTestSupport {

    /** Empties the store and signs [uid] in with trainer [trainerId]; repositories listen anew. */
    fun start(uid: String? = "u1", trainerId: String = "t1") {
        FirebaseFirestore.reset()
        listOf(UserRepository, TrainerRepository, PlanRepository).forEach { it.removeAllObservers() }
        if (uid == null) System.clearProperty("auth.uid") else System.setProperty("auth.uid", uid)
        FirebaseAuth.reset()
        AppPreference.get().trainerId = trainerId
    }

    fun seed(path: String, data: Map<String, Any?>) {
        FirebaseFirestore.getInstance().document(path).set(data)
    }

    fun read(path: String): Map<String, Any>? {
        var data: Map<String, Any>? = null
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener { data = it.data }
        idle()
        return data
    }

    /** Runs what is queued on the main looper (snapshot deliveries, task listeners). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds, while work off it (uploads) goes on; fails after 10 s. */
    fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Loads the signed-in user, their trainer and active plan into the repositories. */
    fun loadAccount() {
        UserRepository.currentUser; idle()
        TrainerRepository.trainer; idle()
        PlanRepository.activePlan; idle()
    }
}
