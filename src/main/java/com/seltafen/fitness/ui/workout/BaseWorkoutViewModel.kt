/*
 * Holds the state shared by workout screens, namely playback and coaching settings and the
 * day-wise record of the current workout. Each setting reads AppPreference first, then the
 * trainer's workout config, then a fixed default. initDayWise subscribes to the repository's
 * day-wise record, puts a working copy in WorkoutDayWiseRepository.localCopy and snapshots it into
 * dayWiseInitialState. The update, complete and feedback methods change localCopy in place and
 * persist it through saveState, while purgeDayWise rolls it back to the snapshot.
 * mWorkoutPassableBundle must be assigned before dayId, workout, programMeta or initDayWise are
 * used.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.cell.homeActivity.getChallengeMetaList
import com.seltafen.fitness.modules.workout.ExerciseType
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.speech.TTSHelper
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutMode
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.domain.WorkoutSource
import com.seltafen.repository.platform.data.domain.program.ProgramMeta
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Subclasses can override markComplete, onDayWiseSynced and onDayWiseCopy. initDayWise also checks
 * whether this instance is a MarkCompleteViewModel to pick the record mode.
 */
open class BaseWorkoutViewModel(val app: Application, private val appPreference: AppPreference) :
    BaseScopeViewModel(app) {

    /**
     * initDayWise adds the repository source here but never sets a value. The source callback only
     * runs while this mediator has an active observer.
     */
    val dayMediatorLiveData = MediatorLiveData<WorkoutDayWiseWrap?>()
    /**
     * Receives localCopy after initDayWise has built the working copy and its snapshot.
     */
    val dayWiseLiveData = MutableLiveData<WorkoutDayWiseWrap?>()

    val startWorkoutLiveData = MutableLiveData<Boolean>()
    val workoutFinishLiveData = MutableLiveData<Boolean>()

    /**
     * Reading dayId, workout or programMeta before this is assigned throws;
     * isWorkoutPassableBundleInitialized lets callers check first.
     */
    protected lateinit var mWorkoutPassableBundle: WorkoutPassableBundle
    /**
     * Snapshot of the record taken in onDayWiseCopy, which purgeDayWise restores when the user
     * quits.
     */
    private var dayWiseInitialState: WorkoutDayWiseWrap? = null
    /**
     * For OD workouts, the cached record of the original day, which purgeDayWise writes back.
     */
    private var originalDayWiseInitialState: WorkoutDayWiseWrap? = null
    val isWorkoutPassableBundleInitialized get() = ::mWorkoutPassableBundle.isInitialized
    var activeIndex = 0

    var dayId: String?
        get() = mWorkoutPassableBundle.dayId
        set(value) {
            // A null value is stored as an empty string, so the getter then returns "" rather than
            // null.
            mWorkoutPassableBundle.dayId = value ?: ""
        }

    var workout
        get() = mWorkoutPassableBundle.baseWorkout
        private set(value) {
            mWorkoutPassableBundle.baseWorkout = value
        }

    var programMeta: ProgramMeta?
        get() = mWorkoutPassableBundle.getPrimaryProgramMeta()
        set(value) {
            // Replaces the whole list with a one-element list, or with an empty list when the
            // value is null.
            mWorkoutPassableBundle.programMetaList = value?.let {
                listOf(it)
            } ?: listOf()
        }

    val workoutPassableBundle get() = mWorkoutPassableBundle

    /**
     * Read once when the view model is built, so later trainer changes are not seen; defaults to 5
     * when there is no config.
     */
    val exerciseStartDelay =
        TrainerRepository.trainer?.trainer?.workoutConfig?.exerciseStartDelay ?: 5

    val videoNoLoopMute = TrainerRepository.trainer?.trainer?.workoutConfig?.noLoopMute ?: false

    /**
     * The setter writes only the preference, so after the first change the user's choice wins over
     * the trainer config.
     */
    var autoScrollEnabled
        get() = appPreference.autoScrollEnabled
            ?: TrainerRepository.trainer?.trainer?.workoutConfig?.autoForward ?: true
        set(value) {
            appPreference.autoScrollEnabled = value
        }

    var videoMute
        get() = appPreference.videoMute
            ?: TrainerRepository.trainer?.trainer?.workoutConfig?.muteByDefault ?: false
        set(value) {
            appPreference.videoMute = value
        }

    var prepTime
        get() = appPreference.prepTime ?: true
        set(value) {
            appPreference.prepTime = value
        }

    var bgMusic
        get() = appPreference.bgMusic
        set(value) {
            appPreference.bgMusic = value
        }

    var showVideo
        get() = appPreference.showVideo
        set(value) {
            appPreference.showVideo = value
        }

    var logRepWeight
        get() = appPreference.logRepWeight
            ?: TrainerRepository.trainer?.trainer?.workoutConfig?.logRepsWeight ?: true
        set(value) {
            appPreference.logRepWeight = value
        }

    var speechAssistance: Boolean
        get() {
            // A stored preference wins. Otherwise speech is on only when a config exists and
            // utteranceMuted is exactly false, so a null flag or a missing config leaves it off.
            var enabled = appPreference.ttsEnabled
            if (enabled == null) {
                enabled = TrainerRepository.trainer?.trainer?.workoutConfig?.let {
                    it.utteranceMuted == false
                } ?: false
            }
            return enabled
        }
        set(value) {
            appPreference.ttsEnabled = value
        }


    var exerciseDing
        get() = appPreference.exerciseDing ?: TrainerRepository.trainer?.trainer?.workoutConfig?.exerciseDing
                    ?: false
        set(value) {
            appPreference.exerciseDing = value
        }

    val startsInListMode: Boolean
        get() {
           return appPreference.startsInListMode
                ?: TrainerRepository.trainer?.trainer?.workoutConfig?.startsInListMode ?: false
        }

    val advanceModePref: Boolean
        get() {
            // The trainer feature flag gates the mode: unless it is true, the result is false
            // whatever the user preference says.
            val enabled = TrainerRepository.trainer?.featureWorkoutAdvanceMode == true
            if (!enabled) {
                return false
            }
            return appPreference.advanceMode
                ?: TrainerRepository.trainer?.trainer?.workoutConfig?.advancedWorkoutMode
                ?: false
        }

    val onCompleteLaterLive = MutableLiveData<Event<Boolean>>()
    val onMarkCompleteLive = MutableLiveData<Event<Boolean>>()
    /**
     * Emitted by purgeDayWise once the rollback has been written.
     */
    val onQuiteCompleteLive = MutableLiveData<Event<Boolean>>()

    /**
     * Created with the view model and shut down in onCleared.
     */
    var ttsHelper: TTSHelper? = TTSHelper(app.baseContext)

    val utteranceLiveData get() = ttsHelper?.utteranceLD

    /**
     * Set by markComplete. completeLater emits onCompleteLaterLive only while this is true.
     */
    var userInitiatedExit = false

    fun initDayWise(workout: Workout) {
        // Uses Manual mode only for a MarkCompleteViewModel outside a live workout, and Live
        // otherwise. With no id nothing is subscribed.
        val id = mWorkoutPassableBundle.getWorkoutDayWiseId(
            if (this !is MarkCompleteViewModel || isDuringLiveWorkout) WorkoutMode.Live else WorkoutMode.Manual
        )
            ?: return
        val originalDayId = mWorkoutPassableBundle.originalDayId
        if (mWorkoutPassableBundle.isODWorkout()) {
            // When the record id does not start with the original day id, caches that day's record
            // for a later restore. For example, original day "d1", workout "w9" and no active plan
            // give the key "d1:w9:workout:free".
            if (!originalDayId.isNullOrBlank() && !id.startsWith(originalDayId)) {
                val planId = PlanRepository.activePlan?.id ?: "free"
                WorkoutDayWiseRepository.getCachedData(
                    WorkoutDayWiseWrap.make(
                        "${mWorkoutPassableBundle.originalDayId}:${workout.id}:workout:$planId"
                    ).remotePath
                )?.let { cachedData ->
                    originalDayWiseInitialState = cachedData
                }
            }
        }
        // For non-manual workouts that already have a localCopy, the copy is kept and only advance
        // mode reacts to a successful load. Otherwise the copy is rebuilt from the loaded data, or
        // created fresh on failure or empty data.
        dayMediatorLiveData.addSource(WorkoutDayWiseRepository.getWorkoutDayWiseById(id)) { resource ->
            if (workout.type != HomeDataUtils.WorkoutTypes.MANUAL.value && WorkoutDayWiseRepository.localCopy != null) {
                if (advanceModePref && resource.isSuccessful()) {
                    onDayWiseSynced()
                }
            } else {
                if (resource.isSuccessful()) {
                    resource.data()?.let { data ->
                        WorkoutDayWiseRepository.localCopy = WorkoutDayWiseWrap(
                            data.id,
                            data.remotePath,
                            data.dayWise.copy()
                        )
                    } ?: createDayWiseLocalCopy(id)
                } else {
                    createDayWiseLocalCopy(id)
                }
                // Must follow the assignment above, because it snapshots whatever localCopy holds
                // now.
                onDayWiseCopy()
                // postValue delivers asynchronously, so observers receive the copy after this
                // callback returns.
                dayWiseLiveData.postValue(WorkoutDayWiseRepository.localCopy)
            }
        }
    }

    internal fun createDayWiseLocalCopy(
        id: String
    ) {
        // Replaces any existing working copy, discarding unsaved edits.
        WorkoutDayWiseRepository.localCopy = WorkoutDayWiseWrap.make(id)
    }

    /**
     * Prepares the working copy for a new session. For example, dayId "d3" and workout "w9" give
     * workoutId "d3:w9", and a null workout id gives "d3:null".
     */
    fun setDayWiseState() {
        WorkoutDayWiseRepository.localCopy?.let { wrap ->
            val planId = PlanRepository.activePlan?.id ?: "free"
            wrap.dayWise.workoutId = "${dayId}:${workout?.id}"
            wrap.dayWise.plan_id = planId
            wrap.dayWise.type = HomeDataUtils.WorkoutTypes.WORKOUT.value
            wrap.dayWise.start_time = Timestamp(Date())
            wrap.dayWise.apply {
                // Repeating a finished workout clears its progress, durations and log so counting
                // starts from zero.
                if (is_complete) {
                    is_complete = false
                    completed = 0
                    duration = 0
                    act_duration = 0
                    log = null
                }
            }
        }
    }

    fun updateFeedBackType(feedBackType: Int, feedBackMax: Int) {
        // Keeps both the legacy value mapped by WorkoutUtils and the raw V2 value.
        WorkoutDayWiseRepository.localCopy?.dayWise?.feedback =
            WorkoutUtils.getFeedbackValue(feedBackType)
        WorkoutDayWiseRepository.localCopy?.dayWise?.feedbackV2 = feedBackType
        WorkoutDayWiseRepository.localCopy?.dayWise?.feedbackMax = feedBackMax
    }

    fun getWorkoutFeedBackType(): Int {
        // Prefers the V2 value and falls back to converting the legacy feedback field.
        return WorkoutDayWiseRepository.localCopy?.dayWise?.feedbackV2
            ?: WorkoutUtils.getFeedbackV2Value(
            WorkoutDayWiseRepository.localCopy?.dayWise?.feedback
        )
    }

    fun getWorkoutFeedBackMax(): Int? = WorkoutDayWiseRepository.localCopy?.dayWise?.feedbackMax

    fun getWorkoutFeedBackReviewNotes(): String =
        WorkoutDayWiseRepository.localCopy?.dayWise?.notes ?: ""

    fun getDistance() = WorkoutDayWiseRepository.localCopy?.dayWise?.distance ?: 0.0

    fun getBPFeedback(): Map<String, Map<String, Int>> =
        WorkoutDayWiseRepository.localCopy?.dayWise?.bp_feedback ?: HashMap()

    fun updateFeedBackReviewNotes(feedBackNote: String) {
        WorkoutDayWiseRepository.localCopy?.dayWise?.notes = feedBackNote
    }

    fun updateExerciseCount(total: Int) {
        WorkoutDayWiseRepository.localCopy?.dayWise?.exCount = total
        // Also updates the snapshot, so a later purge keeps the new count instead of the old one.
        dayWiseInitialState?.dayWise?.exCount = total
    }

    fun updateCompleted(completed: Int) {
        WorkoutDayWiseRepository.localCopy?.dayWise?.completed = completed
    }

    /**
     * Writes the same value to both duration fields.
     */
    fun updateDuration(duration: Int) {
        WorkoutDayWiseRepository.localCopy?.dayWise?.duration = duration
        WorkoutDayWiseRepository.localCopy?.dayWise?.act_duration = duration
    }

    private fun deleteDayWise() {
        val localCopy = WorkoutDayWiseRepository.localCopy ?: return
        // The day id is the part of the record id before the first colon. For example, "d5:w9"
        // gives "d5", and an original day of "d2" then triggers a delete from "d2".
        val newId = localCopy.id.substringBefore(":")
        val originalDayId = mWorkoutPassableBundle.originalDayId
        if (mWorkoutPassableBundle.isODWorkout()) {
            if (!originalDayId.isNullOrBlank() && newId != originalDayId) {
                val workoutId = workout?.id
                if (originalDayId != null && workoutId != null) {
                    WorkoutDayWiseRepository.deleteWorkout(
                        originalDayId,
                        workoutId,
                        WorkoutPassableBundle(workoutId, originalDayId).apply {
                            this.challengeMetaList =
                                getChallengeMetaList(
                                    originalDayId,
                                    null,
                                    WorkoutSource.EXPLORE.value
                                )
                        }
                    )
                }
            }
        }
    }


    open fun markComplete() {
        // Removes any copy under the original day first, so a moved OD workout is not recorded
        // twice.
        deleteDayWise()
        userInitiatedExit = true
        WorkoutDayWiseRepository.localCopy?.let { wrap ->
            wrap.dayWise.apply {
                // Counts every exercise as done and zeroes heart rate, calories and feedback
                // before saving.
                completed = exCount
                is_complete = true
                cals = 0
                min_hr = 0
                max_hr = 0
                avg_hr = 0
                feedback = 0
                date = Timestamp(Date())
                end_time = Timestamp(Date())
                set_adjust_map = workout?.adjustedSetMap?.toFirebaseMap()
                group_adjustment = workout?.groupAdjustedSetMap?.toFirebaseMap()
                distance = workout?.distance
            }
            saveState()
        }
        // Emitted even when there is no working copy.
        onMarkCompleteLive.value = Event(true)
    }

    /**
     * Follows the same delete-and-save path as markComplete but leaves the record incomplete.
     */
    fun completeLater() {
        deleteDayWise()
        WorkoutDayWiseRepository.localCopy?.let { wrap ->
            wrap.dayWise.apply {
                is_complete = false
                end_time = Timestamp(Date())
                date = Timestamp(Date())
                cals = 0
                min_hr = 0
                max_hr = 0
                avg_hr = 0
                feedback = 0
            }
            saveState()
        }
        if (userInitiatedExit) {
            onCompleteLaterLive.value = Event(true)
        }
    }

    fun updateFeedback(feedBack: Int, feedBackMax: Int, reviewNotes: String) {
        WorkoutDayWiseRepository.localCopy?.let { wrap ->
            wrap.dayWise.apply {
                is_complete = true
                feedback = WorkoutUtils.getFeedbackValue(feedBack)
                feedbackV2 = feedBack
                this.feedbackMax = feedBackMax
                notes = reviewNotes
                // saveState reads localCopy again, which is the same wrap being edited here.
                saveState()
            }
        }
    }

    /**
     * Unlike updateFeedback, this variant leaves feedbackMax unchanged and also stores the
     * body-part feedback.
     */
    fun updateSummaryFeedback(feedBack: Int, reviewNotes: String, bpFeedback: Map<String, Map<String, Int>>) {
        WorkoutDayWiseRepository.localCopy?.let { wrap ->
            wrap.dayWise.apply {
                is_complete = true
                feedback = WorkoutUtils.getFeedbackValue(feedBack)
                feedbackV2 = feedBack
                notes = reviewNotes
                bp_feedback = bpFeedback
                saveState()
            }
        }
    }

    fun getCalories(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.cals ?: 0

    fun getAvgHeartRate(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.avg_hr ?: 0

    fun getMaxHeartRate(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.max_hr ?: 0

    fun getMinHeartRate(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.min_hr ?: 0

    fun getDuration(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.duration ?: 0

    /**
     * Falls back to the current time when there is no record.
     */
    fun getDate(): Timestamp = WorkoutDayWiseRepository.localCopy?.dayWise?.date ?: Timestamp(Date())

    fun getStartTime(): Timestamp =
        WorkoutDayWiseRepository.localCopy?.dayWise?.start_time ?: Timestamp(Date())

    fun purgeDayWise() {
        // If no snapshot was taken, this sets localCopy to null, saveState then does nothing and
        // no cache update happens.
        WorkoutDayWiseRepository.localCopy = dayWiseInitialState
        // An empty snapshot means nothing existed before, so the record is deleted under its day
        // prefix instead of being saved.
        if (dayWiseInitialState?.isEmpty() == true) {
            val id = dayWiseInitialState?.id
            val baseId = workout?.id
            if (id != null && baseId != null) {
                WorkoutDayWiseRepository.deleteWorkout(
                    id.substringBefore(":"),
                    baseId,
                    mWorkoutPassableBundle
                )
            }
        } else {
            saveState()
            dayWiseInitialState?.let {
                WorkoutDayWiseRepository.updateCache(it)
            }
        }
        // Runs in both branches and puts back the original day's record for OD workouts.
        originalDayWiseInitialState?.let {
            WorkoutDayWiseRepository.updateDayWise(it, mWorkoutPassableBundle)
        }
        onQuiteCompleteLive.value = Event(true)
    }

    protected fun saveState() {
        // Without a working copy nothing is written.
        val localCopy = WorkoutDayWiseRepository.localCopy ?: return
        // An empty id means the record was never stored, so it is added; otherwise the existing
        // one is updated.
        if (localCopy.id.isEmpty()) {
            WorkoutDayWiseRepository.addWorkoutDayWise(localCopy, mWorkoutPassableBundle)
        } else {
            WorkoutDayWiseRepository.updateDayWise(localCopy, mWorkoutPassableBundle)
        }
    }

    fun isLoggableWorkout(): Boolean {
        // True only for WORKOUT-type workouts with at least one REPS or REPS_W_WEIGHT exercise.
        // The inner return leaves the whole method at the first match.
        if (workout?.type.equals(HomeDataUtils.WorkoutTypes.WORKOUT.value)) {
            workout?.let {
                it.wOGroups?.forEach {  workoutGroup ->
                    workoutGroup.exerciseMetaList?.forEach {  exerciseMeta ->
                        if (exerciseMeta.ref_type == ExerciseType.REPS.value || exerciseMeta.ref_type == ExerciseType.REPS_W_WEIGHT.value) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Called only from initDayWise, for a non-manual workout in advance mode after a successful
     * load.
     */
    open fun onDayWiseSynced() {}

    open fun onDayWiseCopy() {
        // Attaches the workout's meta, source and alternate id to the working copy before the
        // snapshot is taken.
        WorkoutDayWiseRepository.localCopy?.let { wrap ->
            wrap.dayWise.meta = workout
            wrap.dayWise.source = workout?.source
            wrap.dayWise.pId = workout?.isAlternateTo
            // Rebuilds the log map with a copy of each WorkoutLog, so edits to the working copy's
            // logs do not reach the snapshot.
            val updatedLog: HashMap<String, ArrayList<WorkoutLog>>? = wrap.dayWise.log?.let { wrapLog ->
                HashMap<String, ArrayList<WorkoutLog>>().apply {
                    wrapLog.forEach { (exId, logs) ->
                        val updatedSetLog = arrayListOf<WorkoutLog>()
                        logs.forEach { updatedSetLog.add(it.copy()) }
                        this[exId] = updatedSetLog
                    }
                }
            }
            val dayWiseCopy = wrap.dayWise.copy()
            dayWiseCopy.log = updatedLog
            // Fills in a missing workoutId in the snapshot, in the same "dayId:workoutId" form
            // that setDayWiseState uses.
            if (dayWiseCopy.workoutId.isEmpty()) {
                dayWiseCopy.workoutId = "${dayId}:${workout?.id}"
            }
            dayWiseInitialState = WorkoutDayWiseWrap(wrap.id, wrap.remotePath, dayWiseCopy)
        }
    }

    fun isUttering(): Boolean {
        return ttsHelper?.isUttering() ?: false
    }


    override fun onCleared() {
        super.onCleared()
        // ttsHelper stays non-null after shutdown, so later calls still reach the helper.
        ttsHelper?.shutdown()
    }

    fun showManualCompletion(): Boolean {
        return mWorkoutPassableBundle.showManualCompletion()
    }

    /**
     * Get request string and speech for that string from TTS helper.
     */
    fun requestSpeech(str: String, isExercise: Boolean = false) {
        // When speech assistance is off, the request is dropped without notice.
        if (!speechAssistance) return
        ttsHelper?.speak(str, isExercise)
    }

    /**
     * Returns null when there is no TTS helper.
     */
    fun resetUtteranceLD(): Unit? {
        return ttsHelper?.resetUtteranceLD()
    }
}
