/*
 * Runs the live cardio workout screen. It reads a WorkoutPassableBundle from the arguments, builds
 * a LiveCardioViewModel through a factory and binds that model's LiveData to a pager of cardio
 * cells that only the code can move, a progress bar, an upcoming-exercise label, an end beep and a
 * chronometer. Pause, edit, next, previous and back actions go to the view model, and its pause
 * events stop or restart the chronometer. Countdown, paused, settings and summary screens are
 * shown by replacing the fragment in overlayContainer and adding that change to the back stack.
 * Spotify callbacks refresh the Spotify icon and resume the workout if the paused overlay is
 * showing.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentLiveCardioBinding
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.CardioType
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.spotify.SpotifyConnectSheetFragment
import com.seltafen.fitness.spotify.SpotifyInteractionListener
import com.seltafen.fitness.spotify.SpotifyPlayerSheetFragment
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.setCurrentItem
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.theme.WorkoutAppearance
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.extension.setAnimatedProgress
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.helper.ChronometerHelper
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsettings.WorkoutSettingFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryNFragment
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.MediaModel
import com.seltafen.repository.data.duration
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.spotify.SpotifyConnectionManager
import com.seltafen.repository.util.AnalyticsUtils
import com.bumptech.glide.Glide
import com.spotify.sdk.android.auth.AuthorizationResponse
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.io.File

/**
 * Implements the Spotify result and interaction interfaces so SpotifyConnectionManager and the
 * Spotify sheets can report connection and auth results back to this screen.
 */
