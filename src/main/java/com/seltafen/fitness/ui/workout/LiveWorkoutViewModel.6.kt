package com.seltafen.fitness.ui.workout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.workout.DingWhistle
import com.seltafen.fitness.modules.workout.WorkoutDetailCardFooterCell
import com.seltafen.fitness.modules.workout.WorkoutUserRepCell
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.WorkoutSetType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveWorkoutViewModel : BaseWorkoutViewModel(), IRDPlaybackSession,
    IWebVideoCastSession {

    private var preDurationCounter: PreDurationCounter? = null
    internal lateinit var stateCells: ArrayList<BaseExCell>

    private lateinit var advanceModeCellsLiveData: MutableLiveData<List<Cell>>

    private var emomCounter: EmomCounter? = null
    private lateinit var emomTimerLiveData: MutableLiveData<Int>
    private lateinit var unfinishedExerciseLiveData: MutableLiveData<Boolean>

    private var lastPreExerciseCountTillFinish = 0
    private var lastAmrapCountTillFinish = 0
    private var lastEmomCountTillFinish = 0

    private lateinit var dingMap: MutableMap<String, Boolean>


    /**
     * Returns -1 when the target is already active or no matching cell is found. In the same group
     * as the active cell, only the active cell's set (round) is searched; in another group, only
     * set 1, so entering a new group starts at its first round.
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
     * Same rule as the exercise overload, but rest cells are matched by exKey.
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
     * Does nothing unless the active cell or the target is AMRAP. Moving to another group resets
     * the AMRAP countdown to -1.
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

    fun jumpToNextUnfinishedExerciseOf(cell: ExerciseCell, saveCurrent: Boolean): Job {
        return viewModelScope.launch {
            val activeCell = activeCell ?: return@launch
            // State is synced before deciding, so the AMRAP countdown and unfinished checks see
            // current values.
            syncState()
            // While the AMRAP can't be left, the last cell wraps to the group's first cell and any
            // other cell steps to the next index.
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
                    // Lands on the rest cell just before the next unfinished exercise, so the rest
                    // isn't skipped.
                    if (previous > -1 && stateCells[previous] is RestCell) {
                        jumpToIndex(previous, saveCurrent = saveCurrent)
                    } else {
                        jumpToIndex(next, saveCurrent = saveCurrent)
                    }
                }
            }
        }
    }

    fun exCellToWorkoutLogCell(cell: BaseExCell): Cell? {
        // Null until the advance-mode cell list has been posted.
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

    private fun enterAmrap(cell: BaseExCell, saveCurrent: Boolean) {
        stateCells.first { it.woGroup == cell.woGroup }.let {
            jumpToIndex(stateCells.indexOf(it), saveCurrent = saveCurrent)
        }
    }

    private fun canExitAmrap(group: WOGroup): Boolean {
        val isAmrap = group.type == WorkoutSetType.AMRAP.value
        val isEmom = group.type == WorkoutSetType.EMOM.value
        if (!isAmrap && !isEmom) return true

        // Exit is allowed once the remaining count drops below the trainer's amrapThreshold, or 30
        // when none is configured. The -1 reset counts as below any non-negative threshold.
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
        val split = key.split(':')
        val path = split[0]
        // A non-numeric group part yields -1 and so null.
        val index = toSafeInt(split[1].replace("group", ""), -1)
        if (index == -1) return null

        // The index counts only groups containing this exercise path: "x:group1" is the second
        // such group, not the workout's second group.
        return stateCells.filter { it is ExerciseCell && it.exerciseWrap?.remotePath == path }
            .distinctBy { it.woGroup }.getOrNull(index) as? ExerciseCell
    }

    /**
     * Inside an AMRAP group, only the next cell or the wrap from last to first is allowed.
     * Entering a different AMRAP group, or leaving one for another group, is allowed only at the
     * target group's first cell.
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

    private fun resumePrepTimer() {
        // No countdown in advance mode. The old counter is cancelled first so two never tick at
        // once.
        if (advanceModePref) return
        preDurationCounter?.cancel()
        // The ding flag is cleared so the cue can fire again after resume.
        dingMap[DingWhistle.PreDuration.key] = false
        preDurationCounter =
            PreDurationCounter(lastPreExerciseCountTillFinish * 1000L, 1000)
        preDurationCounter?.start()
    }

    private fun pauseEmom() {
        emomCounter?.cancel()
    }

    private fun stopEmom() {
        // -1 marks no EMOM running.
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

}
