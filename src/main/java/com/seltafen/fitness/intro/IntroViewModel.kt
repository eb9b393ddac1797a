/*
 * Reads the trainer's intro document and schedule-type explore entries from Firestore in one
 * coroutine, then posts an ordered list of cells on cells. The trainer comes from preferences.
 * Each cell gets a fixed section number from 0 to 7, and every testimonial shares number 3. packs
 * is stored as a side effect before cells is posted, so a purchase tap after the list appears sees
 * the intro's packs.
 */
package com.seltafen.fitness.intro

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The trainer's intro cells from its intro document (companies/{cid}/misc/intro) and its explore
 * programs; a program naming packs stays locked while the user's explore is locked.
 */
class IntroViewModel(app: Application, private val appPreference: AppPreference) : BaseViewModel(app) {

    val cells = MutableLiveData<List<Cell>>()
    var packs: List<String> = emptyList()

    fun load() {
        // Without a stored trainer id, an empty id is used in both Firestore paths.
        val cid = appPreference.trainerId ?: ""
        val store = FirebaseFirestore.getInstance()
        viewModelScope.launch {
            val intro = store.document(FBCollection.CompanyMisc.getDocPath(cid, "intro")).get().await()
            // With no current user the comparison is null != false, which is true, so explore
            // counts as locked. Only an explicit false from isExploreLocked() unlocks.
            val exploreLocked = UserRepository.currentUser?.isExploreLocked() != false
            val programs = store.collection(FBCollection.Explore.getCollectionPath(cid))
                .whereEqualTo("type", ExploreEntryType.SCHEDULES.value).get().await().documents.map { doc ->
                    IntroProgramsItemCell(doc.id, doc.getString("title")).apply {
                        // Any non-list value under "packs" becomes null through the safe cast.
                        packs = doc.get("packs") as? List<String>
                        isLockable = !packs.isNullOrEmpty()
                        // Example: packs ["p1"] with explore locked gives a locked program. Null
                        // or empty packs are never lockable, so they are never locked.
                        isLocked = isLockable && exploreLocked
                    }
                }
            // This is set before cells.value below, so anything reacting to the new cells reads
            // packs that are already filled.
            packs = intro.get("packs") as? List<String> ?: emptyList()
            val video = intro.get("video") as? Map<*, *>
            val list = ArrayList<Cell>()
            list.add(IntroHeaderCell(0, intro.getString("title"), intro.getString("subtitle")))
            // There is no video cell without a "video" map; a url or title that is not a String
            // becomes null.
            video?.let { list.add(IntroVideoCell(1, it["url"] as? String, it["title"] as? String)) }
            intro.getString("about")?.let { list.add(IntroTextCell(2, "about", it)) }
            (intro.get("testimonials") as? List<*>)?.forEach { list.add(IntroTextCell(3, "testimonial", it.toString())) }
            intro.getString("transformations")?.let { list.add(IntroTextCell(4, "transformations", it)) }
            // The programs section appears only when at least one schedule exists, and it carries
            // the trail link and title for the explore-free button.
            if (programs.isNotEmpty()) list.add(IntroProgramsCell(5, programs, intro.getString("trailLink"), intro.getString("trailTitle")))
            // joinToString uses its default ", " separator, so ["a", "b"] becomes "a, b".
            if (packs.isNotEmpty()) list.add(IntroTextCell(6, "packs", packs.joinToString()))
            intro.getString("connect")?.let { list.add(IntroTextCell(7, "connect", it)) }
            // viewModelScope runs on the main thread, so value can be set directly here.
            cells.value = list
        }
    }
}
