/*
 * Keeps Firestore check-in documents for a user in observable state and writes edits back to them,
 * building on FirestoreStateRepo's per-path flows and shared list state. The synchronous getters
 * read whatever those states already hold, so a connect call must come first for them to return
 * data. connectAllValidCheckIns and connectCheckIn go through the inherited observe and connect
 * helpers and are undone by their disconnect counterparts. The limited and all-check-ins listeners
 * are tracked in this class's own registration map instead. killCheckInRepo removes those
 * registrations and then tears down the inherited state.
 */
package com.seltafen.repository.platform.data.domain.checkin

import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.domain.FBCollection
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FDCheckInRepo : FirestoreStateRepo<FDCheckInWrap>(), IFDCheckInRepo {

    companion object {
        const val LIMIT_CHECKIN_REG = "limit_checkins"
        const val ALL_CHECKIN_REG = "all_checkins"
    }

    /**
     * Holds at most two entries, one under each companion key, so a reconnect replaces the old
     * listener instead of adding another.
     */
    private val checkinRegistration = HashMap<String, ListenerRegistration>()

    override fun parse(id: String, path: String, map: Map<String, Any?>?): FDCheckInWrap {
        return FDCheckInWrap(id, path, FDCheckIn.make(map))
    }

    /**
     * Returns the cached value of the flow for this document path, or null if that path was never
     * observed.
     */
    override fun getCheckInWrap(userId: String, checkInId: String): FDCheckInWrap? {
        val flow = stateMap[FBCollection.CheckIn.getDocPath(
            userId,
            checkInId
        )] as MutableStateFlow<FDCheckInWrap>?
        return flow?.value
    }

    override fun getAllCheckIns(userId: String): List<FDCheckInWrap> {
        // Returns whatever the shared list state holds, empty before the first snapshot; userId is
        // not used to filter.
        return stateList.value.orEmpty()
    }

    /**
     * Rewrites the whole document at wrap.path. The photo slots come from the current user's pose
     * config, not from the photos in the wrap. If there is no current user or no pose config,
     * photos holds only aspect and identifier.
     */
    override suspend fun updateCheckIn(wrap: FDCheckInWrap) {
        val photos = wrap.photos
        val measurements = wrap.measurements
        val identifier = wrap.identifier
        val state = wrap.state

        val measurementMap = HashMap<String, Double?>()
        measurements.forEach {
            measurementMap[it.key] = it.value
        }

        val photosMap = HashMap<String, Any?>()
        // Fixed ratio, stored as about 0.667.
        photosMap["aspect"] = 2.0 / 3.0
        photosMap["identifier"] = identifier

        // Get Current Poses
        val poses = UserRepository.getCurrentUser()?.posesConfig;
        // Iterate each poses and attach photo if any
        poses?.forEach {
            // If several photos share a pose type, only the first one is used.
            val photoWrap = photos.firstOrNull { photosWrap ->
                photosWrap.poseType == it.key
            }

            if (photoWrap == null) {
                photosMap[it.key] = null
            } else {
                // Attach only if image data is present
                if (photoWrap.poseData.imageData != null) {
                    photosMap[it.key] = hashMapOf(
                        "completed" to photoWrap.poseData.completed,
                        "image_data" to photoWrap.poseData.imageData,
                        "identifier" to (photoWrap.poseData.identifier
                            ?: photoWrap.identifier)
                    )
                } else {
                    photosMap[it.key] = null
                }
            }
        }

        // Combine all data nad update document
        val checkInMap = HashMap<String, Any?>()

        // FILL ANSWERS
        val finalAnswerMap = linkedMapOf<String, Any?>()
        // Answers are inserted first. On a shared key the later put overwrites, so the BMR value
        // wins: answers {a:1} and BMR {a:2} give a:2.
        state.answers?.forEach { finalAnswerMap[it.key] = it.value }
        state.answersBmr?.forEach { finalAnswerMap[it.key] = it.value }
        checkInMap["answers"] = finalAnswerMap

        checkInMap["date"] = state.date
        checkInMap["measurements"] = measurementMap
        checkInMap["photos"] = photosMap
        checkInMap["plan_id"] = state.planId
        checkInMap["tag"] = state.tag
        checkInMap["deleted"] = state.deleted
        // connectAllCheckIns filters on this field, so each write here is seen by its listener.
        checkInMap["_uat"] = FieldValue.serverTimestamp()
        update(wrap.path, checkInMap)
    }

    /**
     * The flow stays null until the first snapshot arrives. It then shows the newest non-deleted
     * check-ins by date, at most limit of them, which defaults to 2 in the interface.
     */
    override suspend fun connectCheckInsLimit(userId: String, limit: Int): Flow<List<FDCheckInWrap>?> {
        val flow = MutableStateFlow<List<FDCheckInWrap>?>(null)
        val path = FBCollection.CheckIn.getCollectionPath(userId)
        val query =
            firestore().collection(path).orderBy(
                "date", Query.Direction.DESCENDING
            ).whereEqualTo("deleted", false).limit(limit.toLong())
        val registration = query.addSnapshotListener(CustomQueryEventListener(path, flow))
        // Keyed by a constant, so each call removes and replaces the stored registration;
        // killCheckInRepo removes only the ones held in this map.
        checkinRegistration.put(LIMIT_CHECKIN_REG, registration)?.remove()
        return flow
    }

    override suspend fun connectAllCheckIns(userId: String): Flow<List<FDCheckInWrap>> {
        val flow = MutableStateFlow<List<FDCheckInWrap>>(emptyList())
        val path = FBCollection.CheckIn.getCollectionPath(userId)
        // Date() is the device clock at connect time, so only documents updated after this call
        // are matched.
        val query = firestore().collection(path).whereGreaterThan("_uat", Date())
        val registration = query.addSnapshotListener { value, error ->
            // On error reset to an empty list, otherwise publish the parsed documents
            error?.let {
                // A new scope is created for every snapshot event and runs on snapshotDispatcher.
                CoroutineScope(snapshotDispatcher).launch {
                    flow.emit(emptyList())
                }
            } ?: run {
                CoroutineScope(snapshotDispatcher).launch {
                    // A null snapshot without an error leaves the flow unchanged.
                    value?.documents?.let {
                        val newValues = it.map { document ->
                            parse(
                                document.id,
                                document.reference.path,
                                document.data
                            )
                        }
                        flow.update { newValues }
                    }
                }
            }
        }
        checkinRegistration.put(ALL_CHECKIN_REG, registration)?.remove()
        return flow
    }

    /**
     * Fills the shared list state that getAllCheckIns reads, newest first, excluding deleted
     * documents.
     */
    override suspend fun connectAllValidCheckIns(userId: String): Flow<List<FDCheckInWrap>?> {
        val path = FBCollection.CheckIn.getCollectionPath(userId)
        val query = firestore().collection(path)
            .whereEqualTo("deleted", false)
            .orderBy("date", Query.Direction.DESCENDING)
        observeList(path, query)
        return connectFlowList()
    }

    override suspend fun disconnectAllCheckIns() {
        disconnectFlowList()
    }

    /**
     * Observing the path fills the same state that getCheckInWrap reads.
     */
    override suspend fun connectCheckIn(userId: String, checkInId: String): Flow<FDCheckInWrap?> {
        val path = FBCollection.CheckIn.getDocPath(userId, checkInId)
        observe(path)
        return connectFlow(path)
    }

    override suspend fun disconnectCheckIn(userId: String, checkInId: String) {
        disconnectFlow(FBCollection.CheckIn.getDocPath(userId, checkInId))
    }

    /**
     * Removes every registration in the map before killState clears the inherited state.
     */
    override suspend fun killCheckInRepo() {
        checkinRegistration.forEach { it.value.remove() }
        killState()
    }
}
