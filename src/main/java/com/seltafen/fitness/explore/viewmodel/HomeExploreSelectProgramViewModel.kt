/*
 * Loads the trainer's explore documents from Firestore in ascending order field and turns each
 * into a text-over-image tile. Each tile's lock state comes from its packs and the current user.
 * The tile list is published wrapped by a title, a description and, in welcome mode, a skip cell.
 * enqueueProgramData drives this: it raises loader, runs the query in viewModelScope, then lowers
 * loader and posts a success or failure state.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.SkipCell
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.explore.ExploreTextOverImageCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.getColumns
import com.seltafen.repository.data.tileSize
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/** The loaded explore grid: [data] is its layout (columns, tile shape). */
class ExploreProgramList(val data: ExploreDataItem)

/**
 * The trainer's programs and meal plans as explore tiles, in their configured order. A tile naming
 * packs is lockable, and locked while the user's explore stays locked.
 */
class HomeExploreSelectProgramViewModel(val app: Application, private val appPreference: AppPreference) : BaseViewModel(app) {

    /**
     * Read when the cells are built, so it must be set before enqueueProgramData for the skip cell
     * to appear.
     */
    var mIsWelcomeMode = false
    val loader = MutableLiveData<Event<Boolean>>()
    val mCellListLive = MutableLiveData<Event<List<Cell>>>()
    val mTitleLive = MutableLiveData<String>()
    val mExploreResponseLive = MutableLiveData<Event<DataState<ExploreProgramList>>>()

    /**
     * Truncates the column count and keeps it at least 1: 2.7 gives 2, and 0.4 gives 0, which is
     * raised to 1.
     */
    fun getSpanCount(data: ExploreDataItem): Int = data.getColumns(2f).toInt().coerceAtLeast(1)

    fun enqueueProgramData() {
        loader.value = Event(true)
        viewModelScope.launch {
            val state = runCatching {
                val docs = FirebaseFirestore.getInstance()
                    .collection(FBCollection.Explore.getCollectionPath(appPreference.trainerId ?: ""))
                    .orderBy("order", Query.Direction.ASCENDING).get().await().documents
                // An empty collection becomes an exception, so it ends as DataState.Failure, like
                // any query error caught by runCatching.
                if (docs.isEmpty()) throw NoSuchElementException("No programs")
                val layout = ExploreDataItem(direction = ExploreGridDirection.VERTICAL.name)
                // True when there is no current user or the user's explore is locked. It is false
                // only for a user whose isExploreLocked returns false.
                val exploreLocked = UserRepository.currentUser?.isExploreLocked() != false
                val tiles = docs.map { doc ->
                    ExploreTextOverImageCell(
                        doc.id, doc.getString("type") ?: "", layout.tileSize(),
                        imageUrl = doc.getString("thumbnail"),
                        textTitle = doc.getString("title"),
                        textSubTitle = doc.getString("duration_text"),
                        gridDirection = ExploreGridDirection.VERTICAL,
                        gridColumns = getSpanCount(layout).toFloat()
                    ).apply {
                        packs = doc.get("packs") as? List<String>
                        isLockable = !packs.isNullOrEmpty()
                        // A tile with no packs is never locked; a tile with packs is locked
                        // whenever exploreLocked is true.
                        isLocked = isLockable && exploreLocked
                    }
                }
                mTitleLive.value = app.keyToString("selectProgram", R.string.selectProgram)
                val cells = listOf(
                    DetailTitleCell(app.keyToString("selectProgramTitle", R.string.selectProgramTitle)),
                    DetailDescriptionCell(app.keyToString("selectProgramDescription", R.string.selectProgramDescription))
                ) + tiles + listOfNotNull(SkipCell(app.keyToString("skip", R.string.skip)).takeIf { mIsWelcomeMode })
                // The cell list is published before the success state, so observers of
                // mExploreResponseLive see the cells already set.
                mCellListLive.value = Event(cells)
                DataState.Success(ExploreProgramList(layout))
            }.getOrElse { DataState.Failure(it) }
            // loader is lowered before the state is posted, on success and failure alike.
            // viewModelScope runs on the main thread, so setting value here is allowed.
            loader.value = Event(false)
            mExploreResponseLive.value = Event(state)
        }
    }
}
