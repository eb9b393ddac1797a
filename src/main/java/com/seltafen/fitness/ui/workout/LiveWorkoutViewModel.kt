/*
 * Runs a live workout session: it flattens a workout's groups into an ordered list of exercise and
 * rest cells, keeps an active index into that list, and drives countdown timers for exercise prep,
 * timed exercises, rests, AMRAP rounds and EMOM intervals. Every move between cells ends in
 * jumpToIndex. It closes the active cell, writing its set log into the shared day-wise repository
 * copy, and stops set or group timers when a boundary is crossed. It then calls setCurrent to
 * publish the new index and start the timers that cell needs after a short delay. postList syncs
 * every cell with cached exercise data and logs, then republishes both the step list and the
 * advance-mode card list. setUp must run first so the cells exist; pause and resume, background
 * handling, tracker input, history and progression lookups, and the casting and remote-playback
 * helpers all read the same cell list and active index.
 */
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
import androidx.lifecycle.SavedStateHandle
import com.seltafen.fitness.modules.workout.RestAfter
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.WorkoutDetailCardFooterCell
import com.seltafen.fitness.modules.workout.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.modules.workout.WorkoutDetailCardSeperatorCell
import com.seltafen.fitness.modules.workout.WorkoutDetailExerciseSeparatorCell
import com.seltafen.fitness.modules.workout.WorkoutDetailSegmentHeaderCell
import com.seltafen.fitness.modules.workout.WorkoutUserRepCell
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.data.ExerciseTypeWo
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.dump
import kotlinx.coroutines.launch
import androidx.lifecycle.switchMap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.VimeoRepository
import org.koin.java.KoinJavaComponent.inject
import kotlin.math.max
import kotlinx.coroutines.Job
import android.os.Handler
import android.os.Looper
import com.seltafen.fitness.modules.workout.ExerciseTrackerCell
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.support.extension.roundedValueAfterDecimal
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.platform.data.domain.EMOM_TYPE
import com.seltafen.repository.platform.data.domain.TrackerInputType
import com.seltafen.fitness.support.extension.localeDouble
import kotlin.math.min
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.model.misc.MediaCastModel
import com.seltafen.fitness.modules.workout.WorkoutDetailCardExerciseCell
import com.seltafen.repository.data.Media
import com.seltafen.repository.data.config.PlaceholderVideoType
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.ui.workout.delegates.IRDPlayerCallback
import com.seltafen.repository.components.PlaybackSessionWrap
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseType
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMax
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import android.text.format.DateUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastCallback
import com.seltafen.repository.data.PlaybackSessionState

/**
 * Bundle of timer display values; tickingCountDrawable falls back to 0 when not supplied.
 */
data class TimerEntity(val gEnableTimer: Boolean, val gTimerSecond: Int, val restActive: Boolean, val tickingCountText: String, val tickingCountDrawable: Int = 0)

/**
 * Extends BaseWorkoutViewModel and implements the remote-playback and web-video-cast session
 * interfaces by delegation; every interface member overridden further down replaces the delegated
 * one, so those calls reach the private session objects built from the application instead.
 */
