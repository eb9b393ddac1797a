/*
 * Fetches one explore document from Firestore for the stored trainer and the tapped
 * ExploreItemCell, maps its data into an ExploreSchedule, and publishes the schedule's week and
 * day cells on cells. The fetched schedule is also kept in programSchedule. The tile's lock flag
 * and the parsed start date are handed to generateWorkoutCells, which fills the list.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.explorehome.ExploreSchedule
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/** One program's schedule: its weeks and days as cells, locked when its explore tile is. */
class ProgramScheduleDetailsViewModel(app: Application, appPreference: AppPreference) :
    BaseExploreScheduleViewModel(app, appPreference) {

    override var programSchedule: ExploreSchedule? = null
    override val challengeSlot: String? = null
    override val challengeId: String? = null

    val cells = MutableLiveData<List<Cell>>()

    fun load(cell: ExploreItemCell) {
        viewModelScope.launch {
            val doc = FirebaseFirestore.getInstance()
                .document(FBCollection.Explore.getDocPath(appPreference.trainerId ?: "", cell.exploreId)).get().await()
            // Gson turns the document's field map into a JSON tree and then into the model. A
            // document with no data ends the coroutine, leaving cells and programSchedule as they
            // were.
            val schedule = Gson().fromJson(Gson().toJsonTree(doc.data ?: return@launch), ExploreSchedule::class.java)
            schedule.id = doc.id
            programSchedule = schedule
            val start = DateHelper.parse("yyyyMMdd", getDate(schedule.slot ?: "a", 0))
            cells.value = ArrayList<Cell>().also { generateWorkoutCells(schedule, it, false, cell.isLocked, programStartDate = start) }
        }
    }
}
