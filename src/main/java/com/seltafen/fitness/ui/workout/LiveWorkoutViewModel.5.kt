package com.seltafen.fitness.ui.workout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import kotlin.math.max

class LiveWorkoutViewModel : BaseWorkoutViewModel(), IRDPlaybackSession,
    IWebVideoCastSession {
    private val vimeoConfigLiveData = MutableLiveData<Resource<VimeoConfig>>()

    /**
     * All Cell representing current state
     * (includes completed cells, incomplete and upcoming)
     */
    internal val stateCells: ArrayList<BaseExCell> = arrayListOf()
    private val advanceModeCellsLiveData = MutableLiveData<List<Cell>>()


    private val preDurationTimerLiveData = MutableLiveData<Int?>()
    private val showLoggerLiveData = MutableLiveData<Boolean?>()
    private val pauseListener = MutableLiveData<Boolean?>()

    private val pickerMode = MutableLiveData<Boolean>()
    private val advanceMode = MutableLiveData<Boolean>()

    private var preDurationCounter: PreDurationCounter? = null
    private var isPreDurationComplete = false

    private val appPreference: AppPreference by inject(AppPreference::class.java)

    private suspend fun syncState() {
        stateCells.forEach { cell ->
            if (cell is ExerciseCell) {
                // A cell whose wrap is still null only gets the wrap loaded on this pass. Its logs
                // are read on a later sync, once the wrap is present.
                if (cell.exerciseWrap == null) {
                    val remotePath = cell.exercise.refPath ?: ""
                    val workoutId = workout?.id ?: ""
                    cell.exerciseWrap = ExerciseRepository.getCachedData(remotePath, workoutId)
                } else {
                    // The log key is the exercise's remote path plus its group index, e.g.
                    // "a/b:group2". The repeat index is appended only when above zero, e.g.
                    // "a/b:group2:1", so the first occurrence keeps the shorter key.
                    var key = "${cell.exerciseWrap?.remotePath}:group${cell.groupIndex}"
                    if (cell.exerciseRepeatIndex > 0) {
                        key += ":${cell.exerciseRepeatIndex}"
                    }
                    val exerciseLogs = WorkoutDayWiseRepository.getLocalCopy()?.dayWise?.log?.get(
                        key
                    )
                    // currentSet counts from 1, so set 1 reads log 0. A set with no stored log, or
                    // a currentSet of 0, yields null.
                    cell.exerciseLog = exerciseLogs?.getOrNull(cell.currentSet - 1)
                    if (isAmrap(cell)) {
                        cell.collectiveLogs = exerciseLogs
                    }
                }
                val side = cell.exMeta().side ?: cell.exWrap()?.exDetail?.side
                // A duration exercise with no side, or side "none", starts at perSideIndex 2. This
                // keeps jumpToNext from running a second side for it.
                if (isPrimaryDuration(cell) && (side.isNullOrEmpty() || side == "none")) {
                    cell.perSideIndex = 2
                }
                cell.focused = activeIndex == stateCells.indexOf(cell)
            } else if (cell is RestCell) {
                cell.focused = activeIndex == stateCells.indexOf(cell)
            }

        }
    }

    fun postList() {
        viewModelScope.launch {
            syncState()
            getStateCellsLiveData().postValue(stateCells)
            getAdvanceModeCellsLiveData().postValue(makeAdvanceModeCells(stateCells))
        }
    }

    fun toggleMode() {
        // A null pickerMode counts as false, so the first toggle turns picker mode on.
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

    fun shouldMute(): Boolean {
        // When looping, the video is muted if videoMute is set or videoNoLoopMute is not.
        // Otherwise it is muted if the video's audio is disabled or videoMute is set.
        return isAudioDisabled() || if (isLooping) videoMute || !videoNoLoopMute else isAudioDisabled() || videoMute
    }

    fun isBGMusicEnabled(): Boolean = (bgMusic || workout?.mediaBGOff?.url == null)

    fun isBGPlaybackEnabled(): Boolean =
        TrainerRepository.getTrainer()?.trainer?.workoutConfig?.bgPlayback == true

    fun isAdvanceModeEnabled(): Boolean =
        TrainerRepository.getTrainer()?.featureWorkoutAdvanceMode == true

    fun isAdvanceModePrimaryTapCompleteEx(): Boolean =
        TrainerRepository.getTrainer()?.advanceModeTapCompleteEx() == true


    private var lastExerciseCountTillFinish = 0
    private var isLooping = false


    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> =
        VimeoRepository.getVimeoConfig(id).switchMap {
            vimeoConfigLiveData.value = it
            vimeoConfigLiveData
        }

    fun getActiveCell() = this.stateCells.getOrNull(activeIndex)

    /**
     * Requires activeIndex between 0 and size. The next-cell search includes the active cell
     * itself.
     */
    fun getPreviousExerciseCell(): Cell? = stateCells.subList(0, activeIndex).findLast { it is ExerciseCell }
    fun getNextExerciseCell(): Cell? = stateCells.subList(activeIndex, stateCells.size).find { it is ExerciseCell }

    fun getExerciseCell(exKey: String): ExerciseCell? {
        val exCells = ArrayList<ExerciseCell>()
        stateCells.forEach {
            if (it is ExerciseCell) exCells.add(it)
        }
        return exCells.find { it.logKey() == exKey }
    }

    fun indexOfCell(cell: Cell) = stateCells.indexOf(cell)

    fun goToNext() {
        if (canLog()) {
            // The logger flag is set and then cleared at once, so observers react to a single
            // event. setValue requires the main thread.
            showLoggerLiveData.value = true
            showLoggerLiveData.value = null
        } else jumpToNext(true)
    }

    fun jumpToNext(saveCurrent: Boolean) {
        val active = getActiveCell()
        isLooping = false
        // On a primary-duration exercise, the first advance only ends the pre-duration countdown
        // and starts the main duration timer. The cell does not change.
        if (active is ExerciseCell && isPrimaryDuration(active) && !isPreDurationComplete) {
            isPreDurationComplete = true
            preDurationCounter?.cancel()
            preDurationTimerLiveData.value = null
            // Reposting the current pause value prompts observers to apply the pause state again.
            pauseListener.postValue(pauseListener.value)
            setDurationCounter()
        } else if (active is ExerciseCell && isPrimaryDuration(active) && active.perSideIndex == 1) {
            active.perSideIndex += 1
            pauseListener.postValue(pauseListener.value)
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


    fun jumpToPrevious(saveCurrent: Boolean) {
        val active = getActiveCell() ?: return
        val previous = stateCells.getOrNull(max(0, activeIndex - 1)) ?: return
        // Inside an AMRAP group, stepping back does not increment the round. Coming back from
        // after an AMRAP group lands on that group's first cell.
        if (isAmrap(active) && active.woGroup == previous.woGroup) {
            jumpToIndex(max(0, activeIndex - 1), false, saveCurrent)
        } else if (isAmrap(previous)) {
            val index = stateCells.indexOfFirst { it.woGroup == previous.woGroup }
            jumpToIndex(index, saveCurrent = saveCurrent)
        } else {
            jumpToIndex(max(0, activeIndex - 1), saveCurrent = saveCurrent)
        }
    }

    fun jumpToIndex(i: Int = activeIndex, incrementRound: Boolean = true, saveCurrent: Boolean) {
        // The current cell is closed before activeIndex changes, because getActiveCell reads the
        // old index. A target outside the list compares as null, which closes the set and group
        // unless the active cell is also null.
        closeCurrent(saveCurrent)
        val active = getActiveCell()
        if (active?.setIndex != stateCells.getOrNull(i)?.setIndex) closeCurrentSet()
        if (active?.woGroup != stateCells.getOrNull(i)?.woGroup) closeCurrentGroup()
        if (incrementRound) checkAndIncrementAmrap(i)
        activeIndex = i
        setCurrent()
    }

}
