package com.seltafen.fitness.ui.workout

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.workout.DingWhistle
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.ExerciseTrackerCell
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.platform.data.domain.TrackerInputType
import kotlin.math.min

/**
 * Part of the live workout view model: saving tracker values and logs, the
 * pre-exercise, exercise and duration timers, and app foreground/background handling.
 *
 * Members declared in other parts and used here:
 * fun getActiveCell(): BaseExCell?
 * fun getNextExerciseCell(): Cell?
 * fun markComplete()
 * fun resumePrepTimer()
 * fun pauseEmom()
 * fun resumeEmom()
 * fun pauseAmrap()
 * fun resumeAmrap()
 * fun onAppBackground()
 * fun requestPause()
 * fun requestResume()
 * inner class DurationCounter : CountDownTimer
 */
class LiveWorkoutViewModel : BaseWorkoutViewModel(), IRDPlaybackSession, IWebVideoCastSession {

    val stateCells = ArrayList<BaseExCell>()

    private val durationTimerLiveData = MutableLiveData<Int>()
    private val preDurationTimerLiveData = MutableLiveData<Int>()

    private val startCueSpeechLiveData = MutableLiveData<Int>()


    private val chronometerPauseListener = MutableLiveData<Boolean>()
    private val chronometerUpdate = MutableLiveData<Boolean>()
    private val chronometerForwardBy = MutableLiveData<Int>()

    private var lastExerciseCountTillFinish = 0
    private var lastRestCountTillFinish = 0
    private var lastPreExerciseCountTillFinish = 0



    private var lastAmrapCountTillFinish = 0

    private var lastEmomCountTillFinish = 0


    private var isAppInBackground: Boolean? = null
    private var isPreDurationComplete: Boolean = false

    // Whether each ding cue has already been played
    private val dingMap = mutableMapOf<String, Boolean>()

    var durationCounter: DurationCounter? = null
    private var appBackgroundTime: Long = 0L


    private val COUNTER_DELAY_IN_MILLIS = 0L

    fun saveTrackers(primary: ExerciseTrackerCell?, secondary: ExerciseTrackerCell?) {
        val exCell = activeCell as? ExerciseCell ?: return
        val currentLogIndex = exCell.currentSet - 1
        val currentUpdatableIdx = if (exCell.isAmrap) exCell.currentSet else exCell.group.sets()?.toInt() ?: 0
        // The key is "<remotePath>:group<groupIndex>", with ":<repeatIndex>" added only for
        // repeats. For example, path "p", group 2 and repeat 1 give "p:group2:1".
        var logKey = "${exCell.exerciseWrap?.remotePath}:group${exCell.groupIndex}"
        if (exCell.exerciseRepeatIndex > 0) logKey += ":${exCell.exerciseRepeatIndex}"
        WorkoutDayWiseRepository.localCopy?.dayWise?.let {
            it.log = it.log ?: HashMap()
            val exerciseLogList = it.log?.get(logKey) ?: ArrayList()
            // This pads the list with blank logs so that index currentSet - 1 exists. With
            // currentSet 3 and one stored log, two are added. A longer list adds nothing.
            for (i in 0 until exCell.currentSet - exerciseLogList.size)
                exerciseLogList.add(
                    WorkoutLog(
                        ref_type = ExTracker.getLogTrackerKey(exCell.exMeta())
                    )
                )

            val exTrackerPrimary = exCell.exTrackerPrimary
            // A duration is stored in seconds: 2 minutes and 30 gives 150.0.
            val trackerName1 = if (primary?.trackerInputType is TrackerInputType.Duration) {
                (primary.selectedValue * 60 +
                        (primary.selectedSubValue ?: 0)).toDouble()
            } else if (primary?.trackerInputType is TrackerInputType.Decimal) {
                // The decimal is built as text and parsed with localeDouble. Whole 12 with
                // sub-value 5 reads as 12.5, not 12.05.
                val inputStr = "${primary.selectedValue}" +
                        "${primary.trackerInputType.separator}" +
                        "${primary.selectedSubValue ?: 0}"
                val actual = inputStr.localeDouble()
                exTrackerPrimary.toServerValue?.invoke(actual) ?: actual
            } else primary?.selectedValue?.toDouble() ?: 0.0

            val exTrackerSecondary = exCell.exTrackerSecondary
            val trackerName2 = if (secondary?.trackerInputType is TrackerInputType.Duration) {
                (secondary.selectedValue * 60 +
                        (secondary.selectedSubValue ?: 0)).toDouble()
            } else if (secondary?.trackerInputType is TrackerInputType.Decimal) {
                val inputStr = "${secondary.selectedValue}" +
                        "${secondary.trackerInputType.separator}" +
                        "${secondary.selectedSubValue ?: 0}"
                val actual = inputStr.localeDouble()
                exTrackerSecondary?.toServerValue?.invoke(actual) ?: actual
            } else secondary?.selectedValue?.toDouble() ?: 0.0

            // When currentSet is 0 or less the index is -1, so saveTrackers returns without
            // writing. The log map may already have been created above.
            val updateLog = exerciseLogList.getOrNull(currentLogIndex) ?: return
            updateLog.value1 = trackerName1
            updateLog.value2 = trackerName2
            updateLog.ref_type = ExTracker.getLogTrackerKey(exCell.exMeta())
            updateLog.eid = exCell.exWrap()?.id
            updateLog.name = exCell.exWrap()?.exDetail?.nameLocalized
            // The list is written back because it may be a new list that is not yet in the map.
            it.log?.set(logKey, exerciseLogList)
        }
    }