class LiveCardioFragment : BaseFragment<LiveCardioViewModel, FragmentLiveCardioBinding>(),
    SpotifyConnectionManager.SpotifyResultContract, SpotifyInteractionListener {
    /**
     * Koin-injected instance required by BaseFragment; every call in this class goes to
     * liveViewModel instead.
     */
    override val viewModel: LiveCardioViewModel by inject()
    /**
     * Assigned in viewInitialization from a factory-backed provider, so anything that reads it
     * must run after the view is initialised.
     */
    lateinit var liveViewModel: LiveCardioViewModel

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the day resets and refreshes
     * below reach the same model other screens in that activity use.
     */
    private val workoutDetailViewModel by sharedViewModel<WorkoutDetailViewModel>()

    private lateinit var adapter: CardioPagerAdapter
    /**
     * Starts at creation time, so a next or previous tap within 700 ms of the fragment being
     * created is also ignored.
     */
    private var lastClickTime = System.currentTimeMillis()

    /** Made anew with each view, so it always runs the current view's chronometer. */
    private lateinit var chronometerHelper: ChronometerHelper

    val appPreference: AppPreference by inject()

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?): FragmentLiveCardioBinding {
        return FragmentLiveCardioBinding.inflate(inflater, container, false)
    }

    override fun statusBarParsedColor(): Int? {
        return Colors.bg.default
    }

    override fun navigationBarParsedColor(): Int? {
        return Colors.bg.default
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        // Null when there are no arguments or the key is absent; newInstance stores the bundle
        // under this same key.
        val wop = arguments?.getParcelable<WorkoutPassableBundle>("workoutPassable")

        // Provided with this fragment as owner, so the model lives in this fragment's
        // viewModelStore, which onDestroyView clears.
        liveViewModel = ViewModelProviders.of(
            this,
            LiveCardioViewModel.PrefViewModelFactory(requireActivity().application, appPreference)
        )[LiveCardioViewModel::class.java]

        _binding?.run {
            chronometerHelper = ChronometerHelper(chronometer)
            constraintLayout.setBackgroundColor(Colors.bg.workout(Theme.Style.Dark))

            prevExerciseBtn.setColorFilter(Colors.toolbar(Theme.Style.Dark))

            // Draws black at alpha 175 of 255, roughly 69% opacity, over the blurred thumbnail so
            // the white workout text stays readable.
            blurImageBgView.setOverlayColor(Color.argb(175, 0, 0, 0))

            // Without arguments none of the observers below are attached, no beep player is made
            // and adapter stays unassigned.
            if (arguments != null) {


                val dayId = wop?.dayId
                val url = wop?.baseWorkout?.thumbnail

                // Builds the local path an image download of this thumbnail would have, so a file
                // already on disk can be loaded instead of the URL.
                val downfileName = WorkoutUtils.getDownloadableFileName(MediaModel(MediaEnums.IMAGE.value, url))
                val downFile = File(downfileName)

                // Prefer the downloaded thumbnail when it exists
                val urlToLoad = if (downFile.exists()) downfileName else url

                Glide.with(this@LiveCardioFragment)
                    .load(urlToLoad)
                    .into(blurImageBg)

                // A null or empty thumbnail URL hides both the blurred image and its overlay.
                if (url.isNullOrEmpty())
                    Visibility(false, blurImageBg, blurImageBgView)

                totalProgress.setup(Theme.Style.Dark, Colors.tints.workout)

                adapter = CardioPagerAdapter(ArrayList(), this@LiveCardioFragment)

                workoutPager.adapter = adapter

                // Swiping is disabled, so the page only changes through the activeIndexLiveData
                // observer below.
                workoutPager.isUserInputEnabled = false

                if (wop != null) {
                    // The observers below still get the latest values set here, because LiveData
                    // replays its current value to a new observer.
                    liveViewModel.setUp(wop)
                }

                liveViewModel.dayMediatorLiveData.observe(viewLifecycleOwner) {
                }

                // For LISS workouts the navigation, pause and edit controls are hidden on each day
                // emission; nothing here shows them again.
                liveViewModel.dayWiseLiveData.observe(viewLifecycleOwner) {
                    if (liveViewModel.workout?.subType == CardioType.LISS.value) {
                        val invisibleViews = arrayOf(
                            nextExerciseBtn,
                            nextExerciseDuration,
                            nextExercise,
                            nextExerciseViewLine,
                            nextExerciseView,
                            prevExerciseBtn,
                            prevExerciseBtnDivider,
                            pause,
                            ivEdit
                        )
                        Visibility(false, *invisibleViews)
                    }
                }

                // Null lists are skipped, so the adapter keeps its previous cells.
                liveViewModel.stateCellsLiveData.observe(viewLifecycleOwner) {
                    if (it != null) {
                        adapter.update(it)
                    }
                }
                // A null upcoming cell means nothing follows, so the duration is hidden and the
                // label shows the completed text.
                liveViewModel.upcomingCellLiveData.observe(viewLifecycleOwner) {
                    Visibility(it != null, nextExerciseDuration)
                    if (it != null) {
                        setUpcomingCell(it)
                    } else {
                        nextExercise.setContent(
                            TextContent(
                                getString(com.seltafen.fitness.ui.R.string.completed),
                                WorkoutAppearance.progress.nextExerciseFont,
                                Colors.fg.gray(Theme.Style.Dark)
                            )
                        )
                    }
                }
                // One player is created per view, replayed each time the countdown is about to
                // finish and released with the view.
                val beepSound = MediaPlayer.create(requireContext(), R.raw.wo_end_beep)
                // Releases the beep player when the lifecycle it is registered with reaches
                // onDestroy.
                addLifecycleObservers(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) { beepSound?.release() }
                })
                // Only a true value plays the beep; false or null emissions are ignored.
                liveViewModel.countDownAboutToFinish.observe(viewLifecycleOwner) {
                    if (it == true)
                        beepSound.start()
                }
                // Created on the main thread here, so the delayed page changes below run on the UI
                // thread.
                val handler = Handler()

                // The first page change jumps without animation
                var firstIndexCall = true

                // At index 0 the previous button is disabled and drawn at half alpha. Progress
                // uses integer division, e.g. index 2 of 3 cells gives 2*100/3 = 66, and an index
                // equal to the cell count gives 100. Indices past the count, or an empty adapter,
                // change neither progress nor page. The page change waits 100 ms; the first one
                // jumps straight to the page and later ones pass a 400 ms duration.
                liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner) {
                    prevExerciseBtn.isEnabled = it > 0
                    if (it > 0) {
                        prevExerciseBtn.alpha = 1.0f
                    } else {
                        prevExerciseBtn.alpha = 0.5f
                    }
                    if (it <= adapter.getItemCount()) {
                        if (adapter.getItemCount() != 0) {
                            val percent: Int = it * 100 / adapter.getItemCount()
                            totalProgress.setAnimatedProgress(percent)
                            handler.postDelayed({
                                if (firstIndexCall) {
                                    workoutPager.setCurrentItem(it, false)
                                    firstIndexCall = false
                                } else {
                                    workoutPager.setCurrentItem(it, 400L)
                                }
                            }, 100)
                        }
                    }
                }
                // Any emission, whatever its value, opens the summary.
                liveViewModel.workoutFinishLiveData.observe(viewLifecycleOwner) {
                    onWorkoutFinish()
                }

                // observeForever is not tied to the view lifecycle; true stops the chronometer and
                // false restarts it.
                liveViewModel.pauseListener.observeForever {
                    if (it) {
                        paused()
                    } else {
                        resumed()
                    }
                }
                // Any emission pauses the workout; the view model emits it after
                // requestDelayedPause unless cancelDelayedPause runs first.
                liveViewModel.delayedPauseLiveData.observeForever {
                    requestPause()
                }


                // Shows the zero value until the start flag arrives and the chronometer takes over
                // the text.
                chronometer.text = formatMinutesOfExercise(0)

                // The chronometer only starts on a true value, which keeps it at zero while the
                // countdown overlay runs.
                liveViewModel.startWorkoutLiveData.observe(viewLifecycleOwner) {
                    if (it == true) {
                        initChronometer()
                    }
                }



                // For on-demand workouts that came from a different day, the shared model resets
                // that day through the bundle's dayId; a blank originalDayId, or one equal to
                // dayId, skips the reset.
                liveViewModel.onCompleteLaterLive.observe(viewLifecycleOwner) {
                    val wbundle = liveViewModel.workoutPassableBundle

                    if (wbundle.isODWorkout()) {
                        val originalDayId = wbundle.originalDayId
                        if (!originalDayId.isNullOrBlank() && originalDayId != wbundle.dayId)
                            workoutDetailViewModel.resetOriginalDay(wbundle.dayId)
                    }
                }
                // Applies the same on-demand day reset as the complete-later handler, here after
                // marking the workout complete.
                liveViewModel.onMarkCompleteLive.observe(viewLifecycleOwner) {
                    val wbundle = liveViewModel.workoutPassableBundle

                    if (wbundle.isODWorkout()) {
                        val originalDayId = wbundle.originalDayId
                        if (!originalDayId.isNullOrBlank() && originalDayId != wbundle.dayId)
                            workoutDetailViewModel.resetOriginalDay(wbundle.dayId)
                    }
                }
                // Quitting asks the shared workout detail model to reload its data.
                liveViewModel.onQuiteCompleteLive.observe(viewLifecycleOwner) {
                    workoutDetailViewModel.refresh()
                }
            }

            ivSpotify.setTheme(Theme.Style.Dark)

            // A null trainer or a flag that is not true hides the Spotify button and skips
            // reconnecting.
            val isEnabled = TrainerRepository.getTrainer()?.isSpotifyEnabledCardio == true
            Visibility(isEnabled, ivSpotify)
            if (isEnabled) {
                SpotifyConnectionManager.reconnectSpotifyConnectionIfApplicable(this@LiveCardioFragment)
            }

            // Pauses before showing the overlay, so the chronometer is already stopped when the
            // paused screen appears.
            pause.setOnClickListener {
                requestPause()
                startPausedFragment()
            }

            ivEdit.setOnClickListener {
                requestPause()
                startSettingFragment()
            }
            // Ignore taps that come within 700 ms of the previous one
            nextExerciseBtn.setOnClickListener {
                // lastClickTime is shared with the previous button, so a next tap at t=1000 ms
                // followed by a previous tap at t=1500 ms drops the second tap without updating
                // the time.
                if (System.currentTimeMillis() - lastClickTime < 700) {
                    return@setOnClickListener
                }
                lastClickTime = System.currentTimeMillis()
                moveNext()
            }

            prevExerciseBtn.setOnClickListener {
                if (System.currentTimeMillis() - lastClickTime < 700) {
                    return@setOnClickListener
                }
                lastClickTime = System.currentTimeMillis()
                movePrevious()
            }

            ivSpotify.setSafeOnClickListener {
                spotifyClicked()
            }

            // Posted so the countdown overlay is added after the current layout pass rather than
            // during view setup.
            constraintLayout.post {
                startTimerDelayFragment()
            }
        }
    }

    companion object {
        /**
         * Stores the bundle under the key that viewInitialization reads back.
         */
        fun newInstance(woBundle: WorkoutPassableBundle): LiveCardioFragment {
            val frag = LiveCardioFragment()
            val args = Bundle()
            args.putParcelable("workoutPassable", woBundle)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Every activity result is also handed to the Spotify auth handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onSpotifyAuthCallback(requestCode, resultCode, data)
    }

    /**
     * Hands an incoming intent to SpotifyConnectionManager as a possible auth callback URI,
     * reporting the result back to this fragment.
     */
    fun onActivityNewIntent(data: Intent?) {
        SpotifyConnectionManager.onSpotifyAuthCallbackUri(data, this)
    }

    /**
     * When Spotify is not installed a toast is shown; with a connected session the player sheet
     * opens, otherwise the connect sheet opens.
     */
    private fun spotifyClicked() {
        if (!SpotifyConnectionManager.isSpotifyInstalled()) {
            showToast(getString(com.seltafen.fitness.ui.R.string.spotifyNotInstalledError))
        } else if (SpotifyConnectionManager.isSessionConnected()) {
            val playerSheet = SpotifyPlayerSheetFragment.newInstance()
            playerSheet.show(childFragmentManager, "javaClass")
        } else {
            val sheetFragment = SpotifyConnectSheetFragment.newInstance()
            sheetFragment.show(childFragmentManager, "javaClass")
        }
    }


    /**
     * Public entry point that lets the view model begin the cardio session.
     */
    fun startCardio() {
        liveViewModel.startCardio()
    }

    /**
     * Returns early when the view is gone. The stored day duration in seconds becomes a
     * millisecond offset, e.g. 90 s becomes 90000, and a missing local copy gives 0. The helper is
     * registered as a lifecycle observer before the chronometer starts.
     */
    private fun initChronometer() {
        val binding = _binding ?: return
        addLifecycleObservers(chronometerHelper)
        chronometerHelper.setInitialOffset((WorkoutDayWiseRepository.localCopy?.dayWise?.duration ?: 0) * 1000)
        binding.chronometer.setContent(
            TextContent(
                null,
                WorkoutAppearance.progress.titleTimerFont,
                Colors.fg.primary(Theme.Style.Dark)
            )
        )
        // Each tick turns base-relative elapsed time into whole seconds, e.g. 59999 ms gives 59,
        // shows it and reports it as the duration; LISS workouts also report it as completed time.
        binding.chronometer.setOnChronometerTickListener { baseChronometer ->
            val elapsedMillis = SystemClock.elapsedRealtime() - baseChronometer.base
            val seconds = elapsedMillis / 1000
            binding.chronometer.text = formatMinutesOfExercise(seconds.toInt())
            liveViewModel.updateDuration(seconds.toInt())
            if (liveViewModel.workout?.subType == CardioType.LISS.value) {
                liveViewModel.updateCompleted(seconds.toInt())
            }
        }
        chronometerHelper.startChronometer()
    }


    /**
     * Thin delegate; the button handler has already dropped taps within 700 ms.
     */
    private fun moveNext() {
        liveViewModel.moveToNext()
    }


    /**
     * Thin delegate to the view model's previous-step jump, reached only after the same 700 ms tap
     * check.
     */
    private fun movePrevious() {
        liveViewModel.jumpToPrevious()
    }

    /**
     * Shows the cell's title and its formatted duration; a cell with no cardioWorkout gives null
     * duration text.
     */
    private fun setUpcomingCell(cardioCell: CardioCell) {
        _binding?.nextExercise?.setContent(
            TextContent(
                cardioCell.title(requireContext()),
                WorkoutAppearance.progress.nextExerciseFont,
                Colors.fg.gray(Theme.Style.Dark)
            )
        )
        _binding?.nextExerciseDuration?.setContent(
            TextContent(
                cardioCell.cardioWorkout?.let { formatMinutesOfExercise(it.duration()) },
                WorkoutAppearance.progress.nextRepsFont,
                Colors.fg.gray(Theme.Style.Dark)
            )
        )
    }

    /**
     * Leaving the screen only schedules a pause; if onResume cancels it before
     * delayedPauseLiveData fires, the workout keeps running.
     */
    override fun onPause() {
        super.onPause()
        liveViewModel.requestDelayedPause()
    }

    override fun onResume() {
        super.onResume()
        liveViewModel.cancelDelayedPause()
        // If the workout is already paused on return, the paused overlay is shown again;
        // startPausedFragment does nothing if an overlay is already visible.
        if (liveViewModel.pauseListener.value == true) {
            startPausedFragment()
        }
    }

    /**
     * Swaps the icon to play, stops the chronometer and unregisters the helper so it gets no
     * lifecycle events while paused.
     */
    private fun paused() {
        _binding?.pause?.setIcon(R.drawable.ic_fd_toolbar_play)
        chronometerHelper.pauseChronometer()
        removeLifecycleObservers(chronometerHelper)
    }

    /**
     * Reverses paused: pause icon, chronometer running again and helper registered again.
     */
    private fun resumed() {
        _binding?.pause?.setIcon(R.drawable.ic_fd_toolbar_pause)
        chronometerHelper.startChronometer()
        addLifecycleObservers(chronometerHelper)
    }

    /**
     * Public hook that resumes through the view model, the same way requestResume does.
     */
    fun onResumeExercise() {
        requestResume()
    }

    fun requestResume() {
        liveViewModel.requestResume()
    }

    fun requestPause() {
        liveViewModel.requestPause()
    }

    /**
     * Back only pauses and shows the paused overlay while the workout is running; when it is
     * already paused nothing happens here.
     */
    fun onBackPressed() {
        if (liveViewModel.pauseListener.value != true) {
            requestPause()
            startPausedFragment()
        }
    }

    /**
     * Logs the finish events and pauses before choosing a summary screen, so the completed seconds
     * read from the helper are frozen. The summary with body-part feedback is used when
     * WorkoutUtils says it is available for this workout; both branches set the bundle's woType to
     * CARDIO.
     */
    private fun onWorkoutFinish() {
        HubSpotManager.logHubSpotEvent("client_logged_workout")
        AnalyticsUtils.logEvent("screen_launched_wo_summary", hashMapOf("workout_id" to AnalyticsUtils.workoutId, "plan_day" to AnalyticsUtils.planDayDiff.toString()))

        requestPause()
        val wop = liveViewModel.workoutPassableBundle
        val summaryFragment = if (WorkoutUtils.isBodyPartFeedbackAvailableFor(wop.workout)) {
            wop.woType = HomeDataUtils.WorkoutTypes.CARDIO.value
            WorkoutSummaryNFragment.newInstance(
                wop,
                chronometerHelper.completedTimeInSec.toInt()
            )
        } else {
            wop.woType = HomeDataUtils.WorkoutTypes.CARDIO.value
            WorkoutSummaryFragment.newInstance(
                wop,
                chronometerHelper.completedTimeInSec.toInt()
            )
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.overlayContainer, summaryFragment, summaryFragment.fragmentTag())
            .addToBackStack(null)
            .commit()
    }

    /**
     * Opens the cardio workout settings overlay; callers pause the workout first.
     */
    private fun startSettingFragment() {
        val workoutSettingFragment = WorkoutSettingFragment.newInstance(HomeDataUtils.WorkoutTypes.CARDIO.value)
        childFragmentManager.beginTransaction()
            .replace(
                R.id.overlayContainer,
                workoutSettingFragment,
                workoutSettingFragment.fragmentTag()
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Looks up the overlays by class name and returns if the paused, settings or either summary
     * screen is visible, so a second paused overlay is not stacked over them.
     */
    fun startPausedFragment() {
        val pausedFragment =
            childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
        val settingsFragment =
            childFragmentManager.findFragmentByTag(WorkoutSettingFragment::class.java.name)
        val summaryFragment =
            childFragmentManager.findFragmentByTag(WorkoutSummaryFragment::class.java.name)
                ?: childFragmentManager.findFragmentByTag(WorkoutSummaryNFragment::class.java.name)
        if (pausedFragment?.isVisible == true || settingsFragment?.isVisible == true || summaryFragment?.isVisible == true) {
            return
        }
        val pausedDialog = WorkoutPausedFragment.newInstance(HomeDataUtils.WorkoutTypes.CARDIO.value)
        childFragmentManager.beginTransaction()
            .replace(R.id.overlayContainer, pausedDialog, pausedDialog.fragmentTag())
            .addToBackStack(null)
            .commit()
    }


    /**
     * Shows the countdown overlay that runs before the workout starts.
     */
    private fun startTimerDelayFragment() {
        val timeDelayFragment = TimerOverlayFragment.instance()
        childFragmentManager.beginTransaction()
            .replace(R.id.overlayContainer, timeDelayFragment, timeDelayFragment.fragmentTag())
            .addToBackStack(null)
            .commit()
    }


    /**
     * Cancels the pending pause before clearing the view model store, then disconnects Spotify and
     * drops the repository's local day copy, so a later initChronometer falls back to a zero
     * offset unless it is set again.
     */
    override fun onDestroyView() {
        liveViewModel.cancelDelayedPause()
        viewModelStore.clear()
        disconnectSpotifyRemote()
        WorkoutDayWiseRepository.localCopy = null
        super.onDestroyView()
    }

    /**
     * Starts the connection from the activity and updates the icon at once; the result arrives
     * later through the auth callbacks.
     */
    override fun onSpotifyDialogConnectClicked() {
        SpotifyConnectionManager.startSpotifyConnection(requireActivity())
        checkSpotifyStatus()
    }

    /**
     * The result goes to the manager only while the fragment is attached to an activity; the icon
     * refresh and auto-resume always run.
     */
    override fun onSpotifyAuthCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        activity?.let {
            SpotifyConnectionManager.onSpotifyAuthCallback(
                requestCode,
                resultCode,
                data,
                this@LiveCardioFragment
            )
        }
        checkSpotifyStatus()
        autoResumeForSpotify()
    }

    /**
     * openPlayer opens the player sheet directly after a successful auth.
     */
    override fun onSpotifyAuthSuccess(authResponse: AuthorizationResponse?, openPlayer: Boolean) {
        if (openPlayer) {
            SpotifyPlayerSheetFragment.newInstance().show(childFragmentManager, "javaClass")
        }
        checkSpotifyStatus()
        autoResumeForSpotify()
    }

    override fun onSpotifyAuthFailed(authResponse: AuthorizationResponse) {
        // Only the no-internet error gets a toast; other auth errors just refresh the icon and try
        // to resume.
        if (authResponse.error == "NO_INTERNET_CONNECTION") {
            showToast(getString(com.seltafen.fitness.ui.R.string.noInternetDescription))
        }
        checkSpotifyStatus()
        autoResumeForSpotify()
    }

    override fun onSpotifyRemoteConnectionFailed(throwable: Throwable) {
        checkSpotifyStatus()
        autoResumeForSpotify()
    }

    /**
     * Does nothing without a binding; otherwise the icon is filled when a session is connected and
     * unfilled when it is not.
     */
    private fun checkSpotifyStatus() {
        _binding ?: return
        if (SpotifyConnectionManager.isSessionConnected()) {
            _binding?.ivSpotify?.setIcon(R.drawable.ic_spotify_filled)
        } else {
            _binding?.ivSpotify?.setIcon(R.drawable.ic_spotify_unfilled)
        }
    }

    /**
     * If the paused overlay is visible and is a WorkoutPausedFragment, it resumes the workout once
     * Spotify handling finishes. Any exception from the lookup or resume is caught and ignored.
     */
    private fun autoResumeForSpotify() {
        "Pause Visible Resuming Trying".dump("Spotify")
        try {
            val pausedFragment =
                childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
            if (pausedFragment?.isVisible == true) {
                "Pause Visible Resuming".dump("Spotify")
                if (pausedFragment is WorkoutPausedFragment) {
                    pausedFragment.onWorkoutResume()
                }
            }
        } catch (ex: Exception) {
        }
    }
}