class LiveWorkoutViewModel(app: Application, private val appPreference: AppPreference) :
    BaseWorkoutViewModel(app, appPreference),
    IRDPlaybackSession by RDPlaybackSessionImpl(),
    IWebVideoCastSession by WebVideoCastSessionImpl() {
    /**
     * Cast state stored by setCastStatus; it starts as local playback and is republished as a
     * one-shot Event through mCastStatusLive.
     */
    private var mCastStatus = ChromeCastStatus.LOCAL
    /**
     * Each timer kind has its own nullable slot. A CountDownTimer cannot be resumed, so every
     * resume cancels the old instance and builds a new one from the matching remaining-seconds
     * field below.
     */
    var durationCounter: DurationCounter? = null
    var restCounter: RestCounter? = null
    var preDurationCounter: PreDurationCounter? = null
    var amrapCounter: AmrapCounter? = null
    var emomCounter: EmomCounter? = null
    /**
     * Seconds left on the rest and exercise countdowns, rounded on each tick; closeCurrent and
     * resetCurrent zero both, and a zero lets requestDelayedPause pause at once when the app goes
     * to the background.
     */
    var lastRestCountTillFinish = 0
    var lastExerciseCountTillFinish = 0

    /**
     * Seconds left in the prep countdown: -1 before any prep has run and 0 once setDurationCounter
     * takes over, so resumeCounters restarts prep only while the value is above 0.
     */
    var lastPreExerciseCountTillFinish = -1

    /**
     * -1 means no AMRAP or EMOM clock is running for the current group or set; setCurrent starts a
     * new one only while the value is -1, and stopAmrap and stopEmom put it back. canExitAmrap
     * compares the AMRAP seconds against the trainer threshold.
     */
    var lastAmrapCountTillFinish = -1
    var lastEmomCountTillFinish = -1
    /**
     * Stamp and flag set by requestDelayedPause and cleared by onForeground; while the flag is
     * true, the prep, duration, rest and EMOM finish handlers pause the workout instead of
     * advancing it.
     */
    var appBackgroundTime: Long = 0
    var isAppInBackground: Boolean? = false
    /**
     * Chronometer seconds pushed in through setActiveTimeElapsed; closeCurrent reads it to fill
     * the logged value of a timed exercise.
     */
    var totalActiveTimeElapsed: Int = 0
    /**
     * False while a prep countdown is pending or running; jumpToNext then turns a skip into the
     * start of the real duration, and canLog refuses to open the logger.
     */
    var isPreDurationComplete = true
    var headerHeight = 0
    /**
     * Cleared on every jumpToNext; shouldMute reads it to choose between the loop and non-loop
     * mute settings.
     */
    var isLooping = false
    var counterShown = false
    /**
     * True after requestPause(onlyExercise = true); while it is set, finishing timers pause
     * instead of moving on. requestResume clears it.
     */
    var isInfoShown = false
    var noVideo: Boolean = false
    var isTv: Boolean = false
    private val weekWrapLiveData = MutableLiveData<WeekWrap>()
    /**
     * One observer instance is shared by every exercise source that makeStateCells adds to the
     * mediator.
     */
    private val exerciseObserver = ExerciseObserver()

    /**
     * Any change in a watched exercise resource rebuilds both cell lists; the payload itself is
     * ignored because syncState reads cached exercise data.
     */
    inner class ExerciseObserver : Observer<Resource<ExerciseWrap>> {
        override fun onChanged(t: Resource<ExerciseWrap>) {
            postList()
        }
    }

    /**
     * Holds the latest Vimeo config result; getVimeoConfig writes into it and hands it back.
     */
    private val vimeoConfigLiveData = MutableLiveData<Resource<VimeoConfig>>()

    /* Live Datas for UI Cells */
    internal val stateCells = arrayListOf<BaseExCell>()

    /**
     * Collects every exercise LiveData and the exercise-info source; a MediatorLiveData only
     * forwards source updates while it has an active observer, so the screen has to observe it for
     * the lists to refresh.
     */
    val exercisesMediatorLiveData = MediatorLiveData<Resource<ExerciseWrap>>()
    /**
     * The flat step list and the card list built by makeAdvanceModeCells are both posted from the
     * same cells in postList.
     */
    val stateCellsLiveData = MutableLiveData<List<Cell>>()
    val advanceModeCellsLiveData = MutableLiveData<List<Cell>>()
    val exerciseReloadLiveData = MutableLiveData<Cell>()
    /**
     * Remaining-second streams for each timer; null clears a display, and -1 for AMRAP and EMOM
     * marks a stopped round clock.
     */
    val durationTimerLiveData = MutableLiveData<Int>()
    val preDurationTimerLiveData = MutableLiveData<Int>()
    /**
     * Speech cue request: 1 asks for a start cue, 2 for a side-switch cue, and null clears it when
     * the matching countdown actually starts.
     */
    val startCueSpeechLiveData = MutableLiveData<Int>(null)
    val restTimerLiveData = MutableLiveData<Int>()
    val amrapTimerLiveData = MutableLiveData<Int>()
    val emomTimerLiveData = MutableLiveData<Int>()
    /**
     * goToNext sets true and then null, so the logger opens once per request.
     */
    val showLoggerLiveData = MutableLiveData<Boolean>()
    val upcomingCellLiveData = MutableLiveData<Cell>()
    val activeIndexLiveData = MutableLiveData<Int>()
    /**
     * true while paused; chronometerPauseListener separately tracks the session chronometer, which
     * requestPause(onlyExercise = true) leaves running.
     */
    val pauseListener = MutableLiveData<Boolean>()
    val chronometerPauseListener = MutableLiveData<Boolean>()
    val pickerMode = MutableLiveData<Boolean>()
    val immersiveMode = MutableLiveData<Boolean>()
    /**
     * Starts from the stored preference; toggleAdvanceMode updates the LiveData and the preference
     * together.
     */
    val advanceMode = MutableLiveData<Boolean>(advanceModePref)
    val unfinishedExerciseLiveData = MutableLiveData<Boolean>()
    /**
     * chronometerUpdate is set when an exercise closes or a fresh duration starts;
     * chronometerForwardBy carries the seconds to add after the app returns from the background.
     */
    val chronometerUpdate = MutableLiveData<Boolean>()
    val chronometerForwardBy = MutableLiveData<Int>()
    val countDownAboutToFinish = MutableLiveData<Boolean>()
    /**
     * Plain true flags asking the screen to start a playback route; resetPlaybackObservers sets
     * all three back to false.
     */
    val requestRemotePlaybackLiveData = MutableLiveData<Boolean>(false)
    val requestWebVideoCastLiveData = MutableLiveData<Boolean>(false)
    val requestChromecastLiveData = MutableLiveData<Boolean>(false)
    /**
     * -1 means no graph is requested; requestExerciseGraph stores a cell index.
     */
    val requestExerciseGraphLiveData = MutableLiveData<Int>(-1)
    val onRmUpdateLiveData = MutableLiveData<Boolean>(false)

    /**
     * Restores list versus picker mode from the saved preference; postValue defers delivery to the
     * main thread.
     */
    init {
        pickerMode.postValue(startsInListMode)
    }

    /**
     * One-shot flags per countdown so countDownAboutToFinish fires once when a timer reaches
     * DingWhistle.Ding_Whistle_Offset seconds and exercise dings are on; the duration, prep and
     * EMOM flags are cleared each time their timer is started.
     */
    val dingMap: MutableMap<String, Boolean> = mutableMapOf(
        DingWhistle.Duration.key to false,
        DingWhistle.PreDuration.key to false,
        DingWhistle.Emom.key to false,
        DingWhistle.Rest.key to false
    )

    /**
     * Entry point before startWorkout: stores the bundle and day id, pauses everything, starts the
     * day-wise sync through initDayWise and builds the cells. Single-video workouts get no cells,
     * so stateCells stays empty and cell navigation has nothing to move through.
     */
    fun setUp(workoutPassableBundle: WorkoutPassableBundle) {
        mWorkoutPassableBundle = workoutPassableBundle
        dayId = mWorkoutPassableBundle.dayId
        requestPause()
        mWorkoutPassableBundle.baseWorkout?.also {

            initDayWise(it)

            if (it.isSingleVideo != true) {
                makeStateCells(it)
            }
        }
    }

    /**
     * Override hook for the synced day-wise data; republishes the active index and rebuilds the
     * lists so logged sets show.
     */
    override fun onDayWiseSynced() {
        activeIndexLiveData.postValue(activeIndex)
        postList()
    }

    /**
     * Clears and rebuilds stateCells group by group in workout order, and registers each
     * exercise's LiveData so arriving exercise data triggers postList; exercises load under the
     * workout id when the workout has one.
     */
    private fun makeStateCells(workout: Workout) {
        stateCells.clear()
        workout.wOGroups?.forEachIndexed { gIndex, group ->

            group.exerciseMetaList?.forEach { exerciseMeta: ExerciseMeta ->
                exerciseMeta.refPath?.let {
                    // Exercises are fetched in the workout's scope when the workout has an id
                    val exercise = if (workout.id != null) ExerciseRepository.get(it,
                        workout.id ?: ""
                    ) else ExerciseRepository.get(it)
                    // Every exercise source shares exerciseObserver, so any exercise arriving or
                    // changing reposts the whole list.
                    exercisesMediatorLiveData.addSource(
                        exercise,
                        exerciseObserver
                    )
                }
            }

            // The group's position becomes the cells' group index, which later forms the
            // "group<index>" part of log keys.
            stateCells.addAll(makeGroupCells(gIndex, group))
        }

        // The exercise-info source feeds exerciseInfoObserver, which fills the history cache read
        // by getExerciseLogHistory.
        val data = AppInfoRepository.observeExerciseInfo()
        exercisesMediatorLiveData.addSource(data, exerciseInfoObserver)

        postList()
    }

    /**
     * Resolved cast streams for the main media and the background-off media;
     * getChromecastPlayableVideo picks between them.
     */
    var firstCastStreamMedia: ChromecastPlayableVideo? = null
    var secondCastStreamMedia: ChromecastPlayableVideo? = null
    /**
     * resolveStreamUrls posts a single resolved stream here when only one variant is used.
     */
    val singleStreamLiveData = MutableLiveData<ResolvedMediaModel>()

    val multipleStreamLiveData =
        MutableLiveData<Pair<ResolvedMediaModel, ResolvedMediaModel>>()

    /**
     * Delay before a counter starts once its cell is active.
     */
    private val COUNTER_DELAY_IN_MILLIS: Long = 100

    /**
     * Cast queue entries keyed by exercise id; fetchCastableItems rebuilds mediaQueueItemMap and
     * loadVideoAtIndex adds to it.
     */
    val gckItems = HashMap<String, Int>()
    val mediaQueueItemMap = HashMap<String, QueueingPlayerItem>()

    /**
     * Copies the first successful exercise-info result into
     * AppInfoRepository.cachedExerciseInfoCopy, and only while that cache is still null, so later
     * results are ignored. toMutableMap builds a new map, so edits to the cache do not reach the
     * resource's map.
     */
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

    /**
     * Session id stored by setCastStatus alongside the status.
     */
    var mCastSessionId: String? = null
    private val mCastStatusLive = MutableLiveData<Event<ChromeCastStatus>>()
    /**
     * Where video plays; setPlayerTarget updates this field and its LiveData together.
     */
    private var mPlayerTarget = VideoPlayerTarget.LOCAL
    private val mPlayerTargetLive = MutableLiveData<VideoPlayerTarget>()
    /**
     * Seeds the connection stream with the connectivity state at construction; the network
     * callbacks below post fresh values.
     */
    private val mConnectionLive = MutableLiveData<Event<Boolean>>(Event(isConnected()))

    /**
     * Countdown for a timed exercise. Each tick rounds the remaining milliseconds to whole
     * seconds, for example 4600 ms becomes 5 and 4400 ms becomes 4, posts that count, and at the
     * ding offset raises countDownAboutToFinish once.
     */
    inner class DurationCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastExerciseCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            durationTimerLiveData.value = lastExerciseCountTillFinish
            if (lastExerciseCountTillFinish <= DingWhistle.Ding_Whistle_Offset && dingMap[DingWhistle.Duration.key] != true && exerciseDing) {
                dingMap[DingWhistle.Duration.key] = true
                countDownAboutToFinish.value = true
            }
        }

        // At zero the display is set to 0, then one second later the cell advances only if the app
        // is in front, no info overlay is open and auto scroll is on; otherwise the timer is
        // cancelled and the workout pauses.
        override fun onFinish() {
            lastExerciseCountTillFinish = 0
            durationTimerLiveData.value = 0
            Handler(Looper.getMainLooper()).postDelayed({
                dump("restSkippIssue : duration finished")

                if (isAppInBackground != true && !isInfoShown) {
                    if (autoScrollEnabled) {
                        val exCell = activeCell as? ExerciseCell
                        exCell?.let {
                            when {
                                // After the first side of a two-sided exercise, goToNext reaches
                                // jumpToNext, whose side branch restarts the countdown for side
                                // two; canLog returns false while perSideIndex is 1, so no logger
                                // opens in between.
                                it.perSideIndex == 1 -> {
                                    goToNext()
                                }

                                // Timed exercises outside an EMOM simply advance.
                                !it.isEmom -> {
                                    goToNext()
                                }

                                else -> {
                                    // True for the group's last exercise, for example index 2 of
                                    // three exercises.
                                    val isLastEx = it.exerciseIndex == (it.woGroup.exerciseMetaList?.size
                                        ?: 0) - 1
                                    // PER_SET: the set's last exercise stays while EMOM seconds
                                    // remain, leaving the move to EmomCounter.onFinish, and
                                    // earlier exercises advance straight away. PER_EX: this only
                                    // advances when the EMOM interval is already over; otherwise
                                    // EmomCounter.onFinish does it.
                                    if (getEmomType(it) == EMOM_TYPE.PER_SET) {
                                        if (isLastEx && lastEmomCountTillFinish > 0) {
                                            // the last exercise of the set waits for the EMOM round to end
                                        } else {
                                            goToNext()
                                        }
                                    } else if (getEmomType(it) == EMOM_TYPE.PER_EX) {
                                        if (lastEmomCountTillFinish == 0)
                                            goToNext()
                                    }
                                }
                            }
                        }
                    }

                } else {
                    durationCounter?.cancel()
                    requestPause()
                }
            }, DateUtils.SECOND_IN_MILLIS)


        }
    }

    /**
     * Prep countdown before a timed exercise. Every tick pauses the EMOM and AMRAP clocks so they
     * do not run during prep, and keeps isPreDurationComplete false so that jumpToNext switches
     * into the exercise's own countdown.
     */
    inner class PreDurationCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            pauseEmom()
            pauseAmrap()
            isPreDurationComplete = false

            lastPreExerciseCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            preDurationTimerLiveData.value = lastPreExerciseCountTillFinish
            if (lastPreExerciseCountTillFinish <= DingWhistle.Ding_Whistle_Offset && dingMap[DingWhistle.PreDuration.key] != true && exerciseDing) {
                dingMap[DingWhistle.PreDuration.key] = true
                countDownAboutToFinish.value = true
            }
        }

        /**
         * One second later, jumpToNext sees a timed exercise whose prep is not complete and starts
         * its duration countdown instead of moving to another cell.
         */
        override fun onFinish() {
            lastPreExerciseCountTillFinish = 0
            preDurationTimerLiveData.value = 0
            Handler(Looper.getMainLooper()).postDelayed({
                dump("restSkippIssue : pre duration finished")

                if (isAppInBackground != true && !isInfoShown) {
                    if (autoScrollEnabled)
                        jumpToNext(true)
                } else {
                    preDurationCounter?.cancel()
                    requestPause()
                }
            }, DateUtils.SECOND_IN_MILLIS)


        }
    }

    /**
     * Rest countdown with the same rounding and one-shot ding as the exercise timer; here the ding
     * signal is posted rather than set.
     */
    inner class RestCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastRestCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            restTimerLiveData.value = lastRestCountTillFinish
            if (lastRestCountTillFinish <= DingWhistle.Ding_Whistle_Offset && dingMap[DingWhistle.Rest.key] != true && exerciseDing) {
                dingMap[DingWhistle.Rest.key] = true
                countDownAboutToFinish.postValue(true)
            }
        }

        /**
         * One second after reaching zero, jumpToNext(true) leaves the rest cell when auto scroll
         * is on; in the background or with an info overlay open the workout pauses instead.
         */
        override fun onFinish() {
            lastRestCountTillFinish = 0
            restTimerLiveData.value = 0
            Handler(Looper.getMainLooper()).postDelayed({
                dump("restSkippIssue : rest finished")

                if (isAppInBackground != true && !isInfoShown) {
                    if (autoScrollEnabled)
                        jumpToNext(true)
                } else {
                    requestPause()
                }
            }, DateUtils.SECOND_IN_MILLIS)


        }

    }

    /**
     * AMRAP round clock: it only counts and never advances by itself. Reaching 0 lets canExitAmrap
     * succeed, since 0 is below any threshold above zero, so the next pass through the group's
     * last cell leaves the loop.
     */
    inner class AmrapCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastAmrapCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            amrapTimerLiveData.value = lastAmrapCountTillFinish
        }

        override fun onFinish() {
            lastAmrapCountTillFinish = 0
            amrapTimerLiveData.value = 0
        }

    }

    /**
     * EMOM interval clock with the same rounding and one-shot ding as the other timers.
     */
    inner class EmomCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastEmomCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            emomTimerLiveData.value = lastEmomCountTillFinish
            if (lastEmomCountTillFinish <= DingWhistle.Ding_Whistle_Offset && dingMap[DingWhistle.Emom.key] != true && exerciseDing) {
                dingMap[DingWhistle.Emom.key] = true
                countDownAboutToFinish.postValue(true)
            }
        }

        /**
         * One second after the interval ends, an active exercise advances when auto scroll is on
         * and either it is a timed exercise whose own countdown is already 0 or the group's EMOM
         * is per exercise; && binds before ||, so per-exercise EMOMs advance whatever the duration
         * test gives. Rest cells stay put.
         */
        override fun onFinish() {
            lastEmomCountTillFinish = 0
            emomTimerLiveData.value = 0
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAppInBackground != true && !isInfoShown) {
                    when (val cell = activeCell) {
                        is ExerciseCell -> {
                            if (autoScrollEnabled && (isPrimaryDuration(cell) && lastExerciseCountTillFinish == 0 || (getEmomType(cell) == EMOM_TYPE.PER_EX))) {
                                goToNext()
                            }
                        }

                        is RestCell -> {

                        }
                    }
                } else {
                    requestPause()
                }
            }, DateUtils.SECOND_IN_MILLIS)
        }

    }

    val UDPPort = R.id.udpBtn % 100000
    val WebsocketPort = R.id.websocketBtn % 100000
    val PROCESS_STATE_KEY = "process_state_key"
    private var workoutId = ""
    private var trainingDate = 0L
    private var program: Workout? = null
    private var updateVideoCast: MutableLiveData<Pair<Boolean, Int>> = MutableLiveData()
    private var mlUpdateStartTime: MutableLiveData<Boolean> = MutableLiveData()
    val startTime = MutableLiveData<Boolean>(true)
    private val videoDrawerRow = ArrayList<List<BaseExCell>>()

    /**
     * Expands one group into cells: for each set, one ExerciseCell per exercise, each followed by
     * whatever rest applies. With restAfter EXERCISE the rest follows each exercise and comes from
     * that exercise's range; otherwise a rest follows only the last exercise of each set and uses
     * the group's range. Example: two exercises, three sets, set rest [30, 45], circuit rest off
     * gives E1 E2 R E1 E2 R E1 E2 R. With circuit rest [60] enabled, the last R uses [60]; enabled
     * but all zeros, the last set ends without a rest.
     */
    private fun makeGroupCells(index: Int, group: WOGroup): List<BaseExCell> {

        val cells = ArrayList<BaseExCell>()

        // Circuit rest applies only when enabled; "timed" needs at least one value above 0, so [0,
        // 0] counts as untimed.
        val isRestAfterCircuit = group.restAfterCircuitEnable ?: false
        val isRestAfterCircuitTimed =
            (group.restAfterCircuit?.filter { it > 0 } ?: listOf()).isNotEmpty()

        // if amrap then only one set
        if (group.type == WorkoutSetType.AMRAP.value) {
            // AMRAP groups loop over their exercises instead of repeating sets, so the group is
            // forced to one set; this changes the WOGroup object itself, which
            // makeAdvanceModeCells and the AMRAP checks later read.
            group.setSets(1)
        }

        (0 until (group.sets() ?: 0)).forEach { set ->
            group.exerciseMetaList?.forEachIndexed { i, meta ->
                val lastCell = ExerciseCell(
                    app, group, index, i, set + 1,
                    refPath = null, meta = meta,
                    subEntryIndex = group.exerciseMetaList?.filter { it.refPath == meta.refPath }?.indexOf(
                        meta
                    ) ?: 0
                )
                // subEntryIndex above counts earlier entries of the same exercise path in this
                // group: for entries A, B, A the second A gets 1.
                cells.add(lastCell)

                // Both positions are 0-based: with 3 exercises and 4 sets, i == 2 and set == 3
                // mark the very last cell of the group.
                val isLastExercise = i == (group.exerciseMetaList?.size ?: 0) - 1
                val isLastSet = set == (group.sets() ?: 0) - 1
                // A missing restAfter reads as an empty string and so takes the per-set branch.
                if ((group.restAfter ?: "") == RestAfter.EXERCISE.value) {
                    // Rest ranges are [start, end] lists with missing entries read as 0, so [20]
                    // gives 20 and 0.
                    val start = meta.rest?.getOrNull(0) ?: 0
                    val end = meta.rest?.getOrNull(1) ?: 0

                    // At the end of the group's last set the circuit rest replaces the exercise's
                    // own rest, and nothing is added when the circuit rest is enabled but untimed.
                    if (isLastExercise && isLastSet && isRestAfterCircuit) {
                        if (isRestAfterCircuitTimed) {
                            val circuitStart = group.restAfterCircuit?.getOrNull(0) ?: 0
                            val circuitEnd = group.restAfterCircuit?.getOrNull(1) ?: 0
                            cells.add(
                                RestCell(
                                    group, circuitStart, circuitEnd, set + 1,
                                    lastCell.logKey(meta.refPath), true
                                )
                            )
                        }
                    } else {
                        // With no rest, the last exercise hides its bottom bar unless a timed
                        // circuit rest will follow it.
                        if (start <= 0 && end <= 0) {
                            if (isLastExercise && (!isRestAfterCircuit || !isRestAfterCircuitTimed)) {
                                cells.last().let {
                                    if (it is ExerciseCell) {
                                        it.showBottomBar = false
                                    }
                                }
                            }
                        } else {
                            // The final flag is true only for the rest after a set's last exercise
                            // when no timed circuit rest applies.
                            cells.add(
                                RestCell(
                                    group, start, end, set + 1,
                                    lastCell.logKey(meta.refPath), isLastExercise && (!isRestAfterCircuit || !isRestAfterCircuitTimed)
                                )
                            )
                        }
                    }
                } else if (isLastExercise) {
                    // rest after the whole set
                    val start = group.rest?.getOrNull(0) ?: 0
                    val end = group.rest?.getOrNull(1) ?: 0

                    // Same circuit replacement as in the per-exercise branch, applied at the end
                    // of the final set.
                    if (isLastSet && isRestAfterCircuit) {
                        if (isRestAfterCircuitTimed) {
                            val circuitStart = group.restAfterCircuit?.getOrNull(0) ?: 0
                            val circuitEnd = group.restAfterCircuit?.getOrNull(1) ?: 0
                            cells.add(
                                RestCell(
                                    group, circuitStart, circuitEnd, set + 1, lastCell.logKey(meta.refPath), true
                                )
                            )
                        }
                    } else {

                        // With zero set rest, the last exercise hides its bottom bar unless a
                        // timed circuit rest is enabled.
                        if (start <= 0 && end <= 0) {

                            if (!isRestAfterCircuit || !isRestAfterCircuitTimed) {
                                cells.last().let {
                                    if (it is ExerciseCell) {
                                        it.showBottomBar = false
                                    }
                                }
                            }

                        } else {
                            cells.add(
                                RestCell(
                                    group, start, end, set + 1,
                                    lastCell.logKey(meta.refPath),
                                    !isRestAfterCircuit || !isRestAfterCircuitTimed
                                )
                            )
                        }
                    }
                }
            }
        }

        return cells
    }

    /**
     * Builds the advance-mode card list from the step cells. groupBy keeps groups in order of
     * first appearance; each group gets an optional title block, a header, notes, one rep card per
     * exercise position, rest footers and a closing spacer. Cards carry the day-wise log summary
     * for their exercise and mark the active exercise or rest.
     */
    private fun makeAdvanceModeCells(stateCells: List<BaseExCell>): List<Cell> {
        val list = mutableListOf<Cell>()
        val activeCell = getActiveCell()

        // Spacer cells of the same dimension open the list and close every group.
        list.add(WorkoutDetailCardSeperatorCell(R.dimen.dimen_30))
        // Group cells by woGroup and process each group
        stateCells.groupBy { it.woGroup }.forEach { group ->
            val groupCells = group.value.filterIsInstance<ExerciseCell>()
            // hasCircuitRests needs a value above 0; the header's total uses sets(), which is 1
            // for AMRAP groups after makeGroupCells.
            val restAfterCircuitEnable = group.key.restAfterCircuitEnable ?: false
            val hasCircuitRests =
                group.key.restAfterCircuit?.filter { p -> p > 0 }?.isNotEmpty() == true
            val repsTotal = group.key.sets() ?: 0
            val headerCell = WorkoutDetailCardHeaderCell(
                repsTotal = repsTotal,
                type = group.key.type,
                duration = group.key.duration
            )

            // Set-type groups label repeats as sets, others as rounds; the plural and the singular
            // forms are both fetched for the footers.
            val isSet = ExerciseTypeWo.from(group.key.type ?: "")?.segmentConfig()?.isSet() == true
            val roundPlural = if (isSet) app.resources.getQuantityString(
                R.plurals.sets,
                group.key.sets() ?: 1
            ) else app.resources.getQuantityString(R.plurals.rounds, group.key.sets() ?: 1)
            val roundSingularPlural = if (isSet) app.resources.getQuantityString(
                R.plurals.sets,
                1
            ) else app.resources.getQuantityString(R.plurals.rounds, 1)
            // Group by exerciseIndex and create WorkoutUserRepCell objects
            val userSetCells = groupCells.groupBy { it.exerciseIndex }.mapNotNull { indexGroup ->
                val first = indexGroup.value.firstOrNull()
                // Only the first cell of each exercise position is used, so one card stands for
                // all sets of that exercise; an exercise with a blank path gives no card.
                first?.let { exerciseCell ->
                    val exercise = exerciseCell.exercise
                    val refPath = exercise?.refPath
                    if (!refPath.isNullOrBlank()) {
                        val setDetail = exerciseCell.exerciseWrap?.exDetail
                        val alternateWid = exerciseCell.exerciseWrap?.id
                        val primaryTracker =
                                ExTracker.getExTrackerPrimary(app, exercise)
                        val secondaryTracker =
                            ExTracker.getExTrackerSecondary(app, exercise)
                        val exTrackerPrimary: Pair<String, String> =
                            primaryTracker.groupDisplayValue()
                        var exTrackerSecondary: Pair<String, String>? =
                            secondaryTracker?.groupDisplayValue()
                        val currentRm = WorkoutUtils.getCurrentRM(refPath)
                        val rmValue = currentRm?.value ?: 0.0
                        // An RM tracker is shown as weight once a positive current 1RM exists,
                        // labelled with the weight unit followed by the localized 1RM unit in
                        // parentheses.
                        if (secondaryTracker is ExTracker.RM) {
                            if (rmValue > 0) {
                                val weight = ExTracker.getTrackerType(
                                    app,
                                    ExerciseTypeKeys.WEIGHT.value,
                                    exercise,
                                )
                                exTrackerSecondary = weight.groupDisplayValue()
                                exTrackerSecondary = exTrackerSecondary.first to
                                    "${localUnit("weight")} (${app.keyToString("oneRMUnit", R.string.oneRMUnit)})"
                            }
                        }
                        // A side of "none" is shown as blank.
                        val exSide = exercise.side ?: setDetail?.side
                        val side = if (exSide == "none") "" else exSide
                        val loggedPrimary: MutableList<Pair<String, String>> = arrayListOf()
                        val loggedSecondary: MutableList<Pair<String, String>> = arrayListOf()
                        val selectedExercise: MutableList<String> = arrayListOf()
                        val name = setDetail?.nameLocalized
                        val gifUrl = setDetail?.thumbnail
                        var isExecuted = false

                        // Log keys are "<path>:group<groupIndex>", with ":<repeatIndex>" appended
                        // for later repeats of the same exercise in the group.
                        WorkoutDayWiseRepository.localCopy?.dayWise?.log?.let { logMap ->
                            var keyS = "$refPath:group${exerciseCell.groupIndex}"
                            if (exerciseCell.exerciseRepeatIndex > 0) {
                                keyS = "$keyS:${exerciseCell.exerciseRepeatIndex}"
                            }
                            val logs = logMap[keyS]
                            // An AMRAP exercise counts as done after any completed log; other
                            // exercises need completed logs for every set, so 2 of 3 sets leaves
                            // it not executed.
                            if (group.key.type == WorkoutSetType.AMRAP.value) {
                                isExecuted = logs?.any { p -> p.completed } == true
                            } else {
                                val logDone = logs?.count { p -> p.completed } ?: 0
                                val set = group.key.sets ?: 0
                                isExecuted = logDone >= set
                            }

                            loggedPrimary.addAll(
                                primaryTracker.getLoggedDisplayPairs(logs)
                            )

                            secondaryTracker?.getLoggedDisplayPairs(logs)
                                ?.let { loggedSecondary.addAll(it) }

                            // For each log, an empty string marks the default exercise and the
                            // log's name marks an alternate done instead.
                            logs?.forEach { log ->
                                val eid =
                                    if (log.eid.isNullOrEmpty() || log.eid == alternateWid) "" else log.name
                                        ?: ""
                                selectedExercise.add(eid)
                            }

                            // Clear if all sameId selected
                            val ids =
                                logs?.map { if (it.eid.isNullOrEmpty()) alternateWid else it.eid }?.toSet()
                            // When every log used one exercise id (blank ids count as the
                            // default), the per-set names are cleared so no alternate label shows.
                            if (ids.isNullOrEmpty() || ids.size == 1) {
                                selectedExercise.clear()
                            }

                            val names = logs?.map { it.name }?.toSet()
                            if (names?.size == 1 && !names.first().isNullOrEmpty()) {
                                names.first()
                            }
                        }

                        // The history flag depends on whether the exercise-info cache holds an
                        // entry for this exercise and tracker.
                        val cellIndex = indexOfCell(exerciseCell)
                        val hasHistory = getExerciseHistory(cellIndex) != null

                        WorkoutUserRepCell(
                            exercisesGifUrl = gifUrl,
                            exercisesName = name,
                            exercisesType = exercise.type,
                            primaryGroup = exTrackerPrimary.first,
                            primaryValue = exTrackerPrimary.second,
                            secondaryGroup = exTrackerSecondary?.first,
                            secondaryValue = exTrackerSecondary?.second,
                            side = side,
                            refPath = refPath,
                            executed = loggedPrimary,
                            executedSecondary = loggedSecondary,
                            selectedExerciseName = selectedExercise,
                            exerciseIndex = exerciseCell.groupIndex,
                            showSideDetail = false,
                            workoutSetInfo = group.key,
                            repeatIndex = exerciseCell.exerciseRepeatIndex,
                            isAdvanceMode = true,
                            showHistory = hasHistory,
                            hasAlternatives = exerciseCell.hasAlternates(),
                            isExecuted = isExecuted,
                            isActive = activeCell is ExerciseCell && activeCell.logKey() == exerciseCell.logKey()
                        )
                    } else {
                        null
                    }
                }
            }

            val seenTitle = group.key.title
            val seenDescription = group.key.description
            // Build the group
            if (!seenTitle.isNullOrEmpty() || !seenDescription.isNullOrEmpty())
                list.add(
                    WorkoutDetailSegmentHeaderCell(
                        seenTitle ?: "",
                        seenDescription ?: ""
                    )
                )

            list.add(headerCell)
            list.add(WorkoutDetailExerciseSeparatorCell(null))
            group.key.localizedNotes?.takeIf { it.isNotBlank() }?.let {
                list.add(WorkoutDetailExerciseSeparatorCell(it))
            }

            // Footers between exercises appear only for restAfter EXERCISE and only when that
            // exercise has a positive rest; the rest after the last exercise is left to the
            // group-end footer below.
            when (group.key.restAfter) {
                RestAfter.EXERCISE.value -> {
                    val exerciseMetaList = group.key.exerciseMetaList
                    exerciseMetaList?.forEachIndexed { index, exercise ->
                        val exCell = userSetCells.getOrNull(index)
                        if (exCell != null) {
                            list.add(exCell)
                            if (index != exerciseMetaList.lastIndex) {
                                val positiveRests =
                                    exercise.rest?.filter { p -> p > 0 }?.isNotEmpty() == true
                                if (positiveRests) {
                                    list.add(WorkoutDetailExerciseSeparatorCell(null))
                                    val restSeconds = exercise.rest?.joinToString(" - ")
                                    val roundProperty = roundPlural to roundSingularPlural
                                    list.add(
                                        WorkoutDetailCardFooterCell(
                                            restSeconds,
                                            false,
                                            null,
                                            roundProperty,
                                            true,
                                            isActive = activeCell is RestCell && activeCell.exKey == exCell.logKey(),
                                            exKey = exCell.logKey()
                                        ),
                                    )
                                } else {
                                    list.add(WorkoutDetailExerciseSeparatorCell(null))
                                }
                            }
                        }
                    }
                }

                else -> {
                    userSetCells.forEachIndexed { index, cell ->
                        list.add(cell)
                        if (index != userSetCells.lastIndex) {
                            list.add(WorkoutDetailExerciseSeparatorCell(null))
                        }
                    }
                }
            }

            // Group-end footer. SET groups show the set rest, with the circuit rest as the round
            // rest when enabled; with no set rest, a circuit-only footer is added. The last rep
            // card is marked lastGroupIndex only when no footer follows it.
            when (group.key.restAfter) {
                RestAfter.SET.value -> {
                    // Last rep cell added so far, possibly from an earlier group
                    val exerciseKey = list.filterIsInstance<WorkoutUserRepCell>().lastOrNull()?.logKey()
                    val positiveGroupRests =
                        group.key.rest?.filter { p -> p > 0 }.isNullOrEmpty().not()
                    if (positiveGroupRests) {
                        list.add(WorkoutDetailExerciseSeparatorCell(null))
                        val restSecond = group.key.rest?.joinToString(" - ") ?: ""
                        val restRoundSecond =
                            if (restAfterCircuitEnable && hasCircuitRests) group.key.restAfterCircuit?.joinToString(
                                " - "
                            ) else null
                        val roundProperty = roundPlural to roundSingularPlural
                        list.add(
                            WorkoutDetailCardFooterCell(
                                restSecond,
                                restAfterCircuitEnable,
                                restRoundSecond,
                                roundProperty,
                                false,
                                isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                exKey = exerciseKey
                            ),
                        )
                    } else {
                        if (restAfterCircuitEnable && hasCircuitRests) {
                            list.add(WorkoutDetailExerciseSeparatorCell(null))
                            val restRoundSecond =
                                group.key.restAfterCircuit?.joinToString(" - ")
                            val roundProperty = roundPlural to roundSingularPlural
                            list.add(
                                WorkoutDetailCardFooterCell(
                                    null,
                                    false,
                                    restRoundSecond,
                                    roundProperty,
                                    false,
                                    isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                    exKey = exerciseKey
                                ),
                            )
                        }
                    }
                }

                // EXERCISE groups show the last exercise's rest; an AMRAP with circuit rest
                // enabled shows the circuit range as its main rest and no separate round rest.
                // Without a positive last rest, a circuit-only footer is added when one is set.
                RestAfter.EXERCISE.value -> {
                    // Last rep cell added so far, possibly from an earlier group
                    val exerciseKey = list.filterIsInstance<WorkoutUserRepCell>().lastOrNull()?.logKey()
                    val isAmrap = group.key.type == WorkoutSetType.AMRAP.value
                    val exerciseMetaList = group.key.exerciseMetaList
                    // True only when the last exercise has a rest list containing a value above 0.
                    val positiveMetaRest =
                        exerciseMetaList?.lastOrNull()?.rest?.filter { p -> p > 0 }
                                ?.isNullOrEmpty()
                                ?.not() ?: false
                    if (positiveMetaRest) {
                        list.add(WorkoutDetailExerciseSeparatorCell(null))
                        val restSeconds = if (isAmrap && restAfterCircuitEnable) {
                            group.key.restAfterCircuit?.joinToString(" - ")
                        } else {
                            group.key.exerciseMetaList?.lastOrNull()?.rest?.joinToString(" - ").toString()
                        }
                        val restRoundSecond =
                            if (restAfterCircuitEnable && hasCircuitRests && !isAmrap) group.key.restAfterCircuit?.joinToString(
                                " - "
                            ) else null
                        val roundProperty = roundPlural to roundSingularPlural
                        list.add(
                            WorkoutDetailCardFooterCell(
                                restSeconds,
                                if (restAfterCircuitEnable && !isAmrap) true else false,
                                restRoundSecond,
                                roundProperty,
                                false,
                                isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                exKey = exerciseKey
                            ),
                        )
                    } else {
                        if (restAfterCircuitEnable && hasCircuitRests) {
                            list.add(WorkoutDetailExerciseSeparatorCell(null))
                            val restRoundSecond =
                                group.key.restAfterCircuit?.joinToString(" - ")
                            val roundProperty = roundPlural to roundSingularPlural
                            list.add(
                                WorkoutDetailCardFooterCell(
                                    "",
                                    false,
                                    restRoundSecond,
                                    roundProperty,
                                    false,
                                    isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                    exKey = exerciseKey
                                ),
                            )
                        }
                    }
                }

                else -> Unit
            }

            (list.lastOrNull() as? WorkoutUserRepCell)?.lastGroupIndex = true
            list.add(WorkoutDetailCardSeperatorCell(R.dimen.dimen_30))
        }

        return list
    }

    /**
     * For normal workouts it picks the first unfinished exercise, or cell 0 when none remain, and
     * activates it. It signals the start and unpauses video and timers only for single-video
     * workouts or with advance mode off; the chronometer always resumes.
     */
    fun startWorkout() {
        val singleVideoWorkout = this.workout?.isSingleVideo ?: false

        if (!singleVideoWorkout) {
            postList()
            activeIndex = unfinishedExerciseIndex()
            if (activeIndex < 0) activeIndex = 0
            setCurrent()
        }
        startWorkoutLiveData.postValue(true)
        if (singleVideoWorkout || !advanceModePref)
            pauseListener.postValue(false)
        chronometerPauseListener.postValue(false)
    }

    /**
     * After the base copy is taken, the number of exercise cells, one per set, goes to
     * updateExerciseCount; alternates are then restored from the logs and each log is tagged with
     * its tracker key.
     */
    override fun onDayWiseCopy() {
        super.onDayWiseCopy()
        setDayWiseState()
        if (workout?.isSingleVideo != true) {
           updateExerciseCount(stateCells.filterIsInstance<ExerciseCell>().size)
            postList()

            try {
                // In a coroutine, each exercise cell whose logs mention a different exercise id
                // loads its alternates, and a completed log's alternate is switched in. An
                // alternate chosen in ExerciseRepository.altSelectMap for this group and exercise
                // position is applied last, so it wins.
                val log = WorkoutDayWiseRepository.localCopy?.dayWise?.log
                // Restore alternates and switched exercises recorded in the day-wise log
                launch {
                    stateCells.filterIsInstance<ExerciseCell>().forEach { cell ->
                        val exerciseWrap = cell.exerciseWrap ?: return@forEach
                        val logId = log?.get(cell.logKey())?.map {
                            // A blank eid in a log means the default exercise, so it becomes the
                            // default id before comparing.
                            it.eid.orEmpty().ifEmpty { exerciseWrap.id }
                        }?.toSet().orEmpty()
                        if (logId.any { it != exerciseWrap.id }) {
                            cell.alternateExerciseList =
                                ExerciseRepository.getAlternates(cell.exercise, exerciseWrap, true)
                        }
                        val switchAltId = if (cell.exerciseLog?.completed == true)
                            cell.exerciseLog?.eid else null
                        val isSwitchValid =
                            cell.alternateExerciseList.isNullOrEmpty().not() && switchAltId.isNullOrEmpty().not() && switchAltId != exerciseWrap.id

                        if (isSwitchValid) {
                            val altPathFromId =
                                ExerciseRepository.getPathFromId(switchAltId.orEmpty())!!
                            cell.switchAlt(altPathFromId)
                        }
                        val selectedWorkoutAlternate = ExerciseRepository.altSelectMap[Pair(
                            /* first = */ cell.groupIndex,
                            /* second = */ cell.exerciseIndex
                        )] ?: return@forEach
                        if (cell.alternateExerciseList.isNullOrEmpty()) {
                            cell.alternateExerciseList =
                                ExerciseRepository.getAlternates(cell.exercise, exerciseWrap, true)
                        }
                        val altPath = selectedWorkoutAlternate.exMeta.refPath ?: return@forEach
                        cell.switchAlt(altPath)
                    }
                }
            } catch (ignored: Exception) {
            }
            try {
                // Tag the day-wise logs with the tracker key of their exercise
                WorkoutDayWiseRepository.localCopy?.dayWise?.log?.keys?.forEach {
                    // Three-part keys look like "path:group2:1": the ref is the first part, and
                    // "group2" minus its first five characters gives 2. Two-part keys like
                    // "path:group2" are split on ":group" and also give 2.
                    val ref = if (it.split(":").size == 3) it.split(":")[0] else it.split(":group")[0]
                    val group =
                        if (it.split(":").size == 3) it.split(":")[1].drop(5).toSafeInt() else it.split(
                            ":group"
                        )[1].toSafeInt()
                    val exercise =
                        workout?.wOGroups?.getOrNull(group)?.exerciseMetaList?.firstOrNull { it.refPath == ref }
                    WorkoutDayWiseRepository.localCopy?.dayWise?.log?.get(it)?.forEach { log ->
                        if (exercise != null) {
                            log.ref_type = ExTracker.getLogTrackerKey(exercise)
                        }
                    }
                }
            } catch (error: Exception) {
                dump("Failed initializing Workoutlogs with ref types: $error")
            }
        }
    }

    /**
     * Extends the base completion by updating exercise history from the day-wise copy and saving
     * an aggregate when one can be built; that save runs asynchronously in viewModelScope.
     */
    override fun markComplete() {
        super.markComplete()
        WorkoutDayWiseRepository.localCopy?.let {
            AppInfoRepository.updateExHistory(it)
            WorkoutUtils.populateExerciseAggregate(
                app, it
            )?.let { aggregate ->
                viewModelScope.launch {
                    AppInfoRepository.updateExerciseAggregate(aggregate)
                }
            }
        }
    }

    /**
     * Unchecked casts: a position holding the other cell type throws ClassCastException.
     */
    fun getExerciseCell(position: Int): ExerciseCell = stateCells[position] as ExerciseCell

    fun getRestCell(position: Int): RestCell = stateCells[position] as RestCell

    /**
     * Matches this group's cells with this exercise path in list order, so exRepeatIndex picks
     * among the copies from every set; an index out of range gives null.
     */
    fun getExerciseCell(ref: String, groupIndex: Int, exRepeatIndex: Int): ExerciseCell? {
        return stateCells.filterIsInstance<ExerciseCell>().filter {
            it.groupIndex == groupIndex && ref == it.exercise.refPath
        }.getOrNull(exRepeatIndex)
    }

    /**
     * Brings each cell up to date. Exercise cells without data take the cached exercise; those
     * with data get the log of their current set, and the whole list for AMRAP. A cell that only
     * receives its data in this pass gets its log on the next pass. The focused flag follows the
     * active index.
     */
    private suspend fun syncState() {
        stateCells.forEach { cell ->
            if (cell is ExerciseCell) {
                if (cell.exerciseWrap == null) {
                    val remotePath = cell.exercise.refPath ?: ""
                    val workoutId = workout?.id ?: ""
                    cell.exerciseWrap = ExerciseRepository.getCachedData(remotePath, workoutId)
                } else {
                    // Same key shape as in makeAdvanceModeCells, built from the exercise data's
                    // remote path.
                    var key = "${cell.exerciseWrap?.remotePath}:group${cell.groupIndex}"
                    if (cell.exerciseRepeatIndex > 0) {
                        key += ":${cell.exerciseRepeatIndex}"
                    }
                    val exerciseLogs = WorkoutDayWiseRepository.localCopy?.dayWise?.log?.get(
                        key
                    )
                    // currentSet is 1-based, so set 2 reads log index 1; a missing log leaves
                    // null.
                    cell.exerciseLog = exerciseLogs?.getOrNull(cell.currentSet - 1)
                    if (isAmrap(cell)) {
                        cell.collectiveLogs = exerciseLogs
                    }
                }
                val side = cell.exMeta().side ?: cell.exWrap()?.exDetail?.side
                // A timed exercise without a side is marked as already on its second side, so
                // jumpToNext and canLog treat it as single-sided.
                if (isPrimaryDuration(cell) && (side.isNullOrEmpty() || side == "none")) {
                    cell.perSideIndex = 2
                }
                cell.focused = activeIndex == stateCells.indexOf(cell)
            } else if (cell is RestCell) {
                cell.focused = activeIndex == stateCells.indexOf(cell)
            }

        }
    }

    /**
     * Runs on viewModelScope; state is synced before both lists are posted because the card list
     * reads the logs and data just attached.
     */
    fun postList() {
        viewModelScope.launch {
            syncState()
            stateCellsLiveData.postValue(stateCells)
            advanceModeCellsLiveData.postValue(makeAdvanceModeCells(stateCells))
        }
    }

    /**
     * Flips between list and picker mode and stores the choice for the next session.
     */
    fun toggleMode() {
        if (pickerMode.value == true) {
            pickerMode.postValue(false)
            appPreference.setStartsInListMode(false)
        } else {
            pickerMode.postValue(true)
            appPreference.setStartsInListMode(true)
        }
    }

    fun toggleAdvanceMode(advance: Boolean) {
        if (!advance) {
            advanceMode.postValue(false)
            appPreference.setAdvanceMode(false)
        } else {
            advanceMode.postValue(true)
            appPreference.setAdvanceMode(true)
        }
    }

    /**
     * Only an active exercise can mute; a rest cell or no active cell reports sound enabled.
     */
    fun isAudioDisabled(): Boolean {
        if (activeIndex > -1) {
            val activeCell = getActiveCell()
            if (activeCell is ExerciseCell) {
                return activeCell.exWrap()?.isVideoMute() ?: false
            }
        }
        return false
    }

    fun isVideoSquare(): Boolean {
        if (activeIndex > -1) {
            val activeCell = getActiveCell()
            if (activeCell is ExerciseCell) {
                return activeCell.exWrap()?.isSquareVideo() ?: false
            }
        }
        return false
    }

    /**
     * The exercise's own mute wins; while looping, sound is muted when videoMute is set or
     * videoNoLoopMute is off, and otherwise it follows videoMute.
     */
    fun shouldMute(): Boolean {
        return isAudioDisabled() || if (isLooping) videoMute || !videoNoLoopMute else isAudioDisabled() || videoMute
    }

    /**
     * True when background music is on or the workout has no background-off media URL to switch
     * to.
     */
    fun isBGMusicEnabled(): Boolean = (bgMusic || workout?.mediaBGOff?.url == null)

    fun isBGPlaybackEnabled(): Boolean =
        TrainerRepository.getTrainer()?.trainer?.workoutConfig?.bgPlayback == true

    fun isAdvanceModeEnabled(): Boolean =
        TrainerRepository.getTrainer()?.featureWorkoutAdvanceMode == true

    fun isAdvanceModePrimaryTapCompleteEx(): Boolean =
        TrainerRepository.getTrainer()?.advanceModeTapCompleteEx() == true

    /**
     * Each Vimeo result is copied into vimeoConfigLiveData, and that same LiveData is what
     * switchMap returns.
     */
    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> =
        VimeoRepository.getVimeoConfig(id).switchMap {
            vimeoConfigLiveData.value = it
            vimeoConfigLiveData
        }

    /**
     * Null when activeIndex is below 0 or past the end, which is how the rest of the class detects
     * no active cell.
     */
    fun getActiveCell() = this.stateCells.getOrNull(activeIndex)

    /**
     * subList needs 0 ≤ activeIndex ≤ size or it throws; the active cell itself is excluded.
     */
    fun getPreviousExerciseCell(): Cell? = stateCells.subList(0, activeIndex).findLast { it is ExerciseCell }

    /**
     * The range starts at activeIndex, so an active exercise cell returns itself.
     */
    fun getNextExerciseCell(): Cell? = stateCells.subList(activeIndex, stateCells.size).find { it is ExerciseCell }

    fun getExerciseCell(exKey: String): ExerciseCell? {
        val exCells = ArrayList<ExerciseCell>()
        stateCells.forEach {
            if (it is ExerciseCell) exCells.add(it)
        }
        return exCells.find { it.logKey() == exKey }
    }

    fun indexOfCell(cell: Cell) = stateCells.indexOf(cell)

    /**
     * When a log can be taken, the logger is requested with true and reset to null at once so a
     * later observer does not reopen it; the screen then has to move on. Otherwise jumpToNext runs
     * with saving on.
     */
    fun goToNext() {
        if (canLog()) {
            showLoggerLiveData.value = true
            showLoggerLiveData.value = null
        } else jumpToNext(true)
    }

    /**
     * Resolves a "next" request case by case. For a 30-second two-sided exercise with prep: the
     * end of prep starts side one, the end of side one moves perSideIndex to 2 and restarts 30
     * seconds with a side-switch cue, and the end of side two falls through to the next cell. An
     * AMRAP's last cell with too much round time left loops back to the group's first cell.
     */
    fun jumpToNext(saveCurrent: Boolean) {
        val active = getActiveCell()
        isLooping = false
        if (active is ExerciseCell && isPrimaryDuration(active) && !isPreDurationComplete) {
            isPreDurationComplete = true
            preDurationCounter?.cancel()
            preDurationTimerLiveData.value = null
            // Reposting the current pause value lets observers reapply play or pause for the
            // changed countdown.
            pauseListener.postValue(pauseListener.value)
            setDurationCounter()
        } else if (active is ExerciseCell && isPrimaryDuration(active) && active.perSideIndex == 1) {
            active.perSideIndex += 1
            pauseListener.postValue(pauseListener.value)
            // The second side starts again from the full duration.
            lastExerciseCountTillFinish = getDuration(active)
            setDurationCounter(true)
        } else if (active != null && isAmrap(active) && isLastInGroup(active) && !canExitAmrap(
                active.woGroup
            )
        ) {
            enterAmrap(active, saveCurrent)
        } else {
            jumpToIndex(activeIndex + 1, saveCurrent = saveCurrent)
        }
    }

    /**
     * Inside an AMRAP group it steps back one cell without counting a new round; stepping back
     * into an AMRAP from outside lands on the group's first cell; otherwise it moves back one,
     * never below 0.
     */
    fun jumpToPrevious(saveCurrent: Boolean) {
        val active = getActiveCell() ?: return
        val previous = stateCells.getOrNull(max(0, activeIndex - 1)) ?: return
        if (isAmrap(active) && active.woGroup == previous.woGroup) {
            jumpToIndex(max(0, activeIndex - 1), false, saveCurrent)
        } else if (isAmrap(previous)) {
            val index = stateCells.indexOfFirst { it.woGroup == previous.woGroup }
            jumpToIndex(index, saveCurrent = saveCurrent)
        } else {
            jumpToIndex(max(0, activeIndex - 1), saveCurrent = saveCurrent)
        }
    }

    /**
     * The order matters: the active cell is closed and logged while activeIndex still points at
     * it, set and group clocks stop when a boundary is crossed, the AMRAP round is checked, and
     * only then does the index move and setCurrent start the new cell. An index at or past the end
     * goes to setCurrent's finish check.
     */
    fun jumpToIndex(i: Int = activeIndex, incrementRound: Boolean = true, saveCurrent: Boolean) {
        closeCurrent(saveCurrent)
        val active = getActiveCell()
        // Crossing a set stops EMOM; crossing a group stops EMOM and AMRAP, which also resets
        // their counts to -1.
        if (active?.setIndex != stateCells.getOrNull(i)?.setIndex) closeCurrentSet()
        if (active?.woGroup != stateCells.getOrNull(i)?.woGroup) closeCurrentGroup()
        if (incrementRound) checkAndIncrementAmrap(i)
        activeIndex = i
        setCurrent()
    }

    /**
     * Maps a tapped exercise to the cell to jump to: within the active group it is the same
     * exercise in the active set, and in another group it is that exercise in set 1. With set 2 of
     * group A active, tapping exercise B of group A returns B's index in set 2. Returns -1 when
     * the target is already active or not found.
     */
    fun jumpIndex(dstCell: ExerciseCell): Int {
        val dstGroup = dstCell.woGroup
        val activeCell = activeCell
        if (activeCell == dstCell) return -1

        return stateCells.filter {
            if (activeCell?.woGroup == dstGroup) {
                it.woGroup == activeCell.woGroup && it.setIndex == activeCell.setIndex
            } else {
                it.woGroup == dstGroup && it.setIndex == 1
            }
        }.filterIsInstance<ExerciseCell>().find { it.logKey() == dstCell.logKey() }
            ?.let { indexOfCell(it) } ?: -1
    }

    /**
     * Same lookup for rest cells, matched by the exercise key they follow.
     */
    fun jumpIndex(dstCell: RestCell): Int {
        val activeCell = activeCell
        if (activeCell == dstCell) return -1

        return stateCells.filter {
            if (activeCell?.woGroup == dstCell.woGroup) {
                it.woGroup == activeCell.woGroup && it.setIndex == activeCell.setIndex
            } else {
                it.woGroup == dstCell.woGroup && it.setIndex == 1
            }
        }.filterIsInstance<RestCell>().find { it.exKey == dstCell.exKey }
            ?.let { indexOfCell(it) } ?: -1
    }

    /**
     * Lets list and card cells share the same rules: rep cards match by group, exercise path and
     * repeat index, and footers by their rest key.
     */
    fun jumpIndex(cell: Cell): Int {
        return when (cell) {
            is ExerciseCell -> {
                jumpIndex(cell)
            }
            is RestCell -> {
                jumpIndex(cell)
            }
            is WorkoutUserRepCell -> stateCells.filterIsInstance<ExerciseCell>().find {
                it.groupIndex == cell.groupIndex && it.exercise.refPath == cell.exerciseRef && it.exerciseRepeatIndex == cell.exIndexInGroup
            }?.let {
                jumpIndex(it)
            } ?: -1
            is WorkoutDetailCardFooterCell -> stateCells.filterIsInstance<RestCell>().find { it.exKey == cell.key }
                ?.let {
                    jumpIndex(it)
                } ?: -1
            else -> -1
        }
    }

    /**
     * Runs before activeIndex changes. Leaving an AMRAP group, or entering one from another group,
     * resets the AMRAP count to -1 so setCurrent starts a fresh round clock. Jumping back to the
     * first cell of the same AMRAP group counts a new round by adding 1 to currentSet on each
     * exercise cell of the group, so round 2 logs go to log index 1.
     */
    private fun checkAndIncrementAmrap(i: Int) {
        val activeCell = activeCell ?: return

        val dst = stateCells.getOrNull(i) ?: return

        if (!isAmrap(activeCell) && !isAmrap(dst)) return

        if (dst.woGroup != activeCell.woGroup) {
            lastAmrapCountTillFinish = -1
            return
        }

        // Going back to the first cell of the same group starts a new round
        if (stateCells.indexOfFirst { it.woGroup == activeCell.woGroup } == i) {
            stateCells.forEach {
                if (it is ExerciseCell && it.group == dst.woGroup) {
                    it.currentSet += 1
                }
            }
        }
    }

    fun jumpToUnfinishedExercise(saveCurrent: Boolean) {
        val index = unfinishedExerciseIndex()
        if (index > -1) {
            jumpToIndex(index, saveCurrent = saveCurrent)
        }
    }

    /**
     * Runs as a coroutine and syncs state first so completion flags are current. In an AMRAP that
     * cannot be left yet, the last cell loops and other cells step forward; otherwise it moves to
     * the next unfinished exercise, landing on the rest cell just before it when there is one.
     */
    fun jumpToNextUnfinishedExerciseOf(cell: ExerciseCell, saveCurrent: Boolean): Job {
        return viewModelScope.launch {
            val activeCell = activeCell ?: return@launch
            syncState()
            if (isAmrap(activeCell) && !canExitAmrap(activeCell.woGroup)) {
                if (isLastInGroup(activeCell)) {
                    enterAmrap(activeCell, saveCurrent)
                } else {
                    val index = stateCells.indexOf(cell)
                    jumpToIndex(index + 1, saveCurrent = saveCurrent)
                }
            } else {
                val next = nextUnfinishedExerciseIndexOf(cell)
                if (next > -1) {
                    val previous = next - 1
                    if (previous > -1 && stateCells[previous] is RestCell) {
                        jumpToIndex(previous, saveCurrent = saveCurrent)
                    } else {
                        jumpToIndex(next, saveCurrent = saveCurrent)
                    }
                }
            }
        }
    }

    /**
     * Uses the last posted card list, so it returns null before the first post or when no card
     * matches.
     */
    fun exCellToWorkoutLogCell(cell: BaseExCell): Cell? {
        val list = advanceModeCellsLiveData.value ?: return null
        if (cell is ExerciseCell) {
            return list.filterIsInstance<WorkoutUserRepCell>()
                .find { it.group == cell.woGroup && it.logKey() == cell.logKey() }
        }
        if (cell is RestCell) {
            return list.filterIsInstance<WorkoutDetailCardFooterCell>()
                .find { it.key == cell.exKey }
        }

        return null
    }

    /**
     * Loops an AMRAP by jumping to the group's first cell, which lets checkAndIncrementAmrap count
     * the new round.
     */
    private fun enterAmrap(cell: BaseExCell, saveCurrent: Boolean) {
        stateCells.first { it.woGroup == cell.woGroup }.let {
            jumpToIndex(stateCells.indexOf(it), saveCurrent = saveCurrent)
        }
    }

    /**
     * Groups that are neither AMRAP nor EMOM can always be left. Otherwise exit is allowed once
     * the AMRAP seconds left drop below the trainer's amrapThreshold, 30 when unset: 45 left keeps
     * looping, 20 left exits. A count of -1, meaning no AMRAP clock, is below any threshold of 0
     * or more, so it exits.
     */
    private fun canExitAmrap(group: WOGroup): Boolean {
        val isAmrap = group.type == WorkoutSetType.AMRAP.value
        val isEmom = group.type == WorkoutSetType.EMOM.value
        if (!isAmrap && !isEmom) return true

        if (lastAmrapCountTillFinish < (TrainerRepository.trainer?.trainer?.workoutConfig?.amrapThreshold
                ?: 30)
        ) {
            return true
        }

        return false
    }

    private fun isLastInGroup(cell: BaseExCell): Boolean {
        return stateCells.last { it.woGroup == cell.woGroup } == cell
    }

    private fun isFirstInGroup(cell: BaseExCell): Boolean {
        return stateCells.first { it.woGroup == cell.woGroup } == cell
    }

    // Key format: <exercise remote path>:group<index>
    private fun getExerciseCellByLog(key: String): ExerciseCell? {
        // The number after "group" is used as a position among the distinct groups that hold cells
        // for this path, and that group's first cell is returned; a non-numeric part gives null. A
        // path used in groups 0 and 1 with key "path:group1" returns the first cell of group 1.
        val split = key.split(':')
        val path = split[0]
        val index = toSafeInt(split[1].replace("group", ""), -1)
        if (index == -1) return null

        return stateCells.filter { it is ExerciseCell && it.exerciseWrap?.remotePath == path }
            .distinctBy { it.woGroup }.getOrNull(index) as? ExerciseCell
    }

    /**
     * With no AMRAP on either side any jump is allowed. Inside an AMRAP group only the next cell,
     * or the first cell from the last one, is reachable; leaving the group, or entering an AMRAP
     * group, is allowed only onto a group's first cell.
     */
    fun canJump(toCell: BaseExCell): Boolean {
        val activeCell = activeCell as BaseExCell
        if (!isAmrap(activeCell) && !isAmrap(toCell)) {
            return true
        }

        var canJump = true

        if (isAmrap(activeCell)) {
            if (isAmrap(toCell) && activeCell.woGroup == toCell.woGroup) {
                canJump =
                    (stateCells.indexOf(activeCell) + 1 == stateCells.indexOf(toCell)) || (isLastInGroup(
                        activeCell
                    ) && isFirstInGroup(toCell))
            } else {
                if (activeCell.woGroup != toCell.woGroup) {
                    canJump = isFirstInGroup(toCell)
                }
            }
        } else {
            canJump = isFirstInGroup(toCell)
        }

        return canJump
    }

    /**
     * Finishes only when every exercise has a completed log for its current set; otherwise the
     * unfinished signal is raised.
     */
    fun validateAndComplete() {
        val index = unfinishedExerciseIndex()
        if (index == -1) {
            markComplete()
            workoutFinishLiveData.postValue(true)
        } else {
            unfinishedExerciseLiveData.postValue(true)
        }
    }

    private fun pausePrepTimer() {
        preDurationCounter?.cancel()
    }

    /**
     * Pauses cancel and resumes build a new timer from the stored seconds; advance mode restarts
     * nothing. The ding flag is cleared so the new timer can signal again.
     */
    private fun resumePrepTimer() {
        if (advanceModePref) return
        preDurationCounter?.cancel()
        dingMap[DingWhistle.PreDuration.key] = false
        preDurationCounter =
            PreDurationCounter(lastPreExerciseCountTillFinish * 1000L, 1000)
        preDurationCounter?.start()
    }

    private fun pauseEmom() {
        emomCounter?.cancel()
    }

    /**
     * Unlike a pause, a stop sets the count and display to -1, which lets setCurrent start a fresh
     * clock later.
     */
    private fun stopEmom() {
        lastEmomCountTillFinish = -1
        emomTimerLiveData.value = -1
        emomCounter?.cancel()
    }

    private fun resumeEmom() {
        if (advanceModePref) return
        emomCounter?.cancel()
        dingMap[DingWhistle.Emom.key] = false
        emomCounter =
            EmomCounter(lastEmomCountTillFinish * 1000L, 1000)
        emomCounter?.start()
    }

    private fun pauseAmrap() {
        amrapCounter?.cancel()
    }

    private fun stopAmrap() {
        lastAmrapCountTillFinish = -1
        amrapTimerLiveData.value = -1
        amrapCounter?.cancel()
    }

    private fun resumeAmrap() {
        if (advanceModePref) {
            return
        }

        amrapCounter?.cancel()
        amrapCounter =
            AmrapCounter(1000L * lastAmrapCountTillFinish, 1000L)
        amrapCounter?.start()
    }

    /**
     * Closes the active cell before navigation. For an exercise with saving requested, it makes
     * sure the log list holds an entry for every set up to the current one, marks the current set
     * completed with the exercise id and name, and recounts completions across all log keys. Then
     * every step timer is cancelled and the countdown displays cleared.
     */
    private fun closeCurrent(saveAndClose: Boolean) {
        dump("Closing Current Exercise")
        val countTillNow = totalActiveTimeElapsed
        val cell = getActiveCell()
        // Setting this synchronously notifies active observers before the duration below is
        // computed.
        chronometerUpdate.value = true

        if (cell is ExerciseCell) {
            HubSpotManager.logHubSpotEvent("client_logged_exercise")
            cell.endTime = System.currentTimeMillis()
            if (hasCompletedThreshold(cell)) {
                WorkoutDayWiseRepository.localCopy?.let {
                    if (!saveAndClose) {
                        return@let
                    }
                    val logKey = cell.logKey()
                    val dayWise = it.dayWise
                    if (dayWise.log == null) {
                        dayWise.log = HashMap()
                    }
                    dayWise.log?.let { map ->
                        val sets = map[logKey] ?: ArrayList<WorkoutLog>()
                        // Pads missing sets with blank logs: currentSet 3 with one stored log adds
                        // two.
                        val emptySetSize: Int = cell.currentSet - sets.size
                        repeat(emptySetSize) {
                            sets.add(WorkoutLog(ref_type = ExTracker.getLogTrackerKey(cell.exMeta())))
                        }
                        // Logs not yet completed take the current exercise's tracker key, id and
                        // name, so a switched alternate is recorded on them.
                        sets.forEach { set ->
                            if (!set.completed) {
                                set.ref_type = ExTracker.getLogTrackerKey(cell.exMeta())
                                set.eid = cell.exWrap()?.id
                                set.name = cell.exWrap()?.exDetail?.nameLocalized
                            }
                        }
                        // currentSet is 1-based; when it is 0 a fresh log is marked instead, and
                        // that log is not stored in the list.
                        val currentLog: WorkoutLog =
                            if (cell.currentSet - 1 >= 0 && cell.currentSet - 1 <= sets.lastIndex) {
                                sets[cell.currentSet - 1]
                            } else {
                                WorkoutLog(ref_type = ExTracker.getLogTrackerKey(cell.exMeta()))
                            }
                        currentLog.completed = true
                        currentLog.eid = cell.exWrap()?.id
                        currentLog.name = cell.exWrap()?.exDetail?.nameLocalized
                        // For a timed exercise the logged value is the change in
                        // totalActiveTimeElapsed since countTillNow was read.
                        if (cell.isPrimaryDuration()) {
                            currentLog.value1 = (totalActiveTimeElapsed - countTillNow).toDouble()
                        }

                        map[logKey] = sets
                        // An AMRAP key counts once when its cell's collected logs contain a
                        // completed entry; other keys count each completed set, as do keys that
                        // match no cell.
                        val totalCompleted = map.entries.sumOf {
                            val ex = getExerciseCellByLog(it.key)
                            val completed: Int = ex?.let { exerciseCell ->
                                if (exerciseCell.isAmrap()) {
                                    if (exerciseCell.collectiveLogs?.any { it.completed } == true) 1 else 0
                                } else {
                                    (it.value.filter { set -> set.completed }.size)
                                }
                            } ?: (it.value.filter { set -> set.completed }.size)

                            completed
                        }

                        updateCompleted(totalCompleted)
                    }
                }
            }
            // A two-sided timed exercise on side 2 goes back to side 1, so returning to it starts
            // from the first side.
            val side = cell.exMeta().side ?: cell.exWrap()?.exDetail?.side
            if (cell.isPrimaryDuration()) {
                if (cell.perSideIndex == 2 && !side.isNullOrEmpty() && side != "none") {
                    cell.perSideIndex = 1
                }
            }
        } else if (cell is RestCell) {
            cell.endTime = System.currentTimeMillis()
        }

        // A per-exercise EMOM ends with its exercise; per-set EMOMs stop at set boundaries in
        // jumpToIndex.
        cell?.let {
            if (it.isEmom() && it.getEmomType() == EMOM_TYPE.PER_EX) {
                stopEmom()
            }
        }

        durationTimerLiveData.value = null
        preDurationTimerLiveData.value = null
        startCueSpeechLiveData.value = null
        resetUtteranceLD()
        preDurationCounter?.cancel()
        durationCounter?.cancel()
        restCounter?.cancel()
        lastExerciseCountTillFinish = 0
        lastRestCountTillFinish = 0
    }

    private fun closeCurrentSet() {
        dump("Closing Current Set")
        stopEmom()
    }

    private fun closeCurrentGroup() {
        dump("Closing Current Group")
        stopEmom()
        stopAmrap()
    }

    /**
     * Publishes the new index, then either runs the finish check or starts the new cell's timers.
     * Counters start after COUNTER_DELAY_IN_MILLIS. AMRAP and EMOM clocks start only while their
     * count is -1, so they keep running across the cells of one group or set.
     */
    private fun setCurrent() {
        activeIndexLiveData.postValue(activeIndex)
        // An index past the end means every cell was visited. The workout is finished only if no
        // exercise is left unfinished; otherwise the user is told. State is synced first, so the
        // last exercise's log, just written, counts.
        if (activeIndex >= stateCells.size) viewModelScope.launch {
            syncState()
            if (unfinishedExerciseIndex() == -1) {
                markComplete()
                workoutFinishLiveData.postValue(true) // finish workout
            } else {
                unfinishedExerciseLiveData.postValue(true)
            }
        } else {
            postList()
            val cell = stateCells.getOrNull(activeIndex)
            cell?.let {
                // Prep runs only when prep time is enabled and the start delay is above 0.
                val isPrepNeeded = prepTime && exerciseStartDelay > 0
                if (it is RestCell) {
                    it.startTime = System.currentTimeMillis()
                    // The rest display gets the full rest at once, and the timer started after the
                    // delay counts down from the same value.
                    restTimerLiveData.value = it.consideredDuration()
                    lastRestCountTillFinish = it.consideredDuration()
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            preDurationCounter?.cancel()
                            durationCounter?.cancel()
                            restCounter?.cancel()
                            restCounter = RestCounter(
                                1000L * lastRestCountTillFinish,
                                1000L
                            )
                            restCounter?.start()
                        },
                        COUNTER_DELAY_IN_MILLIS
                    )

                } else if (it is ExerciseCell) {
                    it.startTime = System.currentTimeMillis()
                    // Only timed exercises get a countdown; other exercises wait for the user.
                    if (it.isPrimaryDuration()) {
                        lastExerciseCountTillFinish = it.getDuration()
                        if (isPrepNeeded) {
                            setPreDurationCounter()
                        } else {
                            setDurationCounter()
                        }

                    }

                    // Start the AMRAP timer on the first exercise of the group.
                    if (it.isAmrap() && it.isFirstExerciseInGroup() && lastAmrapCountTillFinish == -1) {
                        // With speech assistance on, the AMRAP clock is not started here;
                        // utteranceState resumes it when speech reports it has stopped.
                        lastAmrapCountTillFinish = it.getAmrapDuration()
                        amrapTimerLiveData.postValue(it.getAmrapDuration())
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                if (!speechAssistance)
                                    resumeAmrap()
                            },
                            COUNTER_DELAY_IN_MILLIS
                        )
                    }
                }

                // A per-exercise EMOM starts on exercise cells only; a per-set EMOM starts on
                // whatever cell is active while no EMOM clock runs, rest cells included.
                if (it.isEmom() && lastEmomCountTillFinish == -1) {
                    if (it !is RestCell && (it.getEmomType() == EMOM_TYPE.PER_EX)) {
                        emomTimerLiveData.postValue(it.getEmomDuration())
                        lastEmomCountTillFinish = it.getEmomDuration()
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                if (!speechAssistance)
                                    resumeEmom()
                            },
                            COUNTER_DELAY_IN_MILLIS
                        )
                    } else {
                        if (it.getEmomType() == EMOM_TYPE.PER_SET) {
                            emomTimerLiveData.postValue(it.getEmomDuration())
                            lastEmomCountTillFinish = it.getEmomDuration()
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    if (!speechAssistance)
                                        resumeEmom()
                                },
                                COUNTER_DELAY_IN_MILLIS
                            )
                        }
                    }

                }
            }

            // Null past the end; for a looping AMRAP it is the group's first cell.
            upcomingCellLiveData.postValue(stateCells.getOrNull(upcomingIndex()))
        }
    }

    /**
     * Like the tail of closeCurrent but without logging; it also puts the active exercise back on
     * side 1 so a following setCurrent restarts it from the first side, and syncState moves it to
     * 2 again for exercises without sides.
     */
    private fun resetCurrent() {
        val cell = getActiveCell()
        if (cell is ExerciseCell) {
            cell.perSideIndex = 1
        }
        durationTimerLiveData.value = null
        preDurationTimerLiveData.value = null
        startCueSpeechLiveData.value = null
        resetUtteranceLD()
        preDurationCounter?.cancel()
        durationCounter?.cancel()
        restCounter?.cancel()
        lastExerciseCountTillFinish = 0
        lastRestCountTillFinish = 0
    }

    private fun upcomingIndex(): Int {
        val activeCell = getActiveCell() as BaseExCell
        // An unfinished AMRAP loops back to the first cell of its group
        if (activeCell.isAmrap() && isLastInGroup(activeCell) && !canExitAmrap(activeCell.woGroup)) {
            return stateCells.first { state -> state.woGroup == activeCell.woGroup }
                .let { cell -> stateCells.indexOf(cell) }
        }
        // Otherwise the next cell in order, which may be one past the end.
        return activeIndex + 1
    }

    /**
     * Builds the picker cells for logging the active exercise's current set from stored or default
     * values. Durations split into minutes and seconds, so 125 gives 2 and 5; other values split
     * into a whole part and a sub value from roundedValueAfterDecimal. A primary duration tracker
     * gets no picker cell, and neither does a secondary None tracker.
     */
    fun getTrackers(): Pair<ExerciseTrackerCell?, ExerciseTrackerCell?> {
        val cell = getActiveCell() as? ExerciseCell
            ?: return Pair(null, null)

        val exId = cell.exWrap()?.id

        val primaryTracker: ExTracker =
            ExTracker.getExTrackerPrimary(app, cell.exMeta())

        var secondaryTracker: ExTracker? =
            ExTracker.getExTrackerSecondary(app, cell.exMeta())
        // An RM secondary tracker is entered as weight.
        if (secondaryTracker is ExTracker.RM) {
            secondaryTracker =
                ExTracker.getTrackerType(
                    app,
                    ExerciseTypeKeys.WEIGHT.value,
                    cell.exMeta()
                )
        }
        val selectedPrimaryValue = primaryTracker.getPrimaryValue(
            exId,
            cell.currentSet,
            cell.logKey()
        ) ?: 0.0

        val primaryWhole = if (primaryTracker.trackerInputType is TrackerInputType.Duration) {
            (selectedPrimaryValue.toInt() / 60)
        } else {
            selectedPrimaryValue.toInt()
        }
        val primarySub = if (primaryTracker.trackerInputType is TrackerInputType.Duration) {
            (selectedPrimaryValue.toInt() % 60)
        } else {
            selectedPrimaryValue.roundedValueAfterDecimal()
        }

        // A zero or missing secondary value falls back to the tracker's default.
        val secondaryValue = secondaryTracker?.getSecondaryValue(
            exId,
            cell.currentSet,
            cell.logKey()
        ).ifZero { secondaryTracker?.defaultValue ?: 0.0 }

        var secondarySub = if (secondaryTracker?.trackerInputType is TrackerInputType.Duration) {
            (secondaryValue.toInt() % 60)
        } else {
            (secondaryValue.roundedValueAfterDecimal())
        }
        var secondaryWhole = if (secondaryTracker?.trackerInputType is TrackerInputType.Duration) {
            (secondaryValue.toInt() / 60)
        } else {
            secondaryValue.toInt()
        }

        // For RepsXWeight a sub value above 88 is carried into the whole part: whole 20 with sub
        // 90 becomes 21 and 0.
        if ((secondaryTracker is ExTracker.RepsXWeight) && secondarySub > 88) {
            secondaryWhole += 1
            secondarySub = 0
        }

        // A primary whole above the input maximum is replaced by the tracker default, while the
        // secondary whole is clamped to its maximum.
        val primaryTrackerCell = if (primaryTracker !is ExTracker.Duration) {
            ExerciseTrackerCell(
                title = primaryTracker.id,
                trackerNotation = primaryTracker.notation,
                trackerUnit = primaryTracker.unit,
                trackerInputType = primaryTracker.trackerInputType,
                subValueVisibility = primaryTracker.hasSubValue,
                valueInputConfig = primaryTracker.valueNumberInput,
                selectedValue = if (primaryWhole > primaryTracker.valueNumberInput.max) {
                    primaryTracker.defaultValue.toInt()
                } else {
                    primaryWhole
                },
                selectedSubValue = primarySub,
                subValueInputConfig = primaryTracker.subValueNumberInput
            )
        } else {
            null
        }

        val secondaryTrackerCell = if (secondaryTracker != null) {
            if (secondaryTracker is ExTracker.None) {
                null
            } else {
                ExerciseTrackerCell(
                    title = secondaryTracker.id,
                    trackerNotation = secondaryTracker.notation,
                    trackerUnit = secondaryTracker.unit,
                    trackerInputType = secondaryTracker.trackerInputType,
                    subValueVisibility = secondaryTracker.hasSubValue,
                    valueInputConfig = secondaryTracker.valueNumberInput,
                    selectedValue = minOf(secondaryTracker.valueNumberInput.max, secondaryWhole),
                    selectedSubValue = secondarySub,
                    subValueInputConfig = secondaryTracker.subValueNumberInput
                )
            }
        } else {
            null
        }


        return Pair(primaryTrackerCell, secondaryTrackerCell)
    }

    /**
     * Writes picker values into the current set's log for the active exercise, the inverse of
     * getTrackers. Durations become seconds, so 2 minutes and 5 seconds store 125. Decimal values
     * are rebuilt as text with the tracker's separator, parsed with localeDouble and converted by
     * toServerValue when present. Missing earlier sets get blank logs first; nothing is written
     * when currentSet is 0.
     */
    fun saveTrackers(primary: ExerciseTrackerCell?, secondary: ExerciseTrackerCell?) {
        val exCell = activeCell as? ExerciseCell ?: return
        val currentLogIndex = exCell.currentSet - 1
        val currentUpdatableIdx = if (exCell.isAmrap) exCell.currentSet else exCell.group.sets()?.toInt() ?: 0
        // Same key shape as in syncState, so the stored log is found again on the next sync.
        var logKey = "${exCell.exerciseWrap?.remotePath}:group${exCell.groupIndex}"
        if (exCell.exerciseRepeatIndex > 0) logKey += ":${exCell.exerciseRepeatIndex}"
        WorkoutDayWiseRepository.localCopy?.dayWise?.let {
            it.log = it.log ?: HashMap()
            val exerciseLogList = it.log?.get(logKey) ?: ArrayList()
            for (i in 0 until exCell.currentSet - exerciseLogList.size)
                exerciseLogList.add(
                    WorkoutLog(
                        ref_type = ExTracker.getLogTrackerKey(exCell.exMeta())
                    )
                )

            val exTrackerPrimary = exCell.exTrackerPrimary
            val primaryValue = if (primary?.trackerInputType is TrackerInputType.Duration) {
                (primary.selectedValue * 60 +
                        (primary.selectedSubValue ?: 0)).toDouble()
            } else if (primary?.trackerInputType is TrackerInputType.Decimal) {
                val inputStr = "${primary.selectedValue}" +
                        "${primary.trackerInputType.separator}" +
                        "${primary.selectedSubValue ?: 0}"
                val actual = inputStr.localeDouble()
                exTrackerPrimary.toServerValue?.invoke(actual) ?: actual
            } else primary?.selectedValue?.toDouble() ?: 0.0

            val exTrackerSecondary = exCell.exTrackerSecondary
            val secondaryValue = if (secondary?.trackerInputType is TrackerInputType.Duration) {
                (secondary.selectedValue * 60 +
                        (secondary.selectedSubValue ?: 0)).toDouble()
            } else if (secondary?.trackerInputType is TrackerInputType.Decimal) {
                val inputStr = "${secondary.selectedValue}" +
                        "${secondary.trackerInputType.separator}" +
                        "${secondary.selectedSubValue ?: 0}"
                val actual = inputStr.localeDouble()
                exTrackerSecondary?.toServerValue?.invoke(actual) ?: actual
            } else secondary?.selectedValue?.toDouble() ?: 0.0

            val updateLog = exerciseLogList.getOrNull(currentLogIndex) ?: return
            updateLog.value1 = primaryValue
            updateLog.value2 = secondaryValue
            updateLog.ref_type = ExTracker.getLogTrackerKey(exCell.exMeta())
            updateLog.eid = exCell.exWrap()?.id
            updateLog.name = exCell.exWrap()?.exDetail?.nameLocalized
            it.log?.set(logKey, exerciseLogList)
        }
    }

    /**
     * Integer percentage of completed over total exercises, rounded down: 7 of 9 gives 77, and a
     * total of 0 gives 0.
     */
    fun completedPercentage(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.let {
        if (it.exCount > 0) it.completed * 100 / it.exCount else 0
    } ?: 0

    /**
     * Walks exercise cells in order and returns the first whose current-set log is not completed;
     * for an AMRAP cell the group's first exercise cell is returned so the round starts from the
     * top. -1 means everything is done.
     */
    private fun unfinishedExerciseIndex(): Int {
        stateCells
            .filterIsInstance<ExerciseCell>()
            .map {
                if (it.exerciseLog?.completed == true) { // complete
                } else if (it.isAmrap) {
                    return stateCells.indexOf(stateCells.first { cell -> cell is ExerciseCell && cell.group == it.group })
                } else return stateCells.indexOf(it)
            }
        return -1
    }

    /**
     * Scans only the cells after the given one, with the same AMRAP rule; when nothing after it is
     * unfinished, or the cell is last, it returns 0.
     */
    private fun nextUnfinishedExerciseIndexOf(cell: ExerciseCell): Int {
        var nextIdx = stateCells.indexOf(cell) + 1
        if (nextIdx <= stateCells.lastIndex) {
            for (idx in nextIdx..stateCells.lastIndex) {
                if (stateCells[idx] is ExerciseCell) {
                    val nextPossibleCell = stateCells[idx] as ExerciseCell
                    if (nextPossibleCell.exerciseLog?.completed == true) { // complete
                    } else if (nextPossibleCell.isAmrap) {
                        return stateCells.indexOf(stateCells.first { exercise -> exercise is ExerciseCell && exercise.group == nextPossibleCell.group })
                    } else return idx
                }
                if (idx == stateCells.lastIndex) return 0
            }
        }
        return 0
    }

    /**
     * Finishes without checking for unfinished exercises, unlike validateAndComplete.
     */
    fun requestComplete() {
        markComplete()
        workoutFinishLiveData.postValue(true)
    }

    /**
     * History is looked up under "<exercise id>:<tracker key>" in the cached exercise info, so it
     * is null until that cache is filled.
     */
    private fun getExerciseLogHistory(
        id: String,
        meta: ExerciseMeta,
        name: String
    ): ExerciseHistoryCell? {
        val logKey = "$id:${ExTracker.getLogTrackerKey(meta)}"

        return AppInfoRepository.cachedExerciseInfoCopy?.data?.get(logKey)?.let {
            ExerciseHistoryCell(logKey, name, it, it.notes)
        }
    }

    /**
     * True when the exercise tracks 1RM but no positive current 1RM is stored yet.
     */
    fun showSetRM(exCell: ExerciseCell): Boolean {
        val refPath = exCell.exMeta().refPath
        val secondaryTracker =
            ExTracker.getExTrackerSecondary(app, exCell.exMeta()) as? ExTracker.RM
        return secondaryTracker != null && (WorkoutUtils.getCurrentRM(refPath)?.value ?: 0.0) <= 0.0
    }

    /**
     * The public history lookups differ only in which cell they read: the active one, the next
     * exercise, or the cell at a list index.
     */
    fun getExerciseLogHistory(): ExerciseHistoryCell? = (activeCell as? ExerciseCell)?.let {
        val name = (it.exerciseWrap?.exDetail?.nameLocalized?.trim() ?: "--")
        getExerciseLogHistory(it.exerciseWrap?.id.toString(), it.exMeta(), name)
    }

    fun getNextExerciseLogHistory(): ExerciseHistoryCell? =
        (nextExerciseCell as? ExerciseCell)?.let {
            val name = (it.exerciseWrap?.exDetail?.nameLocalized?.trim() ?: "--")
            getExerciseLogHistory(it.exerciseWrap?.id.toString(), it.exMeta(), name)
        }

    fun getExerciseHistory(cellIndex: Int): ExerciseHistoryCell? =
        (stateCells.getOrNull(cellIndex) as? ExerciseCell)?.let {
            val name = (it.exerciseWrap?.exDetail?.nameLocalized?.trim() ?: "--")
            getExerciseLogHistory(it.exerciseWrap?.id.toString(), it.exMeta(), name)
        }

    /**
     * Sets up prep from exerciseStartDelay. With speech assistance only cue 1 is posted and the
     * countdown waits for startPreDurationCounter; otherwise it starts now.
     */
    private fun setPreDurationCounter() {
        lastPreExerciseCountTillFinish = exerciseStartDelay
        preDurationTimerLiveData.value = lastPreExerciseCountTillFinish
        isPreDurationComplete = false
        if (speechAssistance) {
            dump("startCueSpeechLiveData : pre duration start")
            startCueSpeechLiveData.value = 1
        } else startPreDurationCounter()
    }

    /**
     * Clears the cue and starts prep after the short delay, except in advance mode.
     */
    fun startPreDurationCounter() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!advanceModePref) {
                startCueSpeechLiveData.value = null
                dump("startCueSpeechLiveData : pre duration end")
                resumePrepTimer()
            }
        }, COUNTER_DELAY_IN_MILLIS)
    }

    /**
     * Starts the exercise countdown from lastExerciseCountTillFinish. A side switch leaves the
     * chronometer and round clocks alone; a fresh start resumes the EMOM or AMRAP clock that prep
     * paused. With speech assistance: cue 2 for a side switch, an immediate start after prep,
     * otherwise cue 1 and a wait for startDurationCounter.
     */
    private fun setDurationCounter(switchSides: Boolean = false) {
        durationTimerLiveData.value = lastExerciseCountTillFinish
        lastPreExerciseCountTillFinish = 0

        if (!switchSides) {
            chronometerUpdate.value = true
            if (lastEmomCountTillFinish != -1) resumeEmom()
            else if (lastAmrapCountTillFinish != -1) resumeAmrap()
        }

        durationCounter?.cancel()

        if (speechAssistance) {
            dump("startCueSpeechLiveData : duration start")
            if (switchSides)    startCueSpeechLiveData.value = 2
            else if (prepTime && exerciseStartDelay > 0)    startDurationCounter()
            else startCueSpeechLiveData.value = 1
        } else startDurationCounter()
    }

    /**
     * Reads lastExerciseCountTillFinish when the delayed block runs, not when it is posted;
     * advance mode skips the timer.
     */
    fun startDurationCounter() {
        dingMap[DingWhistle.Duration.key] = false
        Handler(Looper.getMainLooper()).postDelayed({
            startCueSpeechLiveData.value = null
            dump("startCueSpeechLiveData : duration end")
            if (!advanceModePref) {
                durationCounter?.cancel()
                durationCounter = DurationCounter(lastExerciseCountTillFinish * 1000L, 1000L)
                durationCounter?.start()
            }
        }, COUNTER_DELAY_IN_MILLIS)
    }

    /**
     * Round clocks pause while speech plays and resume after it; EMOM takes precedence over AMRAP,
     * and a null state is ignored.
     */
    fun utteranceState(
        isPlaying: Boolean?
    ) {
        isPlaying ?: return
        if (lastEmomCountTillFinish != -1) {
            if (isPlaying) pauseEmom() else resumeEmom()
        } else if (lastAmrapCountTillFinish != -1) {
            if (isPlaying) pauseAmrap() else resumeAmrap()
        }
    }

    /**
     * When the app goes to the background, timed exercises and rests keep counting unless their
     * countdown is already 0, and every other cell pauses at once.
     */
    fun requestDelayedPause() {
        isAppInBackground = true
        appBackgroundTime = System.currentTimeMillis()
        onAppBackground()
        activeCell.let {
            if ((it is ExerciseCell && isPrimaryDuration(it)) || it is RestCell) {
                if (it is ExerciseCell && lastExerciseCountTillFinish == 0) requestPause()
                else if (it is RestCell && lastRestCountTillFinish == 0) requestPause()
            } else requestPause()
        }
    }

    /**
     * Forwards the chronometer by the seconds spent away, capped at the trainer's
     * exerciseThreshold when that is above 2 and at 90 × 60 = 5400 seconds otherwise, then
     * resumes. Ten minutes away with no threshold forwards 600 seconds.
     */
    fun onForeground() {
        if (isAppInBackground == true && appBackgroundTime > 0) {
            val timeDiff = ((System.currentTimeMillis() - appBackgroundTime) / 1000).toInt()
            val maxForwardTime = TrainerRepository.trainer?.trainer?.workoutConfig?.exerciseThreshold?.toInt()?.let {
                if (it > 2) it else 90 * 60
            } ?: 90 * 60 // 1:30 hr ~ 90 minutes
            dump("onForeground $isAppInBackground $timeDiff $maxForwardTime")
            chronometerForwardBy.value = min(timeDiff, maxForwardTime)
            requestResume()
        }
        appBackgroundTime = 0
        isAppInBackground = false
    }

    fun showPausedState() = chronometerPauseListener.value ?: false == true

    fun showThumbnail() = TrainerRepository.trainer?.trainer?.workoutConfig?.showThumbnailInWorkoutProgress ?: false == true

    /**
     * Cancels the active cell's step timers, keeping their remaining seconds for resumeCounters,
     * and always pauses the AMRAP and EMOM clocks.
     */
    private fun pauseCounters() {
        if(activeIndex >= stateCells.size)
            return

        val cell = stateCells[activeIndex]

        when (cell) {
            is RestCell -> {
                restCounter?.cancel()
            }

            is ExerciseCell -> {
                if (isPrimaryDuration(cell)) {
                    startCueSpeechLiveData.value = null
                    resetUtteranceLD()
                    preDurationCounter?.cancel()
                    durationCounter?.cancel()
                }
            }
        }
        pauseAmrap()
        pauseEmom()
    }

    /**
     * Rebuilds the active cell's timers from their stored seconds: rests restart, and timed
     * exercises resume prep while prep seconds remain, else the duration. AMRAP resumes for any
     * AMRAP exercise, EMOM only with seconds left.
     */
    private fun resumeCounters() {
        if (activeIndex >= stateCells.size) {
            return
        }

        val cell = stateCells[activeIndex]

        if (cell is RestCell) {
            preDurationCounter?.cancel()
            durationCounter?.cancel()
            restCounter?.cancel()
            restCounter = RestCounter(lastRestCountTillFinish * 1000L, 1000)
            restCounter?.start()
        }
        if (cell is ExerciseCell&& isPrimaryDuration(cell)) {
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

      /**
       * Unless the user chose to exit, the session is kept so it can be completed later.
       */
      fun onAppBackground (){
            if(!userInitiatedExit)
                completeLater()
      }

    /**
     * onlyExercise pauses for an info overlay: a rest keeps running and the chronometer is not
     * paused. A full pause stops both.
     */
    fun requestPause(onlyExercise : Boolean = false) {
        isInfoShown = onlyExercise
        if (onlyExercise && getActiveCell() is RestCell) {
            return
        }
        pauseCounters()
        pauseListener.postValue(true)
        if (!onlyExercise) {
            chronometerPauseListener.postValue(true)
        }
    }

    fun requestResume() {
        isInfoShown = false
        // In advance mode normal workouts keep step timers and video stopped on resume, and only
        // the chronometer restarts.
        if ((workout?.isSingleVideo == true) || !advanceModePref) {
            resumeCounters()
            pauseListener.postValue(false)
        }
        chronometerPauseListener.postValue(false)
    }

    fun setActiveTimeElapsed(secs : Int){
        totalActiveTimeElapsed = secs
    }

    /**
     * Opens the logger only when rep or weight logging is on and the active cell is an exercise; a
     * timed exercise must also be past prep, on its second side and have a secondary tracker. The
     * end time is stamped as a side effect.
     */
    fun canLog() : Boolean {
        if (logRepWeight) {
            val cell = getActiveCell()
            return if (cell !is ExerciseCell) {
                false
            } else {
                cell.endTime = System.currentTimeMillis()
                if (!hasCompletedThreshold(cell)) {
                    return false
                }
                if (isPrimaryDuration(cell)) {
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

    /**
     * Recomputes the completed count from all logs: AMRAP keys count once if any log is completed,
     * others once per completed set. With no log map the count stays as it was.
     */
    private fun syncCompleted(dayWiseWrap: WorkoutDayWiseWrap) {
        dayWiseWrap.dayWise.completed = (dayWiseWrap.dayWise.log?.entries?.map { (key, v) ->
            // An AMRAP group counts once if any of its logs is completed
            if (key.syncCompletedGroupOf()?.type == WorkoutSetType.AMRAP.value) {
                if (v.any { it.completed }) 1 else 0
            } else {
                v.count { it.completed }
            }
        }?.sum() ?: return)
    }

    // Log keys hold the group index after the ':' as "group<index>"
    private fun String.syncCompletedGroupOf(): WOGroup? {
        // For "bench:group3" the second part gives 3; a non-numeric part gives -1 and so no group.
        val groupNumber = this.split(':')[1].replace("group", "").toSafeInt(-1)
        return if (groupNumber == -1) null else workout?.wOGroups?.getOrNull(groupNumber)
    }

    /**
     * Marks an exercise done for all its sets at once. If there are no logs, one completed log per
     * set is created, one in total for AMRAP, each carrying the exercise id and localized name.
     * The list is stored as a new ArrayList under the cell's key and the completed count is
     * recomputed.
     */
    fun completeExercise(exCell: ExerciseCell) {
        val localCopy = WorkoutDayWiseRepository.localCopy ?: return
        val key = exCell.logKey()
        val sets = if (exCell.group.type == WorkoutSetType.AMRAP.value) 1 else exCell.group.sets() ?: return
        val exercise = exCell.exercise
        val exerciseWrap = exCell.exerciseWrap ?: return
        val logs = localCopy.dayWise.log?.get(key)?.toMutableList() ?: mutableListOf()
        logs.forEachIndexed { index, log ->
            val setIndex = index + 1
            // The tracker key holds the primary and an optional secondary key joined by "_w_";
            // logs without a tracker key are skipped.
            val refType = log.ref_type?.split("_w_") ?: return@forEachIndexed
            val primary = refType.getOrNull(0) ?: return@forEachIndexed
            val secondary: String? = refType.getOrNull(1)

            val primaryTracker = ExTracker.getTrackerType(app, primary, exercise)
            // RM is handled as weight, matching getTrackers.
            val secondaryTracker = secondary?.let { ExTracker.getTrackerType(app, it, exercise) }?.let { if (it is ExTracker.RM) ExTracker.getTrackerType(app, ExerciseTypeKeys.WEIGHT.value, exercise) else it }
            var primaryValue: Double = log.value1 ?: 0.0
            // A zero value1 is tested against the older duration or reps field; only when both are
            // zero is value1 filled from the tracker's value for that set. value2 works the same
            // way with the older weight field.
            if (primaryValue == 0.0) {
                primaryValue = if (primaryTracker is ExTracker.Duration) log.duration.toDouble() else log.reps.toDouble()
            }

            var secondaryValue: Double = log.value2 ?: 0.0
            if (secondaryValue == 0.0) secondaryValue = log.weight

            if (primaryValue == 0.0) log.value1 = primaryTracker.getPrimaryValue(log.eid, setIndex, key)
            if (secondaryValue == 0.0 && secondaryTracker != null) log.value2 = secondaryTracker.getSecondaryValue(log.eid, setIndex, key)
        }




        if(logs.isEmpty()){
            for (i in (0 until sets)) {
                val log = WorkoutLog(0, 0.0, 0, true, ExTracker.getLogTrackerKey(exCell.exercise), 0.0, 0.0, exerciseWrap.id, exerciseWrap.exDetail.nameLocalized)
                logs.add(log)
            }
        }


        if (localCopy.dayWise.log == null) localCopy.dayWise.log = HashMap()
        localCopy.dayWise.log?.set(key, ArrayList<WorkoutLog>().also { it.addAll(logs) })

        syncCompleted(localCopy)
    }

    fun getMCastStatusLive() = mCastStatusLive
    fun getMPlayerTargetLive() = mPlayerTargetLive

    fun setPlayerTarget(target: VideoPlayerTarget){
        mPlayerTarget = target
        mPlayerTargetLive.postValue(target)
    }

    fun getPlayerTarget() = mPlayerTarget

    /**
     * Stores the status and session id and posts the status as a one-shot Event.
     */
    fun setCastStatus(status: ChromeCastStatus, session : String) {
        mCastStatus = status
        mCastSessionId = session
        mCastStatusLive.postValue(Event(mCastStatus))
    }

    fun getWorkoutPlaceholder(): String? {
        return workout?.thumbnail
    }

    /**
     * Always lists plain video and adds Vimeo under the same feature check that canChromeCast
     * uses.
     */
    fun getCastSupportedTypes(): List<String> = mutableListOf<String>(MediaEnums.VIDEO.value).apply {
        if(TrainerRepository.trainer?.trainer?.features?.vimeo == true)
            add(MediaEnums.VIMEO.value)
    }

    /**
     * Resolves cast URLs for each unique exercise video; an empty result keeps the previous queue
     * map. Only media with both a resolved cast URL and an id get an entry.
     */
    suspend fun fetchCastableItems() {
        val mediaToPlay = getUniqueCastableMedia()
        val castMediaUrl = VimeoRepository.getMediaCastUrls(mediaToPlay)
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
        // Set.add returns false for an id already seen, so each exercise id is kept once, in list
        // order.
        val filteredExCells = exCells.filter { ids.add(it.exWrap()?.id) }

        filteredExCells.forEach { cell ->
            val mediaUrl = cell.exWrap()?.exDetail?.exerciseMedia ?: return@forEach

            mediaCastModelList.add(
                MediaCastModel(
                    type = MediaEnums.VIDEO.value,
                    url = mediaUrl.url ?: "",
                    videoId = mediaUrl.videoId ?: "",
                    id = cell.exWrap()?.id,
                    title = cell.exWrap()?.exDetail?.name ?: app.getString(R.string.naText)
                )
            )
        }
        return mediaCastModelList
    }

    /**
     * Gives the cast queue id for a cell: rests use the REST placeholder, castable videos their
     * exercise id, YouTube or non-castable media the no-chromecast placeholder, and anything else
     * the no-video placeholder.
     */
    fun castItemId(index: Int): String {
        return when (val item = stateCells.getOrNull(index)) {
            is RestCell -> PlaceholderVideoType.REST.name
            is ExerciseCell -> {
                when (item.exWrap()?.exDetail?.media?.getOrNull(0)?.type) {
                    MediaEnums.YOUTUBE.value -> PlaceholderVideoType.NO_CHROMECAST.name
                    MediaEnums.VIDEO.value,
                    MediaEnums.VIMEO.value -> {
                        val type = item.exWrap()?.exDetail?.exerciseMedia?.type ?: ""
                        if (canChromeCast(type)) {
                            item.exWrap()?.id ?: PlaceholderVideoType.NO_CHROMECAST.name
                        } else {
                            PlaceholderVideoType.NO_CHROMECAST.name
                        }
                    }
                    else -> PlaceholderVideoType.NO_VIDEO.name
                }
            }
            else -> PlaceholderVideoType.NO_VIDEO.name
        }
    }

    /**
     * Resolves the queue item for a cell and stores it under exId before passing it to completion;
     * an index past the end does nothing.
     */
    fun loadVideoAtIndex(
        index: Int,
        exId: String, // key in the media queue item map
        completion: (QueueingPlayerItem) -> Unit
    ) {
        if (stateCells.size <= index) {
            return
        }
        queueingPlayerItem(index) {
            mediaQueueItemMap[exId] = it
            completion(it)
        }
    }

    /**
     * Missing cells, rests, YouTube and unknown media complete at once with placeholders; video
     * and Vimeo media are resolved through queueingPlayerItemAsync in a coroutine on
     * Dispatchers.IO, so completion comes later for them.
     */
    private fun queueingPlayerItem(index: Int, completion: (QueueingPlayerItem) -> Unit) {
        val item = stateCells.getOrNull(index)
        if (item == null) {
            completion(QueueingPlayerItem(PlaceholderVideoType.NO_VIDEO, ""))
            return
        }
        if (item is RestCell) {
            completion(
                QueueingPlayerItem(
                    PlaceholderVideoType.REST,
                    app.getString(R.string.rest)
                )
            )
            return
        }
        if (item is ExerciseCell) {
            val exerciseMedia = item.exWrap()?.exDetail?.exerciseMedia

            when (exerciseMedia?.type) {
                MediaEnums.YOUTUBE.value -> {
                    completion(
                        QueueingPlayerItem(
                            PlaceholderVideoType.NO_CHROMECAST,
                            item.exWrap()?.exDetail?.name ?: ""
                        )
                    )
                }
                MediaEnums.VIDEO.value, MediaEnums.VIMEO.value -> {
                    val castMedia = item.exWrap()?.exDetail?.exerciseMedia
                    if (castMedia == null) {
                        completion(
                            QueueingPlayerItem(
                                PlaceholderVideoType.ERROR,
                                item.exWrap()?.exDetail?.name ?: ""
                            )
                        )
                        return
                    }

                    val list = arrayListOf<MediaCastModel>().apply {
                        add(
                            MediaCastModel(
                                type = MediaEnums.VIDEO.value,
                                url = castMedia.url ?: "",
                                videoId = castMedia.videoId ?: "",
                                id = item.exWrap()?.id
                            )
                        )
                    }
                    CoroutineScope(Dispatchers.IO).launch {
                        queueingPlayerItemAsync(list, completion, item)
                    }
                }
                else -> {
                    completion(
                        QueueingPlayerItem(
                            PlaceholderVideoType.NO_VIDEO,
                            item.exWrap()?.exDetail?.name ?: ""
                        )
                    )
                }
            }
        } else {
            completion(QueueingPlayerItem(PlaceholderVideoType.NO_VIDEO, ""))
        }
    }

    /**
     * Builds a buffered movie queue item that autoplays, preloads 0.1 seconds ahead and carries
     * the item's identifier as "id" in its custom data.
     */
    fun getMediaQueueItem(item: QueueingPlayerItem): MediaQueueItem {
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        val mediaInfo = MediaInfo.Builder(item.videoURL)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(movieMetadata)
            .build()

        return MediaQueueItem.Builder(mediaInfo)
            .setAutoplay(true)
            .setPreloadTime(0.1)
            .setCustomData(JSONObject().put("id", item.identifier))
            .build()
    }

    /**
     * True when any exercise has castable media, but always false in advance mode.
     */
    fun supportChromecast(): Boolean {
        var isSupported = false
        stateCells.filterIsInstance<ExerciseCell>().forEach {
            val type = it.exWrap()?.exDetail?.exerciseMedia?.type
            if (canChromeCast(type)) {
                isSupported = true
            }
        }
        if (advanceModePref) {
            return false
        }
        return isSupported
    }

    /**
     * Plain video always qualifies, Vimeo only with the trainer's Vimeo feature, and null or other
     * types never.
     */
    private fun canChromeCast(type: String?): Boolean {
        if (type == MediaEnums.VIDEO.value) return true
        if (type == MediaEnums.VIMEO.value) {
            return TrainerRepository.trainer?.trainer?.features?.vimeo ?: false
        }
        return false
    }

    /**
     * With background music off the background-off stream is cast, otherwise the main one; empty
     * text when that stream was not resolved.
     */
    suspend fun getChromecastPlayableVideo(): String {
        if (isBGMusicEnabled().not()) {
            return secondCastStreamMedia?.getResolvedUrl() ?: ""
        }
        return firstCastStreamMedia?.getResolvedUrl() ?: ""
    }

    /**
     * Resolves the main media first and the background-off media inside its callback, then passes
     * both to resolveStreamUrls. The fallback after ?: runs whenever the first expression is null,
     * including when there is no main media, and resolves the background-off stream alone.
     */
    fun initStreams(workout: Workout): Unit? {
        val media = workout.media?.firstOrNull()
        val mediaBgOff = workout.mediaBGOff

        return media?.resolveUrlWorkout { mediaBg, tokenizedUrl ->
            mediaBgOff?.resolveUrlWorkout { mediaBgOff, tokenizedUrlBgOff ->
                resolveStreamUrls(
                    this,
                    mediaBg,
                    mediaBgOff,
                    ResolvedMediaModel(mediaBg, tokenizedUrl),
                    ResolvedMediaModel(mediaBgOff, tokenizedUrlBgOff)
                )
            }
        } ?: run {
            mediaBgOff?.resolveUrlWorkout { bgOff, token ->
                resolveStreamUrls(this, media, mediaBgOff, null, ResolvedMediaModel(bgOff, token))
            }
        }
    }

    /**
     * Chooses between one stream and two: with both URLs, YouTube or GIF main media plays on its
     * own and anything else is resolved asynchronously; with one URL that stream is posted and
     * kept as the first cast stream.
     */
    private fun resolveStreamUrls(
        model: LiveWorkoutViewModel,
        mediaBg: Media?,
        mediaBgOff: Media?,
        bg: ResolvedMediaModel?,
        woBg: ResolvedMediaModel?
    ) {
        // If both URL are available and video is present
        if (bg?.tokenizedUrl.isNullOrEmpty().not() && woBg?.tokenizedUrl.isNullOrEmpty().not()) {

            val containsYoutubeText = bg?.tokenizedUrl?.contains(MediaEnums.YOUTUBE.value) == true
            val ifGIF = bg?.tokenizedUrl?.endsWith(".gif") == true
            // If youtube or GIF present then trigger singleStreamLiveData update
            if (containsYoutubeText || ifGIF) {
                model.singleStreamLiveData.postValue(bg)

                // Populate the chromecast media
                model.firstCastStreamMedia =
                    ChromecastPlayableVideo(mediaBg, identifier = bg?.tokenizedUrl)
                return
            } else {
                // If not youtube and GIF then resolve both streams asynchronously
                model.launch {
                    resolveStreamUrlsAsync(model, mediaBg, bg, mediaBgOff, woBg)
                }
            }
        } else if (bg?.tokenizedUrl.isNullOrEmpty().not()) {
            // If video is available for BG then trigger
            // singleStreamLiveData update
            model.singleStreamLiveData.postValue(bg)
            model.firstCastStreamMedia =
                ChromecastPlayableVideo(mediaBg, identifier = bg?.tokenizedUrl ?: "")
        } else if (woBg?.tokenizedUrl.isNullOrEmpty().not()) {
            // If only the video without BG is available then trigger
            // singleStreamLiveData update
            model.singleStreamLiveData.postValue(woBg)
            model.firstCastStreamMedia =
                ChromecastPlayableVideo(mediaBg, identifier = woBg?.tokenizedUrl ?: "")
        }
        // else we have no URL so nothing is posted
    }

    // Alternate Exercises related usages
    fun getAlternateExercises(
        exCell: ExerciseCell,
        alternates: (List<WorkoutDetailCardExerciseCell>) -> Unit
    ) {
        // Loads on the main dispatcher and hands the alternate cards to the callback.
        launch(Dispatchers.Main) {
            loadAlternateExercises(exCell, this@LiveWorkoutViewModel, alternates)
        }
    }

    /**
     * On a rest cell the switch applies to the next cell when it is an exercise; playback resumes
     * afterwards either way.
     */
    fun switchToAlternate(exRef: String) {
        getActiveCell()?.let {
            when (it) {
                is ExerciseCell -> {
                    switchToAlt(this, exRef, it)
                }
                is RestCell -> {
                    // Get the next index if the current is Rest

                    stateCells.getOrNull(activeIndex + 1)?.let { cell ->
                        if (cell is ExerciseCell) {
                            switchToAlt(this, exRef, cell)
                        }
                    }
                }
            }
        }
        requestResume()
    }

    /**
     * Switches every unfinished copy of this exercise in the same group as well as the given cell,
     * then resets and restarts the active cell so its timers begin again, and posts the cell for
     * reloading.
     */
    private fun switchToAlt(model: LiveWorkoutViewModel, exRef: String, cell: ExerciseCell) {

        model.stateCells.filterIsInstance<ExerciseCell>().filter {
            it.groupIndex == cell.groupIndex && it.exercise.refPath == cell.exercise.refPath && it.isComplete()
                .not()
        }.forEach {
            it.switchAlt(exRef)
        }
        cell.switchAlt(exRef)
        model.resetCurrent()
        model.setCurrent()
        model.exerciseReloadLiveData.value = cell
    }

    fun getMConnectionLive(): MutableLiveData<Event<Boolean>> {
        return mConnectionLive
    }

    /**
     * Each connectivity change posts the current state as a new Event.
     */
    override fun onConnectedToNetwork() {
        super.onConnectedToNetwork()
        mConnectionLive.postValue(Event(isConnected()))
    }

    override fun onDisconnectedFromNetwork() {
        super.onDisconnectedFromNetwork()
        mConnectionLive.postValue(Event(isConnected()))
    }

    fun isWebVideCastEnabled() =
        TrainerRepository.getTrainer()?.trainer?.workoutConfig?.wvc == true

    /**
     * Remote desktop playback needs the feature set and web video cast off; isRDPlaybackEnabled
     * checks only the feature.
     */
    fun isRDPlaybackSupported() = !TrainerRepository.getTrainer()?.trainer?.features?.rd_playback.isNullOrBlank() && !isWebVideCastEnabled()

    fun isRDPlaybackEnabled() =
        !TrainerRepository.getTrainer()?.trainer?.features?.rd_playback.isNullOrBlank()

    /**
     * Registers the callback, then starts a session carrying the workout's localized name, the
     * media id, URL and seek position.
     */
    fun startRemotePlayback(
        id: String,
        url: String,
        seekPos: Long,
        rdCallback: IRDPlayerCallback
    ): LiveData<PlaybackSessionWrap> {
        registerCallback(rdCallback)
        return startRemotePlaybackSession(
            PlaybackSessionWrap.make(
                id,
                workout?.getNameLocalized() ?: "", url, seekPos
            )
        )
    }

    fun isRDRunning(): Boolean {
        return isRDPlaybackRunning()
    }

    fun requestDesktopPlayback() {
        requestRemotePlaybackLiveData.value = true
    }

    fun requestChromecastPlayback() {
        requestChromecastLiveData.value = true
    }

    fun requestWebVideoCast() {
        requestWebVideoCastLiveData.value = true
    }

    /**
     * Clears all three request flags once the screen has handled one.
     */
    fun resetPlaybackObservers() {
        requestRemotePlaybackLiveData.value = false
        requestChromecastLiveData.value = false
        requestWebVideoCastLiveData.value = false
    }

    fun requestExerciseGraph(index: Int) {
        requestExerciseGraphLiveData.value = index
    }

    fun requestRmUpdate() {
        onRmUpdateLiveData.postValue(true)
    }

    /**
     * Returns recorded max values by key for the exercise at index, or for the next exercise cell
     * when that cell is not one. Reps-with-weight exercises use the weight record and others their
     * primary tracker; entries whose value is zero even after the legacy fallback are dropped. It
     * needs a signed-in user id and aggregate data for the exercise.
     */
    fun getDateToExMax(index: Int): Map<String, ExerciseMax>? {
        if (index < 0) return null
        val exerciseCell = stateCells[index] as? ExerciseCell
            ?: nextExerciseCell as? ExerciseCell ?: return null

        val remotePath = exerciseCell.exerciseWrap?.remotePath ?: return null
        val recordKey = if (exerciseCell.exercise.ref_type == ExerciseType.REPS_W_WEIGHT.value) {
            ExerciseTypeKeys.WEIGHT.value
        } else {
            exerciseCell.getExTrackerPrimary().id
        }
        val cloudId = appPreference.getUserId()
        if (cloudId.isNullOrBlank()) {
            return null
        }

        val exerciseWrap = (Repo.get() as IFDAggregateExerciseRepo).getAggregateExerciseWrap(cloudId) ?: return null
        val exerciseDataByPaths = exerciseWrap.state?.map
        val exerciseData = exerciseDataByPaths?.get(remotePath) ?: return null

        val dateToExMax: Map<String, FDExerciseMax>? = when (recordKey) {
            ExerciseTypeKeys.REPS.value -> {
                exerciseData.reps?.filter { entry -> entry.value.value1.ifZero { entry.legacyDateByValueR } != 0.0 }
            }
            ExerciseTypeKeys.WEIGHT.value -> {
                exerciseData.repsAndWeight?.filter { entry -> entry.value.value2.ifZero { entry.legacyDateByValueRW } != 0.0 }
            }
            ExerciseTypeKeys.DURATION.value -> {
                exerciseData.duration?.filter { entry -> entry.value.value1.ifZero { entry.legacyDateByValueD } != 0.0 }
            }
            ExerciseTypeKeys.DISTANCE.value -> {
                exerciseData.distance?.filter { (it.value.value1 ?: 0.0) != 0.0 }
            }
            ExerciseTypeKeys.METERS.value -> {
                exerciseData.meters?.filter { (it.value.value1 ?: 0.0) != 0.0 }
            }
            ExerciseTypeKeys.CALS.value -> {
                exerciseData.cals?.filter { (it.value.value1 ?: 0.0) != 0.0 }
            }
            else -> null
        }

        return dateToExMax?.mapValues { entry -> entry.value.toLegacyExMax() }
    }

    /**
     * Same record lookup as getDateToExMax, reduced to the first and last entries after sorting
     * keys numerically, so "2", "3", "10" come out in that order rather than text order;
     * non-numeric keys sort as 0. A single entry gives no second value, and none gives null.
     */
    fun getExerciseProgression(index: Int): ProgressionExerciseCell? {
        val exerciseCell = stateCells[index] as? ExerciseCell
            ?: nextExerciseCell as? ExerciseCell ?: return null

        val remotePath = exerciseCell.exerciseWrap?.remotePath ?: return null
        val recordKey = if (exerciseCell.exercise.ref_type == ExerciseType.REPS_W_WEIGHT.value) {
            ExerciseTypeKeys.WEIGHT.value
        } else {
            exerciseCell.getExTrackerPrimary().id
        }
        val name = exerciseCell.exerciseWrap?.exDetail?.nameLocalized ?: "N/A"

        val cloudId = appPreference.getUserId()
        if (cloudId.isNullOrBlank()) {
            return null
        }

        val exerciseWrap = (Repo.get() as IFDAggregateExerciseRepo).getAggregateExerciseWrap(cloudId) ?: return null
        val exerciseDataByPaths = exerciseWrap.state?.map
        val exerciseData = exerciseDataByPaths?.get(remotePath) ?: return null

        val allExMaxFiltered = when (recordKey) {
            ExerciseTypeKeys.REPS.value -> {
                exerciseData.reps?.filter { entry -> entry.value.value1.ifZero { entry.legacyDateByValueR } != 0.0 }
            }
            ExerciseTypeKeys.WEIGHT.value -> {
                exerciseData.repsAndWeight?.filter { entry -> entry.value.value2.ifZero { entry.legacyDateByValueRW } != 0.0 }
            }
            ExerciseTypeKeys.DURATION.value -> {
                exerciseData.duration?.filter { entry -> entry.value.value1.ifZero { entry.legacyDateByValueD } != 0.0 }
            }
            ExerciseTypeKeys.DISTANCE.value -> {
                exerciseData.distance?.filter { (it.value.value1 ?: 0.0) != 0.0 }
            }
            ExerciseTypeKeys.METERS.value -> {
                exerciseData.meters?.filter { (it.value.value1 ?: 0.0) != 0.0 }
            }
            ExerciseTypeKeys.CALS.value -> {
                exerciseData.cals?.filter { (it.value.value1 ?: 0.0) != 0.0 }
            }
            else -> null
        }?.mapValues { it.value.toLegacyExMax() } ?: return null

        val valueMapFiltered = HashMap<String, ProgressionExerciseValueModel>()

        val sortedKeys = allExMaxFiltered.keys.toList().sortedBy { it.toDoubleOrNull() ?: 0.0 }
        // No recorded values left after filtering out zeros.
        if (sortedKeys.isEmpty()) return null
        valueMapFiltered[recordKey] =
            ProgressionExerciseValueModel(
                Pair(
                    sortedKeys.first(),
                    allExMaxFiltered[sortedKeys.first()]
                ),
                if (sortedKeys.size <= 1) null else Pair(
                    sortedKeys.last(),
                    allExMaxFiltered[sortedKeys.last()]
                )
            )

        if (valueMapFiltered.isEmpty()) return null

        // The bookmark flag is read under the log key for the record type.
        val isBookmarked = exerciseData.bookmark?.get(ExerciseTypeKeys.getLogKeyFor(recordKey)) ?: false

        return ProgressionExerciseCell(
            ProgressionExerciseModel(
                id = remotePath,
                exName = name,
                exerciseTypeId = recordKey,
                valuesMap = valueMapFiltered,
                bookmark = isBookmarked
            )
        )
    }

    private fun hasCompletedThreshold(exerciseCell: ExerciseCell): Boolean {
        return true
    }

    /**
     * These overrides forward to the private session objects declared below.
     */
    override fun getStateLiveData(): MutableLiveData<PlaybackSessionWrap> {
        return rdPlaybackSessionImpl.getStateLiveData()
    }

    override fun registerCallback(callback: IRDPlayerCallback) {
        rdPlaybackSessionImpl.registerCallback(callback)
    }

    override fun requestRDSessionPause() {
        rdPlaybackSessionImpl.requestRDSessionPause()
    }

    override fun requestRDSessionPlay() {
        rdPlaybackSessionImpl.requestRDSessionPlay()
    }

    override fun requestRDSessionSeek(pos: Long) {
        rdPlaybackSessionImpl.requestRDSessionSeek(pos)
    }

    override fun getRDCurrentPosition(): Long {
        return rdPlaybackSessionImpl.getRDCurrentPosition()
    }

    override fun getRDCurrentState(): PlaybackSessionState {
        return rdPlaybackSessionImpl.getRDCurrentState()
    }

    override fun requestRDOnPause() {
        rdPlaybackSessionImpl.requestRDOnPause()
    }

    override fun requestRDOnResume() {
        rdPlaybackSessionImpl.requestRDOnResume()
    }

    override fun isRDPlaybackRunning(): Boolean {
        return rdPlaybackSessionImpl.isRDPlaybackRunning()
    }

    override fun initWVCSession() {
        webVideoCastSessionImpl.initWVCSession()
    }

    override fun isWebVideoCastRunning(): Boolean {
        return webVideoCastSessionImpl.isWebVideoCastRunning()
    }

    override fun registerWVCCallback(callback: IWebVideoCastCallback) {
        webVideoCastSessionImpl.registerWVCCallback(callback)
    }

    private fun syncLogs(cell: ExerciseCell, localCopy: WorkoutDayWiseWrap) {}

    /**
     * Session objects built with the application; the playback and cast interface methods
     * overridden in this class reach these instances.
     */
    private val rdPlaybackSessionImpl: RDPlaybackSessionImpl =
        RDPlaybackSessionImpl(getApplication())

    private val webVideoCastSessionImpl: WebVideoCastSessionImpl =
        WebVideoCastSessionImpl(getApplication())

    override fun startRemotePlaybackSession(wrap: PlaybackSessionWrap): LiveData<PlaybackSessionWrap> {
        return rdPlaybackSessionImpl.startRemotePlaybackSession(wrap)
    }

    override fun endRemotePlaybackSession(disconnectWeb: Boolean) {
        rdPlaybackSessionImpl.endRemotePlaybackSession(disconnectWeb)
    }

    override fun endWVCSession() {
        webVideoCastSessionImpl.endWVCSession()
    }

    /**
     * Factory for the two-argument constructor; every requested class gets a LiveWorkoutViewModel
     * through an unchecked cast.
     */
    class PrefViewModelFactory(
        private val mApplication: Application,
        private val appPreference: AppPreference
    ) :
        ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LiveWorkoutViewModel(mApplication, appPreference) as T
        }
    }
}