    /**
     * Integer division truncates: 2 of 3 done gives 66.
     */
    fun completedPercentage(): Int = WorkoutDayWiseRepository.localCopy?.dayWise?.let {
        it.completed * 100 / it.exCount
    } ?: 0

    /**
     * Returns -1 when every exercise is complete. An unfinished AMRAP exercise points back to the
     * first exercise of its group.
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
     * Looks only after the given cell and returns 0 when nothing later is unfinished.
     */
    private fun nextUnfinishedExerciseIndexOf(cell: ExerciseCell): Int {
        var nextIdx = stateCells.indexOf(cell) + 1
        if (nextIdx <= stateCells.lastIndex) {
            for (idx in nextIdx..stateCells.lastIndex) {
                if (stateCells[idx] is ExerciseCell) {
                    val nextPossibleCell = stateCells[idx] as ExerciseCell
                    if (nextPossibleCell.exerciseLog?.completed == true) { // complete
                    } else if (nextPossibleCell.isAmrap) {
                        // An AMRAP match returns the start of its group, not the cell found.
                        return stateCells.indexOf(stateCells.first { exercise -> exercise is ExerciseCell && exercise.group == nextPossibleCell.group })
                    } else return idx
                }
                if (idx == stateCells.lastIndex) return 0
            }
        }
        return 0
    }

    fun requestComplete() {
        markComplete()
        workoutFinishLiveData.postValue(true)
    }

    private fun getExerciseLogHistory(
        id: String,
        meta: ExerciseMeta,
        name: String
    ): ExerciseHistoryCell? {
        // The history key is "<exercise id>:<tracker key>". A null id becomes the text "null".
        val logKey = "$id:${ExTracker.getLogTrackerKey(meta)}"

        return AppInfoRepository.cachedExerciseInfoCopy?.data?.get(logKey)?.let {
            ExerciseHistoryCell(logKey, name, it, it.notes)
        }
    }

    fun showSetRM(exCell: ExerciseCell): Boolean {
        val refPath = exCell.exMeta().refPath
        val secondaryTracker =
            ExTracker.getExTrackerSecondary(app, exCell.exMeta()) as? ExTracker.RM
        // Set RM is offered only for an RM secondary tracker whose current RM is missing or not
        // above zero.
        return secondaryTracker != null && (WorkoutUtils.getCurrentRM(refPath)?.value ?: 0.0) <= 0.0
    }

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

    private fun setPreDurationCounter() {
        lastPreExerciseCountTillFinish = exerciseStartDelay
        preDurationTimerLiveData.value = lastPreExerciseCountTillFinish
        isPreDurationComplete = false
        // With speech assistance the counter is not started here; cue 1 is posted instead.
        if (speechAssistance) {
            dump("startCueSpeechLiveData : pre duration start")
            startCueSpeechLiveData.value = 1
        } else startPreDurationCounter()
    }

