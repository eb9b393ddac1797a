/*
 * Saves a workout day-wise record to Firestore and spreads its data into the aggregates that
 * depend on it. addWorkoutDayWise and updateDayWise first rebuild the record's exercise history
 * from its logs and then write the document. They then push a per-workout progress summary and an
 * on-demand workout aggregate through AggregateRepository, and start a program-progress update for
 * each loggable progress in the bundle. Incoming snapshots become wraps published through the
 * inherited per-path LiveData map, which updateCache can also fill directly. deleteWorkout clears
 * the aggregate and program-progress entries, then the day-wise document.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.repository.components.ODWorkoutAggregateWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.data.ExLogs
import com.seltafen.repository.data.ExerciseInfo
import com.seltafen.repository.data.ODWorkoutAggregate
import com.seltafen.repository.data.ODWorkoutMeta
import com.seltafen.repository.data.WorkoutDayWise
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.data.WorkoutProgress
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateODWorkoutRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateProgramProgressRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WorkoutDayWiseRepository : BaseFireStoreRepository<WorkoutDayWiseWrap>() {

    var localCopy: WorkoutDayWiseWrap? = null
    /**
     * Builds a reference from a slash-separated path relative to the Firestore root; nothing is
     * read or written.
     */
    fun stringToDocRef(path: String): DocumentReference {
        return fireStore.document(path)
    }

    override fun list(remotePath: String): LiveData<Resource<List<WorkoutDayWiseWrap>>> {
        TODO("")
    }


    /**
     * syncExHistory must run before the write so the stored document carries the rebuilt
     * exHistory; the aggregate updates that follow read the same wrap.
     */
    fun addWorkoutDayWise(wrap: WorkoutDayWiseWrap, bundle: WorkoutPassableBundle) {
        syncExHistory(wrap)

        // DayWise Doc
        super.add(wrap)

        updateAggregate(wrap)
        updateODAggregate(wrap, bundle)
        bundle.loggableProgresses().forEach {
            updateProgramProgress(wrap, it.first, it.second)
        }
    }

    /**
     * Runs the same steps as addWorkoutDayWise, but overwrites an existing document instead of
     * adding one.
     */
    fun updateDayWise(wrap: WorkoutDayWiseWrap, bundle: WorkoutPassableBundle) {
        syncExHistory(wrap)
        super.update(wrap)

        updateAggregate(wrap)
        updateODAggregate(wrap, bundle)
        bundle.loggableProgresses().forEach {
            updateProgramProgress(wrap, it.first, it.second)
        }
    }


    /**
     * Keys the summary by the full workoutId; writes nothing when the wrap or its dayWise is null
     * or the id is empty.
     */
    private fun updateAggregate(dayWise: WorkoutDayWiseWrap?) {
        val workoutDayWise = dayWise?.dayWise ?: return
        val progress = HashMap<String, WorkoutProgress>()
        if (workoutDayWise.workoutId.isEmpty()) return
        progress[workoutDayWise.workoutId] = dayWiseToAggregate(workoutDayWise)
        AggregateRepository.update(WorkoutAggregateWrap.makeWrap(progress))
    }

    /**
     * Copies the day-wise fields into a WorkoutProgress and cuts notes to their first 140
     * characters, so a 200-character note is stored as its first 140.
     */
    private fun dayWiseToAggregate(dayWise: WorkoutDayWise): WorkoutProgress {
        return WorkoutProgress(dayWise.avg_hr,
            dayWise.min_hr,
            dayWise.max_hr,
            dayWise.cals,
            dayWise.exCount,
            dayWise.completed,
            dayWise.duration,
            dayWise.act_duration,
            dayWise.distance,
            dayWise.date,
            dayWise.is_complete,
            dayWise.feedback,
            dayWise.feedbackV2,
            dayWise.feedbackMax,
            dayWise.bp_feedback,
            dayWise.set_adjust_map,
            dayWise.set_threshold,
            null,
            notes = dayWise.notes.take(140),
            startTime = dayWise.start_time,
            endTime = dayWise.end_time,
            source = dayWise.source,
            workoutName = dayWise.meta?.name)
    }

    /**
     * The first ":" segment of workoutId is the day key and the last is the workout key: "d3:w7"
     * gives day "d3" and workout "w7". An id with no colon, such as "abc", uses "abc" for both.
     */
    private fun updateODAggregate(dayWise: WorkoutDayWiseWrap?, bundle: WorkoutPassableBundle) {
        val workoutDayWise = dayWise?.dayWise ?: return
        val aggregate = HashMap<String, HashMap<String, ODWorkoutAggregate>>()
        val woId: String
        val dayId: String = workoutDayWise.workoutId.split(":").let {
            woId = it.lastOrNull().orEmpty()
            it.firstOrNull().orEmpty()
        }
        val primaryProgramMeta = bundle.getPrimaryProgramMeta()


        if (dayId.isEmpty()) return
        val dayAggregate = HashMap<String, ODWorkoutAggregate>()
        // When meta is null, no workout entry is added, but the empty day map is still written
        // under dayId.
        val odWorkoutMeta = workoutDayWise.meta?.let { odWorkoutMeta ->
            ODWorkoutMeta(odWorkoutMeta.duration,
                odWorkoutMeta.type,
                odWorkoutMeta.subType,
                odWorkoutMeta.id,
                odWorkoutMeta.name,
                odWorkoutMeta.thumbnail,
                odWorkoutMeta.refName,
                odWorkoutMeta.targetArea,
                null,
                odWorkoutMeta.distance,
                odWorkoutMeta.cals)
        }
        odWorkoutMeta?.let { odWrapMeta ->
            dayAggregate[woId] = ODWorkoutAggregate(odWrapMeta, primaryProgramMeta?.getDayIndex(), primaryProgramMeta?.id, workoutDayWise.source, workoutDayWise.start_time)
        }
        aggregate[dayId] = dayAggregate

        AggregateRepository.update(ODWorkoutAggregateWrap.makeWrap(aggregate))
    }

    /**
     * Each guard returns quietly: it needs a non-blank active plan id, a non-blank programId, a
     * day index, and a workoutId with a second ":" segment. "d3:w7" yields "w7", while "d3" stops
     * here.
     */
    private fun updateProgramProgress(dw: WorkoutDayWiseWrap, programId: String?, dayIndexId: Int?) {
        dumpError("Update PP Start for $programId", "CHALLENGE")

        val activePlan = PlanRepository.activePlan
        val planId = activePlan?.id?.ifBlank { null } ?: return
        val pId = programId?.ifBlank { null } ?: return
        val dIndex = dayIndexId ?: return
        val workoutId = dw.dayWise.workoutId.ifBlank { null } ?: return
        val woId = workoutId.split(":").getOrNull(1) ?: return
        // The day id comes from the wrap's own id, not from workoutId, and becomes "" when that id
        // is empty.
        val dayId = dw.id.split(":").getOrNull(0).orEmpty()

        dumpError("Update PP Start update for $programId", "CHALLENGE")
        // Starts on a new IO scope and returns at once, so callers continue before program
        // progress is written.
        CoroutineScope(Dispatchers.IO).launch {
            updateProgramProgressCoroutine(planId, programId, dayIndexId, woId, dw, dayId = dayId)
        }
    }


    /**
     * Creates a fresh document id locally in the user's daywise subcollection without writing
     * anything. Returns null when there is no current user or no subcollection path.
     */
    fun getManualWoAutoGeneratedDocId() : String? {
        UserRepository.getCurrentUser()?.let { user ->
            return user.subCollection(UserWrap.SubCollections.DAYWISE)?.let {
                fireStore.collection(it).document().id
            }
        }
        return null
    }

    /** Puts [wrap] in its document's cache, as if the store had sent it. */
    fun updateCache(wrap: WorkoutDayWiseWrap) {
        // MutableLiveData.setValue must be called on the main thread; the LiveData is created here
        // when no observer has asked for this path yet.
        docsLiveData.getOrPut(wrap.remotePath) { MutableLiveData() }.value = Resource(wrap)
    }

    /**
     * Returns a LiveData that never emits when there is no user or no document path.
     */
    fun getWorkoutDayWiseById(id: String): LiveData<Resource<WorkoutDayWiseWrap>> {
        UserRepository.getCurrentUser()?.let { user ->
            return user.documentOfCollection(UserWrap.SubCollections.DAYWISE, id)?.let { get(it) }
                ?: MutableLiveData()
        } ?: return MutableLiveData()
    }


    /**
     * Replaces exHistory with one entry per exercise log, so exercises no longer logged drop out.
     * A null wrap does nothing.
     */
    fun syncExHistory(wrap: WorkoutDayWiseWrap?) {
        val exLogHistory = mutableMapOf<String, ExerciseInfo>()
        val globalHistory = AppInfoRepository.cachedExerciseInfoCopy?.data
        wrap?.dayWise?.log?.forEach { exPerformedLogs ->
            exPerformedLogs.value.firstOrNull()?.ref_type?.let { refType ->
                val dayWise = wrap.dayWise
                // The key is the last "/" segment of the log key's first ":" segment, plus the
                // first entry's ref_type. "a/b/e12:3" with ref_type R gives "e12:R". Logs whose
                // first entry has no ref_type are skipped.
                exPerformedLogs.key.split(":").firstOrNull()?.split("/")?.lastOrNull()?.let { key ->
                    val eid = "$key:$refType"
                    // Notes come from this record's previous exHistory first, then from the cached
                    // global exercise info.
                    if (exPerformedLogs.value.any {workout-> !workout.isEmpty() }) {
                        // Add only if log is not empty
                        exLogHistory.put(eid, ExerciseInfo(log = exPerformedLogs.value.map { workout ->
                            ExLogs(weight = workout.value1,
                                reps = workout.value2,
                                completed = workout.completed, ref_type = workout.ref_type,
                                eid = workout.eid,
                                name = workout.name)
                        }.toMutableList(), startTime = dayWise.start_time, notes = dayWise.exHistory?.get(eid)?.notes ?: globalHistory?.get(eid)?.notes))
                    }
                }
            }
        }
        wrap?.dayWise?.exHistory = exLogHistory
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        super.onDocumentSnapshot(remotePath, snapshot)

        // A missing or empty document reaches observers as an error Resource instead of a wrap.
        if (snapshot == null || !snapshot.exists() || snapshot.data == null) {
            docsLiveData[remotePath]!!.value = Resource(Exception("Workout Daywise could not be parsed"))
            return
        }
        val dayWise = snapshot.toObject(WorkoutDayWise::class.java)?.withId(snapshot.id) as WorkoutDayWise
        val wrap = WorkoutDayWiseWrap(snapshot.id, snapshot.reference.path, dayWise)
        docsLiveData[remotePath]!!.value = Resource(wrap)
    }

    /**
     * Does nothing when the stored user id is blank or null. The delete task is started but its
     * result is not observed.
     */
    private fun deleteDayWise(dayWiseId: String) {
        preference.userId?.ifBlank { null }?.let { userId ->
            val docPath = FBCollection.WorkoutDayWise.getDocPath(userId, dayWiseId)
            fireStore.document(docPath).delete()
        }

    }


    fun deleteWorkout(dayId: String, wId: String, bundle: WorkoutPassableBundle?) {
        preference.userId?.ifBlank { null }?.let { userId ->
            val activePlan = PlanRepository.activePlan
            val planId = activePlan?.id ?: "free"
            // For day "d3", workout "w7" and no active plan, this gives "d3:w7:workout:free"; the
            // aggregate entry key is "d3:w7".
            val dayWiseDocId = dayId + ":" + wId + ":workout:" + planId
            (Repo.get() as IFDAggregateWorkoutRepo).deleteWorkoutEntry(userId, "$dayId:$wId")
            (Repo.get() as IFDAggregateODWorkoutRepo).deleteWorkout(userId, dayId, wId)
            // Only progresses with a non-null day index have their program-progress entry removed.
            bundle?.loggableProgresses()?.forEach {
                it.second?.let { dayIndex ->
                    (Repo.get() as IFDAggregateProgramProgressRepo).deleteWorkoutFromProgramProgress(planId = planId, programId = it.first, dayIndex = dayIndex, workoutId = wId)
                }
            }
            // The day-wise document is removed last, after every aggregate entry derived from it.
            deleteDayWise(dayWiseDocId)
        }
    }

}
