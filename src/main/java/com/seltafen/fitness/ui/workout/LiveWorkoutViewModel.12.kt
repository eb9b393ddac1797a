package com.seltafen.fitness.ui.workout

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltafen.fitness.modules.workout.DingWhistle
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IRDPlayerCallback
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastCallback
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.fitness.ui.workout.delegates.RDPlaybackSessionImpl
import com.seltafen.fitness.ui.workout.delegates.WebVideoCastSessionImpl
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.components.PlaybackSessionWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.data.PlaybackSessionState
import com.seltafen.repository.platform.data.domain.EMOM_TYPE
import com.seltafen.repository.prefs.AppPreference
import kotlin.math.roundToInt

/**
 * Runs the live workout timers for pre-duration, duration, EMOM, AMRAP and rest. Remote playback
 * and web video cast calls are handed to delegate objects.
 */
class LiveWorkoutViewModel(app: Application, private val appPreference: AppPreference) :
    BaseWorkoutViewModel(), IRDPlaybackSession, IWebVideoCastSession {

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
     * Both delegates are built when the view model is created, and each gets the Application. The
     * override methods forward to them and keep no state of their own.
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

    inner class PreDurationCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            // Called on every tick, so EMOM and AMRAP stay held for the whole pre-duration, even
            // if something restarts them meanwhile.
            pauseEmom()
            pauseAmrap()
            isPreDurationComplete = false

            // Ticks don't land on exact seconds, so this rounds rather than truncates; 2400 ms
            // shows 2 and 2600 ms shows 3.
            lastPreExerciseCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            preDurationTimerLiveData.value = lastPreExerciseCountTillFinish
            // The dingMap flag makes the warning fire once per timer kind, on the first tick at 2
            // seconds or less, and only while exerciseDing is on.
            if (lastPreExerciseCountTillFinish <= 2 && dingMap[DingWhistle.PreDuration.key] != true && exerciseDing) {
                dingMap[DingWhistle.PreDuration.key] = true
                countDownAboutToFinish.value = true
            }
        }

        override fun onFinish() {
            lastPreExerciseCountTillFinish = 0
            preDurationTimerLiveData.value = 0
            // The check runs after a one-second delay, so the 0 stays on screen first; going to
            // the background or opening info during that second pauses instead of advancing. A
            // null background flag counts as foreground.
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

    inner class DurationCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastExerciseCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            durationTimerLiveData.value = lastExerciseCountTillFinish
            if (lastExerciseCountTillFinish <= 2 && dingMap[DingWhistle.Duration.key] != true && exerciseDing) {
                dingMap[DingWhistle.Duration.key] = true
                countDownAboutToFinish.value = true
            }
        }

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
                                // A cell with perSideIndex 1 always advances, before any EMOM rule
                                // is checked.
                                it.perSideIndex == 1 -> {
                                    goToNext()
                                }

                                !it.isEmom -> {
                                    goToNext()
                                }

                                else -> {
                                    // With no exerciseMetaList the size counts as 0, so isLastEx
                                    // needs exerciseIndex -1 and is false for any real index.
                                    val isLastEx = it.exerciseIndex == (it.woGroup.exerciseMetaList?.size
                                        ?: 0) - 1
                                    // In PER_SET, the set's last exercise waits for the EMOM round
                                    // and earlier ones advance at once. In PER_EX, this advances
                                    // only if the EMOM timer already reached 0. Otherwise
                                    // EmomCounter.onFinish advances.
                                    if (getEmomType(it) == EMOM_TYPE.PER_SET) {
                                        if (isLastEx && lastEmomCountTillFinish > 0) {
                                            // the last exercise of the set waits for the EMOM round to end
                                        } else {
                                            goToNext()
                                        }
                                    } else if (getEmomType(it) == EMOM_TYPE.PER_EX) {
                                        // Any other EMOM type never advances from here.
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
     * The status and payload of the Resource are ignored; every emission, whatever its state,
     * rebuilds the list.
     */
    inner class ExerciseObserver : Observer<Resource<ExerciseWrap>> {
        override fun onChanged(t: Resource<ExerciseWrap>) {
            postList()
        }

    }

    inner class EmomCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastEmomCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            emomTimerLiveData.value = lastEmomCountTillFinish
            if (lastEmomCountTillFinish <= 2 && dingMap[DingWhistle.Emom.key] != true && exerciseDing) {
                dingMap[DingWhistle.Emom.key] = true
                countDownAboutToFinish.postValue(true)
            }
        }

        override fun onFinish() {
            lastEmomCountTillFinish = 0
            emomTimerLiveData.value = 0
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAppInBackground != true && !isInfoShown) {
                    when (val cell = activeCell) {
                        is ExerciseCell -> {
                            // Advances when the primary duration has already reached 0, or always
                            // in PER_EX. This is the other half of the wait in
                            // DurationCounter.onFinish, so the exercise moves on once both timers
                            // are done.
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

    /**
     * No ding and no auto-advance: it only publishes the remaining seconds, ending at 0.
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

    inner class RestCounter(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            lastRestCountTillFinish =
                (millisUntilFinished.toFloat() / DateUtils.SECOND_IN_MILLIS).roundToInt()
            restTimerLiveData.value = lastRestCountTillFinish
            if (lastRestCountTillFinish <= 2 && dingMap[DingWhistle.Rest.key] != true && exerciseDing) {
                dingMap[DingWhistle.Rest.key] = true
                countDownAboutToFinish.postValue(true)
            }
        }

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

    class PrefViewModelFactory(
        private val mApplication: Application,
        private val appPreference: AppPreference
    ) :
        ViewModelProvider.Factory {
        /**
         * Always builds a LiveWorkoutViewModel whatever modelClass asks for, so the cast holds
         * only when that class is requested.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LiveWorkoutViewModel(mApplication, appPreference) as T
        }
    }

}