    fun startPreDurationCounter() {
        // LiveData.value must be set on the main thread. A zero delay still defers to the next
        // pass of the main queue.
        Handler(Looper.getMainLooper()).postDelayed({
            // In advance mode the cue is left set and the prep timer is not resumed.
            if (!advanceModePref) {
                startCueSpeechLiveData.value = null
                dump("startCueSpeechLiveData : pre duration end")
                resumePrepTimer()
            }
        }, COUNTER_DELAY_IN_MILLIS)
    }

    private fun setDurationCounter(switchSides: Boolean = false) {
        durationTimerLiveData.value = lastExerciseCountTillFinish
        lastPreExerciseCountTillFinish = 0

        if (!switchSides) {
            chronometerUpdate.value = true
            // A count of -1 skips resuming the EMOM or AMRAP timer.
            if (lastEmomCountTillFinish != -1) resumeEmom()
            else if (lastAmrapCountTillFinish != -1) resumeAmrap()
        }

        durationCounter?.cancel()

        if (speechAssistance) {
            dump("startCueSpeechLiveData : duration start")
            // Cue 2 marks a side switch. When a prep delay has already run, the counter starts
            // without another cue.
            if (switchSides)    startCueSpeechLiveData.value = 2
            else if (prepTime && exerciseStartDelay > 0)    startDurationCounter()
            else startCueSpeechLiveData.value = 1
        } else startDurationCounter()
    }

    fun startDurationCounter() {
        // Clears the flag so the duration ding can play again for this counter.
        dingMap[DingWhistle.Duration.key] = false
        Handler(Looper.getMainLooper()).postDelayed({
            startCueSpeechLiveData.value = null
            dump("startCueSpeechLiveData : duration end")
            if (!advanceModePref) {
                durationCounter?.cancel()
                // The remaining seconds become milliseconds, ticking once per second.
                durationCounter = DurationCounter(lastExerciseCountTillFinish * 1000L, 1000L)
                durationCounter?.start()
            }
        }, COUNTER_DELAY_IN_MILLIS)
    }

    fun utteranceState(
        isPlaying: Boolean?
    ) {
        isPlaying ?: return
        // An EMOM or AMRAP timer is held while speech plays and resumed when it stops. A null
        // state is ignored.
        if (lastEmomCountTillFinish != -1) {
            if (isPlaying) pauseEmom() else resumeEmom()
        } else if (lastAmrapCountTillFinish != -1) {
            if (isPlaying) pauseAmrap() else resumeAmrap()
        }
    }

    fun requestDelayedPause() {
        isAppInBackground = true
        appBackgroundTime = System.currentTimeMillis()
        onAppBackground()
        activeCell.let {
            // A duration exercise or rest keeps counting in the background unless its count is
            // already 0. Any other cell pauses at once.
            if ((it is ExerciseCell && isPrimaryDuration(it)) || it is RestCell) {
                if (it is ExerciseCell && lastExerciseCountTillFinish == 0) requestPause()
                else if (it is RestCell && lastRestCountTillFinish == 0) requestPause()
            } else requestPause()
        }
    }

    fun onForeground() {
        if (isAppInBackground == true && appBackgroundTime > 0) {
            val timeDiff = ((System.currentTimeMillis() - appBackgroundTime) / 1000).toInt()
            // A threshold of 2 or less, or none, falls back to 5400 seconds. Two hours away
            // forwards by 5400.
            val maxForwardTime = TrainerRepository.trainer?.trainer?.workoutConfig?.exerciseThreshold?.toInt()?.let {
                if (it > 2) it else 90 * 60
            } ?: 90 * 60 // 1:30 hr ~ 90 minutes
            dump("onForeground $isAppInBackground $timeDiff $maxForwardTime")
            chronometerForwardBy.value = min(timeDiff, maxForwardTime)
            requestResume()
        }
        // Reset every time, so a later call with no background in between does not forward again.
        appBackgroundTime = 0
        isAppInBackground = false
    }

    /**
     * `?:` binds looser than `==`, so this reads as `value ?: (false == true)`, which is `value ?:
     * false`.
     */
    fun showPausedState() = chronometerPauseListener.value ?: false == true


    fun showThumbnail() = TrainerRepository.trainer?.trainer?.workoutConfig?.showThumbnailInWorkoutProgress ?: false == true

}
