package com.seltafen.fitness.ui.workout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IRDPlayerCallback
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.components.PlaybackSessionWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseType
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMax
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.prefs.AppPreference

class LiveWorkoutViewModel : BaseWorkoutViewModel(), IRDPlaybackSession, IWebVideoCastSession {

    private val appPreference: AppPreference = AppPreference.get()
    val stateCells = arrayListOf<BaseExCell>()
    private val requestRemotePlaybackLiveData = MutableLiveData<Boolean>()
    private val requestWebVideoCastLiveData = MutableLiveData<Boolean>()
    private val requestChromecastLiveData = MutableLiveData<Boolean>()
    private val requestExerciseGraphLiveData = MutableLiveData<Int>()
    private val onRmUpdateLiveData = MutableLiveData<Boolean>()

    fun isWebVideCastEnabled() =
        TrainerRepository.getTrainer()?.trainer?.workoutConfig?.wvc == true

    /**
     * Web video cast takes precedence: when it is enabled, remote desktop playback is reported as
     * unsupported even if rd_playback is configured. isRDPlaybackEnabled below ignores that
     * setting.
     */
    fun isRDPlaybackSupported() = !TrainerRepository.getTrainer()?.trainer?.features?.rd_playback.isNullOrBlank() && !isWebVideCastEnabled()

    fun isRDPlaybackEnabled() =
        !TrainerRepository.getTrainer()?.trainer?.features?.rd_playback.isNullOrBlank()

    fun startRemotePlayback(
        id: String,
        url: String,
        seekPos: Long,
        rdCallback: IRDPlayerCallback
    ): LiveData<PlaybackSessionWrap> {
        // The callback is registered before the session is started so it is in place for the
        // session's first events.
        registerCallback(rdCallback)
        return startRemotePlaybackSession(
            PlaybackSessionWrap.make(
                id,
                getWorkout()?.nameLocalized ?: "", url, seekPos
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
     * LiveData replays its last value to new observers, so clearing the requests to false keeps a
     * handled request from firing again on re-subscription.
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
        // postValue rather than setValue, so this may be called off the main thread; the value is
        // delivered later on the main thread.
        onRmUpdateLiveData.postValue(true)
    }

    fun getDateToExMax(index: Int): Map<String, ExerciseMax>? {
        if (index < 0) return null
        // A non-exercise cell at this index falls back to nextExerciseCell. An index past the end
        // of stateCells throws rather than returning null.
        val exerciseCell = stateCells[index] as? ExerciseCell
            ?: nextExerciseCell as? ExerciseCell ?: return null

        val remotePath = exerciseCell.exerciseWrap?.remotePath ?: return null
        // Reps-with-weight exercises are stored under the weight key; every other type uses the
        // primary tracker's id.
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

        // Only non-zero records are kept. Reps, weight and duration also consult a legacy value
        // through ifZero, and weight checks value2 rather than value1. Distance, meters and cals
        // treat a null value as zero.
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

    fun getExerciseProgression(index: Int): ProgressionExerciseCell? {
        // Unlike getDateToExMax, a negative index is not rejected here and reaches stateCells
        // directly.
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

        // Keys are ordered numerically, not as text: "3", "20", "100" sort in that order rather
        // than "100", "20", "3". Keys that do not parse count as 0.0 and sort first.
        val sortedKeys = allExMaxFiltered.keys.toList().sortedBy { it.toDoubleOrNull() ?: 0.0 }
        // No recorded values left after filtering out zeros.
        if (sortedKeys.isEmpty()) return null
        // The first and last keys give the two ends of the progression. With a single record the
        // second pair is null, so the same entry is never shown twice.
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

        // The bookmark map is keyed by the log key, not the record key. A missing entry means not
        // bookmarked.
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

}
