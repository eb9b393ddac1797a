package com.seltafen.fitness.ui.workout

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import kotlinx.coroutines.launch

class LiveWorkoutViewModel(app: Application) : BaseWorkoutViewModel(app),
    IRDPlaybackSession, IWebVideoCastSession {

    //region Observable
    private val pauseListener = MutableLiveData<Boolean>()
    private val chronometerPauseListener = MutableLiveData<Boolean>()

    fun startWorkout() {
        val singleVideoWorkout = this.getWorkout()?.isSingleVideo ?: false

        if (!singleVideoWorkout) {
            postList()
            activeIndex = unfinishedExerciseIndex()
            // A negative index from unfinishedExerciseIndex() means none was found, so start from
            // the first cell.
            if (activeIndex < 0) activeIndex = 0
            setCurrent()
        }
        startWorkoutLiveData.postValue(true)
        // In advance mode a multi-video workout stays paused, but the chronometer always resumes.
        if (singleVideoWorkout || !advanceModePref)
            pauseListener.postValue(false)
        chronometerPauseListener.postValue(false)
    }

    override fun onDayWiseCopy() {
        super.onDayWiseCopy()
        setDayWiseState()
        if (getWorkout()?.isSingleVideo != true) {
           // Rest cells are excluded from the exercise count.
           updateExerciseCount(stateCells.filterIsInstance<ExerciseCell>().size)
            postList()

            try {
                val log = WorkoutDayWiseRepository.localCopy?.dayWise?.log
                // Restore alternates and switched exercises recorded in the day-wise log
                launch {
                    stateCells.filterIsInstance<ExerciseCell>().forEach { cell ->
                        val exerciseWrap = cell.exerciseWrap ?: return@forEach
                        val logId = log?.get(cell.logKey())?.map {
                            it.eid.orEmpty().ifEmpty { exerciseWrap.id }
                        }?.toSet().orEmpty()
                        // A log entry with an empty eid counts as the cell's own exercise, so
                        // alternates load only when the log names some other exercise.
                        if (logId.any { it != exerciseWrap.id }) {
                            cell.alternateExerciseList =
                                ExerciseRepository.getAlternates(cell.exercise, exerciseWrap, true)
                        }
                        // Only a completed log switches the cell to the exercise it recorded.
                        val switchAltId = if (cell.exerciseLog?.completed == true)
                            cell.exerciseLog?.eid else null
                        val isSwitchValid =
                            cell.alternateExerciseList.isNullOrEmpty().not() && switchAltId.isNullOrEmpty().not() && switchAltId != exerciseWrap.id

                        if (isSwitchValid) {
                            val altPathFromId =
                                ExerciseRepository.getPathFromId(switchAltId.orEmpty())!!
                            cell.switchAlt(altPathFromId)
                        }
                        // A selected alternate keyed by (groupIndex, exerciseIndex) is applied
                        // after the log switch, so it takes precedence.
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
                    // Keys come in two shapes. With three colon parts, e.g. "ref:group3:x", the
                    // ref is "ref" and dropping the five characters of "group" leaves 3. Otherwise
                    // "ref:group3" is split on ":group", giving the same ref and 3.
                    val ref = if (it.split(":").size == 3) it.split(":")[0] else it.split(":group")[0]
                    val group =
                        if (it.split(":").size == 3) it.split(":")[1].drop(5).toSafeInt() else it.split(
                            ":group"
                        )[1].toSafeInt()
                    // The group index must still exist and hold this ref; if not, these logs keep
                    // their current ref_type.
                    val exercise =
                        getWorkout()?.wOGroups?.getOrNull(group)?.exerciseMetaList?.firstOrNull { it.refPath == ref }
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
    //endregion

    //region States

    private val stateCells = ArrayList<BaseExCell>()

    /**
     * Throws ClassCastException if the cell at this position is not of the requested type.
     */
    fun getExerciseCell(position: Int): ExerciseCell = stateCells[position] as ExerciseCell
    fun getRestCell(position: Int): RestCell = stateCells[position] as RestCell
    /**
     * exRepeatIndex counts cells with the same group and ref, in list order.
     */
    fun getExerciseCell(ref: String, groupIndex: Int, exRepeatIndex: Int): ExerciseCell? {
        return stateCells.filterIsInstance<ExerciseCell>().filter {
            it.groupIndex == groupIndex && ref == it.exercise.refPath
        }.getOrNull(exRepeatIndex)
    }

    //endregion
}
