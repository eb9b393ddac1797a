package com.seltafen.fitness.ui.workout

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.ExerciseTrackerCell
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.support.extension.roundedValueAfterDecimal
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.platform.data.domain.EMOM_TYPE
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.TrackerInputType
import kotlin.math.roundToInt

class LiveWorkoutViewModel(application: Application) :
    BaseWorkoutViewModel(application), IRDPlaybackSession, IWebVideoCastSession {

    // Active State Cells
    internal val stateCells = ArrayList<BaseExCell>()

    inner class AmrapCounter(totalTime: Long, interval: Long) :
        CountDownTimer(totalTime, interval) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds instead of truncating, so a tick that fires slightly early shows the expected
            // second (for example, 4_980 ms shows 5, not 4).
            val temp = (millisUntilFinished / 1000F).roundToInt()
            // Remembers the remaining seconds so resumeAmrap can rebuild the timer from this point
            // after a cancel-based pause.
            setLastAmrapCountTillFinish(temp)
            amrapTimerLiveData.value = temp
        }

        override fun onFinish() {
            setLastAmrapCountTillFinish(0)
            amrapTimerLiveData.value = 0
        }

    }

    private var amrapCounter: AmrapCounter? = null

    private fun pauseAmrap() {
        amrapCounter?.cancel()
    }

    private fun stopAmrap() {
        // -1 means no AMRAP is running, which is the value setCurrent waits for before it starts
        // the group timer. 0 means the timer finished.
        lastAmrapCountTillFinish = -1
        amrapTimerLiveData.value = -1
        amrapCounter?.cancel()
    }

    private fun resumeAmrap() {
        // In advance mode the AMRAP countdown is never restarted here.
        if (getAdvanceModePref()) {
            return
        }

        // Cancels any previous timer first, so two counters never write to amrapTimerLiveData at
        // once.
        amrapCounter?.cancel()
        amrapCounter =
            AmrapCounter(1000L * lastAmrapCountTillFinish, 1000L)
        amrapCounter?.start()
    }

    private var totalActiveTimeElapsed = 0

    private fun closeCurrent(saveAndClose: Boolean) {
        dump("Closing Current Exercise")
        val countTillNow = totalActiveTimeElapsed
        val cell = getActiveCell()
        chronometerUpdate.value = true

        if (cell is ExerciseCell) {
            HubSpotManager.logHubSpotEvent("client_logged_exercise")
            cell.endTime = System.currentTimeMillis()
            if (hasCompletedThreshold(cell)) {
                val temp = WorkoutDayWiseRepository.getLocalCopy()
                temp?.let {
                    // Without saveAndClose the end time is still recorded, but no set is logged or
                    // counted.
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
                        // Pads the log list so index currentSet - 1 exists. With currentSet 3 and
                        // one stored log, two empty logs are added. A zero or negative difference
                        // adds nothing.
                        val emptySetSize: Int = cell.currentSet - sets.size
                        repeat(emptySetSize) {
                            sets.add(WorkoutLog(ref_type = ExTracker.getLogTrackerKey(cell.exMeta())))
                        }
                        // Only unfinished sets get their tracker key, id and name refreshed.
                        // Completed sets keep what they were logged with.
                        sets.forEach { set ->
                            if (!set.completed) {
                                set.ref_type = ExTracker.getLogTrackerKey(cell.exMeta())
                                set.eid = cell.exWrap()?.id
                                set.name = cell.exWrap()?.exDetail?.nameLocalized
                            }
                        }
                        val currentLog: WorkoutLog =
                            if (cell.currentSet - 1 >= 0 && cell.currentSet - 1 <= sets.lastIndex) {
                                sets[cell.currentSet - 1]
                            } else {
                                WorkoutLog(ref_type = ExTracker.getLogTrackerKey(cell.exMeta()))
                            }
                        currentLog.completed = true
                        currentLog.eid = cell.exWrap()?.id
                        currentLog.name = cell.exWrap()?.exDetail?.nameLocalized
                        if (cell.isPrimaryDuration()) {
                            currentLog.value1 = (totalActiveTimeElapsed - countTillNow).toDouble()
                        }

                        // Written back because the list may be newly created above.
                        map[logKey] = sets
                        // Counts completed sets over every logged exercise. An AMRAP exercise adds
                        // at most 1, however many rounds were logged. A key with no matching cell
                        // counts its completed sets.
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
            val side = cell.exMeta().side ?: cell.exWrap()?.exDetail?.side
            if (cell.isPrimaryDuration()) {
                // A sided duration exercise that finished its second side goes back to side 1 for
                // the next set. A side of "none" counts as unsided.
                if (cell.perSideIndex == 2 && !side.isNullOrEmpty() && side != "none") {
                    cell.perSideIndex = 1
                }
            }
        } else if (cell is RestCell) {
            cell.endTime = System.currentTimeMillis()
        }

        cell?.let {
            // A per-exercise EMOM ends with its exercise. Other EMOMs are stopped by
            // closeCurrentSet or closeCurrentGroup.
            if (it.isEmom() && it.getEmomType() == EMOM_TYPE.PER_EX) {
                stopEmom()
            }
        }

        // Clears every timer and its remaining count, so the next cell starts from its own
        // duration.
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

    private fun setCurrent() {
        activeIndexLiveData.postValue(getActiveIndex())
        // An index past the end means every cell was visited. The workout is finished only if no
        // exercise is left unfinished; otherwise the user is told.
        if (getActiveIndex() >= stateCells.size) {
            if (unfinishedExerciseIndex() == -1) {
                markComplete()
                workoutFinishLiveData.postValue(true) // finish workout
            } else {
                unfinishedExerciseLiveData.postValue(true)
            }
        } else {
            postList()
            val cell = stateCells.getOrNull(getActiveIndex())
            cell?.let {
                val isPrepNeeded = prepTime && exerciseStartDelay > 0
                if (it is RestCell) {
                    it.startTime = System.currentTimeMillis()
                    restTimerLiveData.value = it.consideredDuration()
                    lastRestCountTillFinish = it.consideredDuration()
                    // Starts the rest countdown after COUNTER_DELAY_IN_MILLIS. All counters are
                    // cancelled inside the callback because one may have started during the delay.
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
                    if (it.isPrimaryDuration()) {
                        lastExerciseCountTillFinish = it.getDuration()
                        // When prep time is on and the delay is positive, a pre-duration countdown
                        // runs before the exercise countdown.
                        if (isPrepNeeded) {
                            setPreDurationCounter()
                        } else {
                            setDurationCounter()
                        }

                    }

                    // Start the AMRAP timer on the first exercise of the group.
                    if (it.isAmrap() && it.isFirstExerciseInGroup() && lastAmrapCountTillFinish == -1) {
                        lastAmrapCountTillFinish = it.getAmrapDuration()
                        amrapTimerLiveData.postValue(it.getAmrapDuration())
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                // With speech assistance on, the AMRAP timer is not started from
                                // here.
                                if (!getSpeechAssistance())
                                    resumeAmrap()
                            },
                            COUNTER_DELAY_IN_MILLIS
                        )
                    }
                }

                // A new EMOM timer starts only when lastEmomCountTillFinish is -1, so a running
                // one is not reset by later cells.
                if (it.isEmom() && lastEmomCountTillFinish == -1) {
                    // A per-exercise EMOM never starts on a rest cell. A per-set EMOM starts on
                    // any cell type.
                    if (it !is RestCell && (it.getEmomType() == EMOM_TYPE.PER_EX)) {
                        emomTimerLiveData.postValue(it.getEmomDuration())
                        lastEmomCountTillFinish = it.getEmomDuration()
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                if (!getSpeechAssistance())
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
                                    if (!getSpeechAssistance())
                                        resumeEmom()
                                },
                                COUNTER_DELAY_IN_MILLIS
                            )
                        }
                    }

                }
            }

            upcomingCellLiveData.postValue(stateCells.getOrNull(upcomingIndex()))
        }
    }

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

    private var lastEmomCountTillFinish = 0
    private var lastAmrapCountTillFinish = 0
    private var lastExerciseCountTillFinish = 0
    private var lastRestCountTillFinish = 0

    private var durationCounter: DurationCounter? = null
    private var preDurationCounter: PreDurationCounter? = null
    private var restCounter: RestCounter? = null

    private fun upcomingIndex(): Int {
        // Requires an active cell. A null or different cell type makes this cast throw.
        val activeCell = getActiveCell() as BaseExCell
        // An unfinished AMRAP loops back to the first cell of its group
        if (activeCell.isAmrap() && isLastInGroup(activeCell) && !canExitAmrap(activeCell.woGroup)) {
            // Loops back to the group's first cell while the AMRAP may not be exited yet.
            return stateCells.first { state -> state.woGroup == activeCell.woGroup }
                .let { cell -> stateCells.indexOf(cell) }
        }
        return getActiveIndex() + 1
    }

    fun getTrackers(): Pair<ExerciseTrackerCell?, ExerciseTrackerCell?> {
        val cell = getActiveCell() as? ExerciseCell
            ?: return Pair(null, null)

        val exId = cell.exWrap()?.id

        val primaryTracker: ExTracker =
            ExTracker.getExTrackerPrimary(getApp(), cell.exMeta())

        var secondaryTracker: ExTracker? =
            ExTracker.getExTrackerSecondary(getApp(), cell.exMeta())
        // An RM secondary tracker is shown as a weight tracker instead.
        if (secondaryTracker is ExTracker.RM) {
            secondaryTracker =
                ExTracker.getTrackerType(
                    getApp(),
                    ExerciseTypeKeys.WEIGHT.value,
                    cell.exMeta()
                )
        }
        val selectedPrimaryValue = primaryTracker.getPrimaryValue(
            exId,
            cell.currentSet,
            cell.logKey()
        ) ?: 0.0

        // Duration values are split into minutes and seconds, so 125 gives 2 and 5. Other values
        // split into the integer part and the part after the decimal.
        val map = if (primaryTracker.trackerInputType is TrackerInputType.Duration) {
            (selectedPrimaryValue.toInt() / 60)
        } else {
            selectedPrimaryValue.toInt()
        }
        val sub = if (primaryTracker.trackerInputType is TrackerInputType.Duration) {
            (selectedPrimaryValue.toInt() % 60)
        } else {
            selectedPrimaryValue.roundedValueAfterDecimal()
        }

        val map1 = secondaryTracker?.getSecondaryValue(
            exId,
            cell.currentSet,
            cell.logKey()
        ).ifZero { secondaryTracker?.defaultValue ?: 0.0 }

        var mapSubInt = if (secondaryTracker?.trackerInputType is TrackerInputType.Duration) {
            (map1.toInt() % 60)
        } else {
            (map1.roundedValueAfterDecimal())
        }
        var mapInt = if (secondaryTracker?.trackerInputType is TrackerInputType.Duration) {
            (map1.toInt() / 60)
        } else {
            map1.toInt()
        }

        // A weight sub-value above 88 carries into the whole value. For example, 12 with 90
        // becomes 13 with 0.
        if ((secondaryTracker is ExTracker.Weight) && mapSubInt > 88) {
            mapInt += 1
            mapSubInt = 0
        }

        // A primary duration tracker gets no input cell, since its time comes from the countdown.
        val primaryTrackerCell = if (primaryTracker !is ExTracker.Duration) {
            ExerciseTrackerCell(
                title = primaryTracker.id,
                trackerNotation = primaryTracker.notation,
                trackerUnit = primaryTracker.unit,
                trackerInputType = primaryTracker.trackerInputType,
                subValueVisibility = primaryTracker.hasSubValue,
                valueInputConfig = primaryTracker.valueNumberInput,
                selectedValue = if (map > primaryTracker.valueNumberInput.max) {
                    primaryTracker.defaultValue.toInt()
                } else {
                    map
                },
                selectedSubValue = sub,
                subValueInputConfig = primaryTracker.subValueNumberInput
            )
        } else {
            null
        }

        val secondaryTrackerCell = if (secondaryTracker != null) {
            // A None secondary tracker shows no input.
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
                    selectedValue = minOf(secondaryTracker.valueNumberInput.max, mapInt),
                    selectedSubValue = mapSubInt,
                    subValueInputConfig = secondaryTracker.subValueNumberInput
                )
            }
        } else {
            null
        }


        return Pair(primaryTrackerCell, secondaryTrackerCell)
    }
}
