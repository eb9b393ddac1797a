package com.seltafen.fitness.ui.workout

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.chromecast.ChromeCastStatus
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.modules.workout.DingWhistle
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.fitness.ui.workout.delegates.RDPlaybackSessionImpl
import com.seltafen.fitness.ui.workout.delegates.WebVideoCastSessionImpl
import com.seltafen.repository.components.ExerciseInfoWrap
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.prefs.AppPreference
import kotlin.math.roundToInt

class LiveWorkoutViewModel(app: Application, private val appPreference: AppPreference) :
    BaseWorkoutViewModel(app, appPreference),
    IRDPlaybackSession by RDPlaybackSessionImpl(),
    IWebVideoCastSession by WebVideoCastSessionImpl() {

    private var mCastStatus = ChromeCastStatus.LOCAL
    var durationCounter: DurationCounter? = null
    var restCounter: RestCounter? = null
    var preDurationCounter: PreDurationCounter? = null
    var amrapCounter: AmrapCounter? = null
    var emomCounter: EmomCounter? = null
    var lastRestCountTillFinish = 0
    var lastExerciseCountTillFinish = 0
    /**
     * Starts at -1, unlike rest and exercise, so "never ticked" differs from the 0 that onFinish
     * writes.
     */
    var lastPreExerciseCountTillFinish = -1
    var lastAmrapCountTillFinish = -1
    var lastEmomCountTillFinish = -1
    var appBackgroundTime: Long = 0
    var isAppInBackground: Boolean? = false
    var totalActiveTimeElapsed: Int = 0
    var isPreDurationComplete = true
    var headerHeight = 0
    var isLooping = false
    var counterShown = false
    var isInfoShown = false
    var noVideo: Boolean = false
    var isTv: Boolean = false

    private val weekWrapLiveData = MutableLiveData<WeekWrap>()

    private val exerciseObserver = ExerciseObserver()

    /**
     * Ignores the resource's content; each change just triggers postList.
     */
    inner class ExerciseObserver : Observer<Resource<ExerciseWrap>> {
        override fun onChanged(t: Resource<ExerciseWrap>) {
            postList()
        }
    }

    private val vimeoConfigLiveData = MutableLiveData<Resource<VimeoConfig>>()

    /* Live Datas for UI Cells */
    internal val stateCells = arrayListOf<BaseExCell>()
    val exercisesMediatorLiveData = MediatorLiveData<Resource<ExerciseWrap>>()
    val stateCellsLiveData = MutableLiveData<List<Cell>>()
    val advanceModeCellsLiveData = MutableLiveData<List<Cell>>()
    val exerciseReloadLiveData = MutableLiveData<Cell>()
    val durationTimerLiveData = MutableLiveData<Int>()
    val preDurationTimerLiveData = MutableLiveData<Int>()
    val startCueSpeechLiveData = MutableLiveData<Int>(null)
    val restTimerLiveData = MutableLiveData<Int>()
    val amrapTimerLiveData = MutableLiveData<Int>()
    val emomTimerLiveData = MutableLiveData<Int>()
    val showLoggerLiveData = MutableLiveData<Boolean>()
    val upcomingCellLiveData = MutableLiveData<Cell>()
    val activeIndexLiveData = MutableLiveData<Int>()
    val pauseListener = MutableLiveData<Boolean>()
    val chronometerPauseListener = MutableLiveData<Boolean>()
    val pickerMode = MutableLiveData<Boolean>()
    val immersiveMode = MutableLiveData<Boolean>()
    val advanceMode = MutableLiveData<Boolean>(advanceModePref)
    val unfinishedExerciseLiveData = MutableLiveData<Boolean>()
    val chronometerUpdate = MutableLiveData<Boolean>()
    val chronometerForwardBy = MutableLiveData<Int>()
    val countDownAboutToFinish = MutableLiveData<Boolean>()
    val requestRemotePlaybackLiveData = MutableLiveData<Boolean>(false)
    val requestWebVideoCastLiveData = MutableLiveData<Boolean>(false)
    val requestChromecastLiveData = MutableLiveData<Boolean>(false)
    val requestExerciseGraphLiveData = MutableLiveData<Int>(-1)
    val onRmUpdateLiveData = MutableLiveData<Boolean>(false)

    init {
        pickerMode.postValue(startsInListMode)
    }

    /**
     * Every whistle type starts as not yet played.
     */
    val dingMap: MutableMap<String, Boolean> = mutableMapOf(
        DingWhistle.Duration.key to false,
        DingWhistle.PreDuration.key to false,
        DingWhistle.Emom.key to false,
        DingWhistle.Rest.key to false
    )

    fun setUp(workoutPassableBundle: WorkoutPassableBundle) {
        mWorkoutPassableBundle = workoutPassableBundle
        dayId = mWorkoutPassableBundle.dayId
        // Pauses before the day and cells are built.
        requestPause()
        mWorkoutPassableBundle.baseWorkout?.also {

            initDayWise(it)

            // Single-video workouts get no state cells and attach no exercise sources.
            if (it.isSingleVideo != true) {
                makeStateCells(it)
            }
        }
    }

    override fun onDayWiseSynced() {
        activeIndexLiveData.postValue(activeIndex)
        postList()
    }

    private fun makeStateCells(workout: Workout) {
        // Cells are rebuilt from scratch, but sources added to the mediator by earlier calls are
        // not removed here.
        stateCells.clear()
        workout.wOGroups?.forEachIndexed { gIndex, group ->

            group.exerciseMetaList?.forEach { exerciseMeta: ExerciseMeta ->
                exerciseMeta.refPath?.let {
                    // Exercises are fetched in the workout's scope when the workout has an id
                    val exercise = if (workout.id != null) ExerciseRepository.get(it,
                        workout.id ?: ""
                    ) else ExerciseRepository.get(it)
                    // All exercises share one observer, so any emission from any of them reposts
                    // the whole list.
                    exercisesMediatorLiveData.addSource(
                        exercise,
                        exerciseObserver
                    )
                }
            }

            stateCells.addAll(makeGroupCells(gIndex, group))
        }

        val data = AppInfoRepository.observeExerciseInfo() as LiveData<Resource<ExerciseInfoWrap>>
        exercisesMediatorLiveData.addSource(data, exerciseInfoObserver)

        postList()
    }

    var firstCastStreamMedia: ChromecastPlayableVideo? = null
    var secondCastStreamMedia: ChromecastPlayableVideo? = null

    val singleStreamLiveData = MutableLiveData<ResolvedMediaModel>()
    val multipleStreamLiveData =
        MutableLiveData<Pair<ResolvedMediaModel, ResolvedMediaModel>>()
    /**
     * Tick interval shared by the three second-based counters.
     */
    private val COUNTER_DELAY_IN_MILLIS: Long = 100
    val gckItems = HashMap<String, Int>()
    val mediaQueueItemMap = HashMap<String, QueueingPlayerItem>()

    private val exerciseInfoObserver =
        Observer<Resource<ExerciseInfoWrap>> { resource ->
            if (resource.isSuccessful() && (AppInfoRepository.cachedExerciseInfoCopy == null)) {
                resource.data()?.let { it ->
                    AppInfoRepository.cachedExerciseInfoCopy = ExerciseInfoWrap(
                        it.id,
                        it.remotePath,
                        it.data.toMutableMap()
                    )
                }
            }
        }
    var mCastSessionId: String? = null

    private val mCastStatusLive = MutableLiveData<Event<ChromeCastStatus>>()
    private var mPlayerTarget = VideoPlayerTarget.LOCAL
    private val mPlayerTargetLive = MutableLiveData<VideoPlayerTarget>()
    private val mConnectionLive = MutableLiveData<Event<Boolean>>(Event(isConnected()))

    /**
     * Takes whole seconds and ticks every 100 ms, so the shown second is rounded to the nearest
     * one: 4,450 ms left shows 4 and 4,500 ms shows 5.
     */
    inner class DurationCounter(millis: Long) : CountDownTimer(millis * 1000, COUNTER_DELAY_IN_MILLIS) {
        override fun onTick(millisUntilFinished: Long) {
            val toFinish = (millisUntilFinished / 1000F).roundToInt()
            // Stored one above the shown count, so it stays at 1 or more while ticking; only
            // onFinish sets it to 0.
            lastExerciseCountTillFinish = toFinish + 1
            durationTimerLiveData.postValue(toFinish)

            // The whistle only sounds when the active item asks for this type; the map entry then
            // records that this phase's cue has played.
            if (activeItemWrap?.item?.getDingWhistleType() == DingWhistle.Duration) {
                if (shouldPlayDingWhistle(DingWhistle.Duration)) {
                    playWhistle(mContext, DingWhistle.Duration)
                    dingMap.put(DingWhistle.Duration.key, true)
                }
            }
        }

        override fun onFinish() {
            lastExerciseCountTillFinish = 0
            requestEndFlip()
        }
    }

    inner class PreDurationCounter(millis: Long) : CountDownTimer(millis * 1000, COUNTER_DELAY_IN_MILLIS) {
        override fun onTick(millisUntilFinished: Long) {
            val toFinish = (millisUntilFinished / 1000F).roundToInt()
            lastPreExerciseCountTillFinish = toFinish
            preDurationTimerLiveData.postValue(toFinish)
            if (activeItemWrap?.item?.getDingWhistleType() == DingWhistle.PreDuration) {
                if (shouldPlayDingWhistle(DingWhistle.PreDuration)) {
                    playWhistle(mContext, DingWhistle.PreDuration)
                    dingMap.put(DingWhistle.PreDuration.key, true)
                }
            }
        }

        /**
         * The count is zeroed and the list reposted before the phase is marked complete and
         * playback resumes. Rest then starts only if the workout has not ended and rest is not
         * paused.
         */
        override fun onFinish() {
            lastPreExerciseCountTillFinish = 0
            postList()
            isPreDurationComplete = true
            requestPause(false)

            if(!ended && !restPaused)
                requestRestStart()
        }
    }

    inner class RestCounter(millis: Long) : CountDownTimer(millis * 1000, COUNTER_DELAY_IN_MILLIS) {
        override fun onTick(millisUntilFinished: Long) {
            val toFinish = (millisUntilFinished / 1000F).roundToInt()
            lastRestCountTillFinish = toFinish
            restTimerLiveData.postValue(toFinish)
            // Unlike the other counters, rest does not check the active item's whistle type before
            // the cue.
            if (shouldPlayDingWhistle(DingWhistle.Rest)) {
                playWhistle(mContext, DingWhistle.Rest)
                dingMap.put(DingWhistle.Rest.key, true)
            }
        }

        /**
         * Resets the navigation flags and the rest pause before the list is reposted, so the new
         * list reflects them.
         */
        override fun onFinish() {
            lastRestCountTillFinish = 0
            setNeedPrevious(false)
            shouldDisableShowFinishButton = false
            shouldDisableShowPreviousButton = false
            restPaused = false
            AnalyticsUtil.restFinished()
            // Reads the last value delivered to the main thread. Only when it reached 0 is the
            // next item's rest cut to 0, and only if that item is a RestWrap.
            if (restTimerLiveData.value == 0)
                (fetchNext() as? RestWrap)?.duration = 0
            postList()
            requestRestFinish()
        }
    }

    /**
     * Unlike the duration, pre-duration and rest counters, this takes milliseconds and a
     * caller-chosen interval, not seconds.
     */
    inner class AmrapCounter(millis: Long, interval: Long) : CountDownTimer(millis, interval) {
        override fun onTick(millisUntilFinished: Long) {
            val toFinish = (millisUntilFinished / 1000F).roundToInt()
            lastAmrapCountTillFinish = toFinish
            // setValue must run on the main thread, so this holds only while the timer is created
            // on a main-looper thread; the other counters use postValue.
            amrapTimerLiveData.value = toFinish
        }

        override fun onFinish() {
            lastAmrapCountTillFinish = 0
            amrapTimerLiveData.value = 0
        }
    }

    inner class EmomCounter(millis: Long, interval: Long) : CountDownTimer(millis, interval) {
        override fun onTick(millisUntilFinished: Long) {
            val toFinish = (millisUntilFinished / 1000F).roundToInt()
            lastEmomCountTillFinish = toFinish
            emomTimerLiveData.postValue(toFinish)
            if (activeItemWrap?.item?.getDingWhistleType() == DingWhistle.Emom) {
                if (shouldPlayDingWhistle(DingWhistle.Emom)) {
                    playWhistle(mContext, DingWhistle.Emom)
                    dingMap.put(DingWhistle.Emom.key, true)
                }
            }
        }

        override fun onFinish() {
            lastEmomCountTillFinish = 0
            emomTimerLiveData.postValue(0)

            requestEmomFinish()
        }
    }
}
