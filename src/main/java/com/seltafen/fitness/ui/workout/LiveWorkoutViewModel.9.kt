package com.seltafen.fitness.ui.workout

import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.chromecast.ChromeCastStatus
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.model.misc.MediaCastModel
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys

class LiveWorkoutViewModel : BaseWorkoutViewModel(),
    IRDPlaybackSession,
    IWebVideoCastSession {



    private var isInfoShown: Boolean = false
    
    private var preDurationCounter: PreDurationCounter? = null
    private var durationCounter: DurationCounter? = null
    internal val stateCells  : ArrayList<BaseExCell> = ArrayList()
    private var restCounter: RestCounter? = null
    private var lastRestCountTillFinish: Int = 0
    private var lastExerciseCountTillFinish : Int = 0
    private  val startCueSpeechLiveData: MutableLiveData<Int?> = MutableLiveData()
    private val pauseListener: MutableLiveData<Boolean> = MutableLiveData()
    private val chronometerPauseListener: MutableLiveData<Boolean> = MutableLiveData()
    private var lastPreExerciseCountTillFinish: Int = 0
    private var lastEmomCountTillFinish : Int    = 0
    private var isPreDurationComplete: Boolean = false
    private var totalActiveTimeElapsed: Int = 0
    private val gckItems : HashMap<String , Int> = HashMap()
    private val mediaQueueItemMap : HashMap<String, QueueingPlayerItem> = HashMap()
    private lateinit var mCastStatus : ChromeCastStatus
    private val mCastStatusLive : MutableLiveData<Event<ChromeCastStatus>> = MutableLiveData()
    private  var mCastSessionId : String?= null

    private lateinit var mPlayerTarget : VideoPlayerTarget
    private val mPlayerTargetLive : MutableLiveData<VideoPlayerTarget> = MutableLiveData()



    private fun pauseCounters() {
        if(activeIndex >= stateCells.size)
            return

        val cell = stateCells[activeIndex]

        when (cell) {
            is RestCell -> {
                restCounter?.cancel()
            }

            is ExerciseCell -> {
                // Only primary-duration exercises run counters, so only they are cancelled and
                // have their speech cue cleared.
                if (isPrimaryDuration(cell)) {
                    startCueSpeechLiveData.value = null
                    resetUtteranceLD()
                    preDurationCounter?.cancel()
                    durationCounter?.cancel()
                }
            }
        }
        // AMRAP and EMOM are paused whatever the active cell is.
        pauseAmrap()
        pauseEmom()
    }

    private fun resumeCounters() {
        if (activeIndex >= stateCells.size) {
            return
        }

        val cell = stateCells[activeIndex]

        if (cell is RestCell) {
            // Cancelling every counter first keeps only the rest counter running.
            preDurationCounter?.cancel()
            durationCounter?.cancel()
            restCounter?.cancel()
            // The counter restarts from the remaining seconds: 12 seconds left becomes a 12000 ms
            // counter ticking every 1000 ms.
            restCounter = RestCounter(lastRestCountTillFinish * 1000L, 1000)
            restCounter?.start()
        }
        if (cell is ExerciseCell&& isPrimaryDuration(cell)) {
            // A pending pre-countdown takes precedence. The main duration resumes only once it is
            // used up.
            if (lastPreExerciseCountTillFinish > 0) {
                startPreDurationCounter()
            } else if (lastExerciseCountTillFinish > 0) {
                startDurationCounter()
            }
        }

        if (cell is ExerciseCell && isAmrap(cell)) {
            resumeAmrap()
        }

        if (cell is ExerciseCell && isEmom(cell)) {
            if (lastEmomCountTillFinish > 0) {
                    resumeEmom()
            }
        }
    }

      fun onAppBackground (){
            if(!userInitiatedExit)
                completeLater()
      }


    fun requestPause(onlyExercise : Boolean = false) {
        isInfoShown = onlyExercise
        // An exercise-only pause has no effect during rest.
        if (onlyExercise && getActiveCell() is RestCell) {
            return
        }
        pauseCounters()
        pauseListener.postValue(true)
        // An exercise-only pause leaves the chronometer running.
        if (!onlyExercise) {
            chronometerPauseListener.postValue(true)
        }
    }


    fun requestResume() {
        isInfoShown = false
        // Counters and playback resume only for single-video workouts or outside advance mode. The
        // chronometer always resumes.
        if ((workout?.isSingleVideo() == true) || !advanceModePref) {
            resumeCounters()
            pauseListener.postValue(false)
        }
        chronometerPauseListener.postValue(false)
    }

    fun setActiveTimeElapsed(secs : Int){
        totalActiveTimeElapsed = secs
    }

    fun canLog() : Boolean {
        if (logRepWeight) {
            val cell = getActiveCell()
            return if (cell !is ExerciseCell) {
                false
            } else {
                // endTime is stamped on every check, even when logging is then refused.
                cell.endTime = System.currentTimeMillis()
                if (!hasCompletedThreshold(cell)) {
                    return false
                }
                if (isPrimaryDuration(cell)) {
                    // Duration exercises can log only after the pre-countdown has finished, and
                    // never on per-side index 1.
                    if (!isPreDurationComplete || cell.perSideIndex == 1) {
                        return false
                    }
                }
                if(isPrimaryDuration(cell) && cell.exTrackerSecondary == null){
                    return  false
                }
                return true
            }
        }
        return false
    }

    private fun syncCompleted(dayWiseWrap: WorkoutDayWiseWrap) {
        // An AMRAP group counts once if any log is completed, so three AMRAP logs with two
        // completed add 1, while a normal group with the same logs adds 2. With no log map at all,
        // completed is left unchanged.
        dayWiseWrap.dayWise.completed = (dayWiseWrap.dayWise.log?.entries?.map { (key, v) ->
            // An AMRAP group counts once if any of its logs is completed
            val completedSetCount = if (key.syncCompletedGroupOf()?.type == WorkoutSetType.AMRAP.value) {
                if (v.any { it.completed }) 1 else 0
            } else {
                v.count { it.completed }
            }
            completedSetCount
        }?.sum() ?: return)
    }

    // Log keys hold the group index after the ':' as "group<index>"
    private fun String.syncCompletedGroupOf(): WOGroup? {
        // Expects keys like "x:group2". An index of -1, or one past the end of woGroups, resolves
        // to no group.
        val groupNumber = this.split(':')[1].replace("group", "").toSafeInt(-1)
        return if (groupNumber == -1) null else workout?.woGroups?.getOrNull(groupNumber)
    }

    fun completeExercise(exCell: ExerciseCell) {
        val localCopy = WorkoutDayWiseRepository.localCopy ?: return
        val key = exCell.logKey()
        // AMRAP always gets one log. Any other group without a set count stops here and logs
        // nothing.
        val sets = if (exCell.group.type == WorkoutSetType.AMRAP.value) 1 else exCell.group.sets() ?: return
        val exercise = exCell.exercise
        val exerciseWrap = exCell.exerciseWrap ?: return
        val logs = localCopy.dayWise.log?.get(key)?.toMutableList() ?: mutableListOf()
        logs.forEachIndexed { index, log ->
            val setIndex = index + 1
            val refType = log.ref_type?.split("_w_") ?: return@forEachIndexed
            val primary = refType.getOrNull(0) ?: return@forEachIndexed
            val secondary: String? = refType.getOrNull(1)

            val primaryTracker = ExTracker.getTrackerType(app, primary, exercise)
            // An RM secondary is looked up as a weight tracker instead.
            val secondaryTracker = secondary?.let { ExTracker.getTrackerType(app, it, exercise) }?.let { if (it is ExTracker.RM) ExTracker.getTrackerType(app, ExerciseTypeKeys.WEIGHT.value, exercise) else it }
            var primaryValue: Double = log.value1 ?: 0.0
            // The fallback to duration or value only decides whether value1 is still empty. It is
            // never written back.
            if (primaryValue == 0.0) {
                primaryValue = if (primaryTracker is ExTracker.Duration) log.duration else log.value
            }

            var secondaryValue: Double = log.value2 ?: 0.0
            if (secondaryValue == 0.0) secondaryValue = log.weight

            // setIndex is 1-based, matching the set number the tracker is asked for.
            if (primaryValue == 0.0) log.value1 = primaryTracker.getPrimaryValue(log.eid, setIndex, key)
            if (secondaryValue == 0.0 && secondaryTracker != null) log.value2 = secondaryTracker.getSecondaryValue(log.eid, setIndex, key)
        }




        // Only when no logs exist yet, one completed log is created per set.
        if(logs.isEmpty()){
            for (i in (0 until sets)) {
                val log = WorkoutLog(0, 0.0, 0, true, ExTracker.getLogTrackerKey(exCell.exercise), 0.0, 0.0, exerciseWrap.id, exerciseWrap.exDetail.nameLocalized)
                logs.add(log)
            }
        }


        if (localCopy.dayWise.log == null) localCopy.dayWise.log = HashMap()
        // Stores a fresh list under the key, replacing whatever list was there.
        localCopy.dayWise.log?.set(key, ArrayList<WorkoutLog>().also { it.addAll(logs) })

        syncCompleted(localCopy)
    }

    fun getMCastStatusLive() = mCastStatusLive

    fun getMPlayerTargetLive() = mPlayerTargetLive

    fun setPlayerTarget(target: VideoPlayerTarget){
        mPlayerTarget = target
        mPlayerTargetLive.postValue(target)
    }

    /**
     * This throws if called before setPlayerTarget.
     */
    fun getPlayerTarget() = mPlayerTarget

    fun setCastStatus(status: ChromeCastStatus, session : String) {
        mCastStatus = status
        mCastSessionId = session
        mCastStatusLive.postValue(Event(mCastStatus))
    }

    fun getWorkoutPlaceholder(): String? {
        return workout?.thumbnail
    }

    fun getCastSupportedTypes(): List<String> = mutableListOf<String>(MediaEnums.VIDEO.value).apply {
        // Video is always supported. Vimeo is added only when the trainer has that feature.
        if(TrainerRepository.trainer?.trainer.features?.vimeo == true)
            add(MediaEnums.VIMEO.value)
    }


    suspend fun fetchCastableItems() {
        val mediaToPlay = getUniqueCastableMedia()
        val castMediaUrl = VimeoRepository.getMediaCastUrls(mediaToPlay)
        // With no cast URLs, the previously built queue is kept as it was.
        if (castMediaUrl.isNullOrEmpty()){
            return
        }
        gckItems.clear()
        mediaQueueItemMap.clear()
        mediaToPlay.forEach { mediaCastModel ->
            val mediaItem = castMediaUrl.firstOrNull { mediaCastModel.id == it.id } ?: return@forEach
            val mediaUri = mediaItem.cast_url ?: return@forEach
            val id = mediaCastModel.id ?: return@forEach
            mediaQueueItemMap[id] = QueueingPlayerItem(
                id = id,
                title = mediaCastModel.title ?: "",
                mediaUri = mediaUri
            )
        }
    }

    private fun getUniqueCastableMedia() : List<MediaCastModel> {
        val mediaCastModelList = mutableListOf<MediaCastModel>()
        val exCells = stateCells.filterIsInstance<ExerciseCell>()
        val ids = mutableSetOf<String?>()
        // Set.add returns false for ids already seen, so only the first cell per exercise id is
        // kept, and null ids count once.
        val filteredExCells = exCells.filter { ids.add(it.exWrap()?.id) }

        filteredExCells.forEach { cell ->
            val mediaUrl = cell.exWrap()?.exDetail?.exerciseMedia ?: return@forEach

            mediaCastModelList.add(
                MediaCastModel(
                    mediaType = MediaEnums.VIDEO.value,
                    url = mediaUrl.url ?: "",
                    mediaId = mediaUrl.videoId ?: "",
                    id = cell.exWrap()?.id,
                    title = cell.exWrap()?.exDetail?.name ?: app.getString(R.string.naText)
                )
            )
        }
        return mediaCastModelList
    }
}
