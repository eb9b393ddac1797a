/*
 * Runs a cardio session as a sequence of timed segments. setUp builds the segments from the
 * bundle's workout and selects the first without starting a clock; startCardio then records the
 * count and resumes. setActive is the one place that switches segments: it cancels the timer,
 * publishes the index and the next segment, and loads that segment's length. The CountDownTimer
 * writes remainingMillis on every tick, so pausing and resuming continue from the last tick.
 * Finishing a segment moves to the next one, and moving past the last segment completes the
 * workout.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.data.duration
import com.seltafen.repository.prefs.AppPreference

/**
 * Runs a cardio workout segment by segment: each segment counts down its length and then moves
 * on; after the last one the workout is marked complete and finishes.
 */
class LiveCardioViewModel(app: Application, appPreference: AppPreference) : BaseWorkoutViewModel(app, appPreference) {
    val stateCellsLiveData = MutableLiveData<List<CardioCell>>()
    val upcomingCellLiveData = MutableLiveData<CardioCell?>()
    val activeIndexLiveData = MutableLiveData<Int>()
    val pauseListener = MutableLiveData<Boolean>()
    val delayedPauseLiveData = MutableLiveData<Boolean>()
    val countDownAboutToFinish = MutableLiveData<Boolean>()
    private var cells: List<CardioCell> = emptyList()
    private var timer: CountDownTimer? = null
    private var remainingMillis = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val delayedPause = Runnable { delayedPauseLiveData.value = true }

    fun setUp(bundle: WorkoutPassableBundle) {
        mWorkoutPassableBundle = bundle
        dayId = bundle.dayId
        bundle.baseWorkout?.let {
            initDayWise(it)
            cells = CardioCell.of(it)
            stateCellsLiveData.value = cells
            // pauseListener has no value yet, so setActive's `== false` check fails and no timer
            // runs until startCardio resumes.
            setActive(0)
        }
    }

    fun startCardio() {
        updateExerciseCount(cells.size)
        startWorkoutLiveData.value = true
        // Sets pause to false and starts counting segment 0 from the length setActive(0) loaded.
        requestResume()
    }

    fun moveToNext() = setActive(activeIndex + 1)

    fun jumpToPrevious() {
        if (activeIndex > 0) setActive(activeIndex - 1)
    }

    /** Makes segment [index] the running one; past the last segment the workout is complete. */
    private fun setActive(index: Int) {
        timer?.cancel()
        // With 5 cells, index 5 completes the workout. With no cells, index 0 is stored instead,
        // with a length of 0, so no timer starts.
        if (index >= cells.size && cells.isNotEmpty()) return requestComplete()
        activeIndex = index
        updateCompleted(index)
        activeIndexLiveData.value = index
        upcomingCellLiveData.value = cells.getOrNull(index + 1)
        // Seconds to milliseconds, e.g. 90 becomes 90000. A missing segment or workout gives 0,
        // and startTimer then returns without a timer.
        remainingMillis = (cells.getOrNull(index)?.cardioWorkout?.duration() ?: 0) * 1000L
        // Only an explicit false starts the clock; null (not started) and true (paused) leave it
        // stopped.
        if (pauseListener.value == false) startTimer()
    }

    private fun startTimer() {
        timer?.cancel()
        if (remainingMillis <= 0) return
        timer = object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                // Ticks come every 1000 ms. The flag is raised once, within the last 3 s, and
                // cleared again in onFinish.
                if (millisUntilFinished <= 3000 && countDownAboutToFinish.value != true) countDownAboutToFinish.value = true
            }

            override fun onFinish() {
                countDownAboutToFinish.value = false
                // May end the whole workout when this was the last segment.
                moveToNext()
            }
        }.start()
    }

    /** Holds the segment where it is and, through [pauseListener], the clock. */
    fun requestPause() {
        timer?.cancel()
        // remainingMillis keeps its last tick's value, so requestResume counts down again from
        // there.
        pauseListener.value = true
    }

    fun requestResume() {
        pauseListener.value = false
        startTimer()
    }

    /** Leaving the screen pauses after a moment unless the user is back by then. */
    fun requestDelayedPause() {
        handler.removeCallbacks(delayedPause)
        // Each call restarts the 3000 ms wait. The runnable only raises delayedPauseLiveData; the
        // actual pause is left to its observer.
        handler.postDelayed(delayedPause, 3000)
    }

    fun cancelDelayedPause() = handler.removeCallbacks(delayedPause)

    fun requestComplete() {
        timer?.cancel()
        markComplete()
        workoutFinishLiveData.value = true
    }

    override fun onDayWiseCopy() {
        super.onDayWiseCopy()
        setDayWiseState()
    }

    override fun onCleared() {
        // Stops the timer and any pending delayed pause, so neither fires into a cleared model.
        timer?.cancel()
        cancelDelayedPause()
        super.onCleared()
    }

    /**
     * modelClass is ignored: every request returns a new LiveCardioViewModel built from the two
     * stored values.
     */
    class PrefViewModelFactory(private val app: Application, private val appPreference: AppPreference) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = LiveCardioViewModel(app, appPreference) as T
    }
}
