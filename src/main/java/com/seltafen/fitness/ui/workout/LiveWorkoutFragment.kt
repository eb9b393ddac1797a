/*
 * Runs the screen of a live workout, built from three parts: a ViewPager2 of workout cells driven
 * by LiveWorkoutViewModel LiveData, a header chronometer, and an "up next" bar, with child
 * overlays for pause, settings, logging, the start countdown and the summary. viewInitialization
 * builds the pager and the advance-mode picker, wires the observers and click listeners, hands the
 * bundle to the view model, then posts the countdown overlay. After that, control mostly comes
 * from view-model events into the handlers here. Pause state lives in the view model's
 * chronometerPauseListener and pauseListener, and updateState mirrors it onto the chronometer, the
 * blur layers and any cast player. Chromecast and Spotify share session fields kept here, which
 * onDestroyView tears down, and orientation changes rebuild the layout through ConstraintSet.
 */
package com.seltafen.fitness.ui.workout

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.seltafen.fitness.R
import com.seltafen.fitness.chromecast.CastMediaDialogFactory
import com.seltafen.fitness.chromecast.SimpleSessionManagerListener
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.databinding.FragmentLiveWorkoutBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.spotify.SpotifyConnectSheetFragment
import com.seltafen.fitness.spotify.SpotifyInteractionListener
import com.seltafen.fitness.spotify.SpotifyPlayerSheetFragment
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.screenHeight
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.animateToHeight
import com.seltafen.fitness.support.utils.animateToWidth
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.theme.WorkoutAppearance
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.fitness.ui.extension.setAnimatedProgress
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.helper.ChronometerHelper
import com.seltafen.fitness.ui.progress.progression.ExerciseProgressionDetailFragment
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailSheetFragment
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsettings.WorkoutSettingFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryNFragment
import com.seltafen.fitness.views.DialogPopup
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.spotify.SpotifyConnectionManager
import com.seltafen.repository.util.AnalyticsUtils
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.spotify.sdk.android.auth.AuthorizationResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements the Spotify result contract and interaction listener so that connect sheets and auth
 * callbacks report back here. Each of those callbacks refreshes the Spotify icon and resumes the
 * workout if the paused overlay is showing.
 */
class LiveWorkoutFragment : BaseFragment<LiveWorkoutViewModel, FragmentLiveWorkoutBinding>(),
    SpotifyConnectionManager.SpotifyResultContract, SpotifyInteractionListener {
    /**
     * Created only when arguments exist, in the same branch of viewInitialization that registers
     * the stateCellsLiveData observer that calls adapter.update.
     */
    internal lateinit var adapter: WorkoutPagerAdapter

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?): FragmentLiveWorkoutBinding {
        return FragmentLiveWorkoutBinding.inflate(inflater, container, false)
    }

    /**
     * Both system bars use the off-workout background, the same colour viewInitialization gives
     * headerView, so the bars blend with the header.
     */
    override fun statusBarParsedColor(): Int? {
        return Colors.bg.offWorkout(Theme.workoutTheme)
    }

    override fun navigationBarParsedColor(): Int? {
        return Colors.bg.offWorkout(Theme.workoutTheme)
    }

    /**
     * False for the first pager jump, so the opening page appears without a slide; the activeIndex
     * observer sets it true after each jump. The unfinished-exercise dialog sets it false again,
     * so the jump back to the unfinished exercise is instant.
     */
    var shouldAnimateCellChange = false

    /**
     * Activity-scoped through Koin's sharedViewModel. Within this class almost everything talks to
     * liveViewModel instead, a separate fragment-scoped instance; only configurePlayer reads this
     * one.
     */
    override val viewModel: LiveWorkoutViewModel by sharedViewModel()

    /**
     * Activity-scoped. It is refreshed when the workout is quit as complete and asked to reset the
     * original day for on-demand workouts.
     */
    private val workoutDetailViewModel: WorkoutDetailViewModel by sharedViewModel()

    /** Made anew with each view, so it always runs the current view's chronometer. */
    private lateinit var chronometerHelper: ChronometerHelper

    /**
     * Both colours are getters, so they are computed on every read and follow Theme.workoutTheme
     * as it is at that moment.
     */
    private val textPrimaryColor get() = Colors.fg.primary(Theme.workoutTheme)

    private val nextContentColor get() = Colors.fg.gray(Theme.workoutTheme)

    /**
     * The advance-mode preference locks the screen to portrait; otherwise the user's rotation
     * setting applies. Callers run this again after overlays close, because onDestroyView forces
     * portrait.
     */
    fun resetOrientation() {
        activity?.requestedOrientation =
            if (viewModel.getAdvanceModePref()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * The back-stack listener restores the system bar colours when the count drops to 1. The
     * picker added below is the first back-stack entry, so a count of 1 means every overlay above
     * it has been popped.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 1) {
                initStatusAndNavigationBar()
            }
        }

        // Null when there are no arguments or the key is absent; setUp is then skipped further
        // down.
        val woBundle = arguments?.getParcelable<WorkoutPassableBundle>("workoutPassable")
        _binding?.apply {
            // Made before any observer is registered, since the chronometer observers and
            // initChronometer use it.
            chronometerHelper = ChronometerHelper(chronometer)
            resetOrientation()
            root.setBackgroundColor(Colors.bg.workout(Theme.workoutTheme))
            headerView.setBackgroundColor(Colors.bg.offWorkout(Theme.workoutTheme))
            lineView.setBackgroundColor(Colors.strokes.regular(Theme.workoutTheme))
            dividerLineView.setBackgroundColor(Colors.track(Theme.workoutTheme))
            // The light theme passes the workout tint as accent, the dark theme passes null;
            // pbInitView below applies the same rule to its progress colour.
            videoProgress.setup(
                Theme.workoutTheme,
                if (Theme.workoutTheme == Theme.Style.Light) Colors.tints.workout else null,
                Colors.track(Theme.workoutTheme)
            )
            pbInitView.backgroundTintList =
                ColorStateList.valueOf(
                    Colors.progress(Theme.workoutTheme, if (Theme.workoutTheme == Theme.Style.Light) Colors.tints.workout else null)
                )
            pause.setTheme(Theme.workoutTheme)
            ivSpotify.setTheme(Theme.workoutTheme)
            ivListMenu.setTheme(Theme.workoutTheme)
            ivEdit.setTheme(Theme.workoutTheme)
            prevExerciseBtn.setTheme(Theme.workoutTheme)
            nextExerciseBtn.setTheme(Theme.workoutTheme)
            ivRemotePlayback.setTheme(Theme.workoutTheme)

            // A missing trainer counts as Spotify disabled. The button is shown, and a reconnect
            // is attempted, only when the trainer has Spotify enabled.
            val trainer = TrainerRepository.getTrainer()
            val spotifyEnabled = trainer?.isSpotifyEnabledStruct() ?: false
            Visibility(spotifyEnabled, ivSpotify)
            if (spotifyEnabled) {
                SpotifyConnectionManager.reconnectSpotifyConnectionIfApplicable(this@LiveWorkoutFragment)
            }

            tvCompleteText.setContent(
                TextContent(
                    keyToString(requireContext(), "complete", com.seltafen.fitness.ui.R.string.complete),
                    WorkoutAppearance.progress.nextExerciseFont,
                    nextContentColor
                )
            )

            // Built with ViewModelProviders on this fragment, so it lives in the fragment's own
            // ViewModelStore; that is the store onDestroyView clears. The first read of
            // appPreference here resolves the Koin injection.
            val application = requireActivity().application
            liveViewModel = ViewModelProviders.of(
                this@LiveWorkoutFragment,
                LiveWorkoutViewModel.PrefViewModelFactory(application, appPreference)
            )[LiveWorkoutViewModel::class.java]
            // The pager, the picker, the observers, the listeners and the countdown are all set up
            // only when arguments exist.
            if (arguments != null) {
                val cells = arrayListOf<Cell>()
                adapter = WorkoutPagerAdapter(cells, this@LiveWorkoutFragment)
                workoutPager.adapter = adapter
                // Swiping is turned off, so pages change only through setCurrentItem in the
                // activeIndex observer.
                workoutPager.isUserInputEnabled = false
                workoutPager.registerOnPageChangeCallback(onPageChangeCallback)

                // The picker goes into exPickerContainer with a back-stack entry; this is the
                // single entry the listener above treats as "no overlays open".
                frag = AdvanceModeFragment.instance(true)

                val ft = childFragmentManager.beginTransaction()
                frag?.apply {
                    ft.replace(R.id.exPickerContainer, this, this.fragmentTag())
                    ft.addToBackStack(null)
                }
                ft.commit()
                // Observers and listeners are registered before setUp feeds the bundle into the
                // view model.
                setupViewModelObserver()
                setupListener()

                if (woBundle != null) {
                    liveViewModel.setUp(woBundle)
                }


                // Posted so the countdown overlay is added after the current layout pass.
                // startTimerDelayFragment then uses counterShown so it opens at most once per view
                // model.
                constraintLayout.post {
                    startTimerDelayFragment()
                }
            }

            // The header height is known only after layout, hence the post. The landscape layout
            // sizes the picker as screenHeight minus this value.
            headerView.post {
                liveViewModel.headerHeight = headerView.height
            }
            // An alpha of 175 out of 255 gives roughly a 69% white veil in the light theme and a
            // 69% black veil in the dark theme.
            blurImageBgView.setOverlayColor(if (Theme.workoutTheme == Theme.Style.Light) Color.argb(175, 255, 255, 255) else Color.argb(175, 0, 0, 0))
        }
    }

    private fun setupListener() {
        _binding?.apply {
            // Pauses first, then shows the paused overlay; startPausedFragment adds nothing if a
            // log, paused, settings or summary overlay is already visible.
            pause.setOnClickListener {
                requestPause()
                dump("startPausedFragment : 4")
                startPausedFragment()
            }

            // The workout is paused before settings open; resuming is left to whoever closes the
            // settings overlay.
            ivEdit.setOnClickListener {
                requestPause()
                startSettingFragment()
            }
            ivListMenu.setOnClickListener {
                liveViewModel.toggleMode()
            }

            ivSpotify.setSafeOnClickListener { spotifyClicked() }
            // In advance mode this button is a tick that validates and completes instead of
            // moving. Otherwise the speech cue and utterance are cleared before the debounce
            // check, so even an ignored tap silences the cue. lastClickTime starts when the
            // fragment is constructed, so a tap 300 ms after creation is dropped. An accepted tap
            // clears pauseListener and then moves on.
            nextExerciseBtn.setOnClickListener {
                if (liveViewModel.getAdvanceModePref()) {
                    liveViewModel.validateAndComplete()
                } else {
                    liveViewModel.startCueSpeechLiveData.value = null
                    liveViewModel.resetUtteranceLD()
                    // Ignore taps within 700 ms of the previous one
                    if (System.currentTimeMillis() - lastClickTime < 700) return@setOnClickListener

                    lastClickTime = System.currentTimeMillis()
                    liveViewModel.pauseListener.postValue(false)

                    moveNext()
                }
            }

            // Shares lastClickTime with the next button, so a previous tap 500 ms after an
            // accepted next tap is dropped. Unlike next, it leaves pauseListener as it is.
            prevExerciseBtn.setOnClickListener {
                liveViewModel.startCueSpeechLiveData.value = null
                liveViewModel.resetUtteranceLD()
                if (System.currentTimeMillis() - lastClickTime < 700) return@setOnClickListener
                lastClickTime = System.currentTimeMillis()
                movePrevious()
            }

            // mediaRouteButton stays hidden (the stateCells observer hides it each time) and is
            // clicked from code. The first time the cast options are set up, which also pauses the
            // workout; when already casting, the click just reopens the route dialog.
            ivRemotePlayback.setOnClickListener {
                if (liveViewModel.supportChromecast()) {
                    if (liveViewModel.playerTarget == VideoPlayerTarget.CHROMECAST) {
                        mediaRouteButton.performClick()
                    } else {
                        setupCastOptions()
                        mediaRouteButton.performClick()
                    }
                } else {
                    context?.let {
                        showToast(
                            keyToString(
                                it, "structureWoNoChromecastSupportError", com.seltafen.fitness.ui.R.string.structureWoNoChromecastSupportError
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * If Spotify is not installed, a toast is shown and nothing opens. With a connected session
     * the player sheet opens, otherwise the connect sheet; both are shown under the literal tag
     * "javaClass".
     */
    private fun spotifyClicked() {
        if (!SpotifyConnectionManager.isSpotifyInstalled()) {
            showToast(getString(com.seltafen.fitness.ui.R.string.spotifyNotInstalledError))
            return
        }
        if (SpotifyConnectionManager.isSessionConnected()) {
            SpotifyPlayerSheetFragment.newInstance().show(childFragmentManager, "javaClass")
        } else {
            SpotifyConnectSheetFragment.newInstance().show(childFragmentManager, "javaClass")
        }
    }

    private fun setupViewModelObserver() {
        _binding?.apply {
            // Each connection event tells the route button whether the device is online.
            liveViewModel.getMConnectionLive().observe(viewLifecycleOwner, EventObserver {
                _binding?.mediaRouteButton?.setInternetConnected(it)
            })
            // The empty observers keep these LiveData active; a MediatorLiveData only listens to
            // its sources while it has an active observer.
            liveViewModel.dayMediatorLiveData.observe(viewLifecycleOwner) {}
            liveViewModel.dayWiseLiveData.observe(viewLifecycleOwner) {
                //do nothing
            }
            liveViewModel.exercisesMediatorLiveData.observe(viewLifecycleOwner) {

            }

            // A null list skips the adapter and progress update, but the cast button's visibility
            // is still recomputed. The starting progress bar shows only at exactly 0% complete.
            liveViewModel.stateCellsLiveData.observe(viewLifecycleOwner) {
                if (it != null) {
                    adapter.update(it)
                    val p = liveViewModel.completedPercentage()
                    videoProgress.setAnimatedProgress(p)
                    Visibility(p == 0, pbInitView)
                }
                Visibility(liveViewModel.supportChromecast(), ivRemotePlayback)
                Visibility(false, mediaRouteButton)
            }

            // A null upcoming cell means nothing is left, so the bar reads "complete" and every
            // rep and weight view is hidden. For a real cell nextFakeText goes INVISIBLE rather
            // than GONE, so it keeps its layout space.
            liveViewModel.upcomingCellLiveData.observe(viewLifecycleOwner) {
                if (it != null) {
                    Visibility(true, nextRepText, nextRepCount)
                    nextFakeText.visibility = View.INVISIBLE
                    setUpcomingCell(it)
                } else {
                    nextExercise.setContent(
                        TextContent(
                            getString(com.seltafen.fitness.ui.R.string.complete),
                            WorkoutAppearance.progress.nextExerciseFont,
                            nextContentColor
                        )
                    )
                    Visibility(
                        false,
                        nextFakeText,
                        nextRepCount,
                        nextRepText,
                        primaryNextWt,
                        secondaryNextWt
                    )
                }
            }

            // On true, the helper's elapsed seconds are pushed into the view model.
            liveViewModel.chronometerUpdate.observe(viewLifecycleOwner) {
                if (it == true) {
                    liveViewModel.setActiveTimeElapsed(chronometerHelper.completedTimeInSec.toInt())
                }
            }

            liveViewModel.chronometerForwardBy.observe(viewLifecycleOwner) {
                if (it != null) {
                    chronometerHelper.forwardBy(it)
                }
            }

            // One main-thread handler serves only this observer. Each new index first cancels any
            // pending pager jump, so a burst of index changes ends on the last index.
            val handler = Handler(Looper.getMainLooper())

            liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner) { index ->
                if (index == null) return@observe
                handler.removeCallbacksAndMessages(null)
                handler.post {
                    workoutPager.setCurrentItem(index, shouldAnimateCellChange)
                    shouldAnimateCellChange = true
                }
            }
            // A second observer on the same index LiveData; it receives every value, including
            // null.
            val currentIndexObserver = CurrentIndexObserver(this, this@LiveWorkoutFragment)
            liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner) { currentIndexObserver(it) }

            liveViewModel.workoutFinishLiveData.observe(viewLifecycleOwner) {
                onWorkoutFinish()
            }

            // Registered with observeForever, so it is not bound to the view's lifecycle.
            // updateState reaches the binding only through safe calls.
            liveViewModel.chronometerPauseListener.observeForever {
                updateState()
            }

            liveViewModel.startWorkoutLiveData.observe(viewLifecycleOwner) {
                if (it == true) initChronometer()
            }

            // Both the picker toggle and the immersive toggle re-run the picker layout for the
            // orientation currently in effect.
            liveViewModel.pickerMode.observe(viewLifecycleOwner) {
                pickerModeUiHandling(resources.configuration.orientation)
            }

            liveViewModel.immersiveMode.observe(viewLifecycleOwner) {
                pickerModeUiHandling(resources.configuration.orientation)
            }

            liveViewModel.advanceMode.observe(viewLifecycleOwner) {
                toggleAdvanceMode(it)
            }

            // The workout is paused before the dialog opens; the dialog's buttons either resume
            // and jump back or complete.
            liveViewModel.unfinishedExerciseLiveData.observe(viewLifecycleOwner) {
                requestPause()
                showUnfinishedExerciseDialog()
            }

            // A negative index or a missing progression does nothing. The graph is added over the
            // current overlay rather than replacing it, and onBackPressed pops it and resumes.
            liveViewModel.requestExerciseGraphLiveData.observe(viewLifecycleOwner) { index ->
                if (index < 0) return@observe
                val exerciseProgression = liveViewModel.getExerciseProgression(index) ?: return@observe
                val type = exerciseProgression.exercise.exerciseTypeId
                val fragment = ExerciseProgressionDetailFragment.newInstance(exerciseProgression, type)
                requestPause()
                val tx = childFragmentManager.beginTransaction()
                tx.add(R.id.overlayContainer, fragment, fragment.fragmentTag())
                tx.addToBackStack(null)
                tx.commit()
            }

            // The end-of-countdown beep plays only on the phone. isTv is true while a cast session
            // is connected. The player is released with the view.
            val mediaPlayer: MediaPlayer = MediaPlayer.create(requireContext(), R.raw.wo_end_beep)
            addLifecycleObservers(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) { mediaPlayer.release() }
            })

            // The beep plays only when the value is true and no TV is connected.
            liveViewModel.countDownAboutToFinish.observe(viewLifecycleOwner) {
                if (!liveViewModel.isTv) {
                    if (it == true) {
                        mediaPlayer.start()
                    }
                }
            }
            // Both labels are read once and uppercased; they are null if the fragment has no
            // context.
            val amrapLabel: String? = context?.let { keyToString(it, "amrap", com.seltafen.fitness.ui.R.string.amrap).uppercase() }
            val emomLabel: String? = context?.let { keyToString(it, "emom", com.seltafen.fitness.ui.R.string.emom).uppercase() }

            tvAmrap.setContent(
                TextContent(null, WorkoutAppearance.progress.titleTimerCaptionFont, Colors.red)
            )
            tvAmrapTime.setContent(
                TextContent(
                    null, WorkoutAppearance.progress.titleTimerSmallFont, textPrimaryColor
                )
            )
            // AMRAP and EMOM share amrapContainer and its text views, so whichever emits last sets
            // the label. A negative time or advance mode hides the container. With the timer and
            // the Spotify button both visible, the chronometer's bias moves from 0.5 to 0.45 to
            // make room.
            liveViewModel.amrapTimerLiveData.observe(viewLifecycleOwner) {
                val visible = (it >= 0) and (liveViewModel.advanceMode.value != true)
                Visibility(visible, amrapContainer)
                chronometer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    horizontalBias =
                        if (visible && ivSpotify.isVisible) 0.45f else 0.5f
                }
                tvAmrap.text = amrapLabel
                tvAmrapTime.text = formatMinutesOfExercise(it)
            }
            // Same layout rules as the AMRAP observer, with the EMOM label.
            liveViewModel.emomTimerLiveData.observe(viewLifecycleOwner) {
                val visible = (it >= 0) and (liveViewModel.advanceMode.value != true)
                Visibility(visible, amrapContainer)
                chronometer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    horizontalBias =
                        if (visible && ivSpotify.isVisible) 0.45f else 0.5f
                }
                tvAmrap.text = emomLabel
                tvAmrapTime.text = formatMinutesOfExercise(it)
            }

            // The workout is paused before the logger opens.
            liveViewModel.showLoggerLiveData.observe(viewLifecycleOwner) {
                if (it == true) {
                    liveViewModel.requestPause()
                    startLoggingFragment()
                }
            }
            // The current cast session ends with stopCasting set to false, so the receiver app is
            // left running.
            liveViewModel.onQuiteCompleteLive.observe(
                viewLifecycleOwner, EventObserver {
                    liveViewModel.requestPause()
                    liveViewModel.endRemotePlaybackSession(true)
                    dumpError("CAST 1-> onQuiteCompleteLive -> $it")
                    mSessionManager?.endCurrentSession(false)
                    workoutDetailViewModel.refresh()
                })
            // When playback is on the TV, a reloaded exercise is queued or jumped to again for the
            // active index.
            liveViewModel.exerciseReloadLiveData.observe(viewLifecycleOwner) {
                if (liveViewModel.playerTarget == VideoPlayerTarget.CHROMECAST) {
                    setCurrentIndex()
                }
            }
            // Applies only to on-demand workouts whose originalDayId is set and differs from
            // dayId; the reset then uses dayId. A blank or equal original id does nothing. The
            // mark-complete handler below applies the same rule.
            liveViewModel.onCompleteLaterLive.observe(viewLifecycleOwner) {
                val originalBundle = liveViewModel.getWorkoutPassableBundle()
                if (originalBundle.isODWorkout()) {
                    val originalDayId = originalBundle.originalDayId
                    if (originalDayId.isNullOrBlank().not() && originalDayId != originalBundle.dayId) {
                        workoutDetailViewModel.resetOriginalDay(originalBundle.dayId)
                    }
                }
            }
            liveViewModel.onMarkCompleteLive.observe(viewLifecycleOwner) {
                val originalBundle = liveViewModel.getWorkoutPassableBundle()
                if (originalBundle.isODWorkout()) {
                    val originalDayId = originalBundle.originalDayId
                    if (originalDayId.isNullOrBlank().not() && originalDayId != originalBundle.dayId) {
                        workoutDetailViewModel.resetOriginalDay(originalBundle.dayId)
                    }
                }
            }
        }
    }

    /**
     * The chronometer starts later, when the startWorkoutLiveData observer sees true and calls
     * initChronometer.
     */
    fun startWorkout() {
        liveViewModel.startWorkout()
    }

    /**
     * Assigned in viewInitialization; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveViewModel: LiveWorkoutViewModel

    private var lastClickTime = System.currentTimeMillis()

    /**
     * The offset is the saved day duration in seconds times 1000; for example, 125 s gives 125000
     * ms. With no local copy it is 0. Each tick takes the whole seconds since the chronometer's
     * base: 65300 ms elapsed gives 65, because integer division truncates. It shows that value and
     * reports it to the view model.
     */
    private fun initChronometer() {
        _binding?.apply {
            addLifecycleObservers(chronometerHelper)
            val offset =
                (WorkoutDayWiseRepository.localCopy?.dayWise?.duration ?: 0) * 1000
            chronometerHelper.setInitialOffset(offset)
            chronometer.setContent(
                TextContent(
                    null,
                    WorkoutAppearance.progress.titleTimerFont,
                    textPrimaryColor
                )
            )
            chronometer.setOnChronometerTickListener {
                val time = ((SystemClock.elapsedRealtime() - it.base) / 1000).toInt()
                it.text = formatMinutesOfExercise(time)
                liveViewModel.updateDuration(time)
            }
            chronometerHelper.startChronometer()
        }
    }

    /**
     * There are three cases. A visible log sheet saves and jumps by itself. A cell that can be
     * logged pauses the workout and opens the logger. Anything else jumps to the next cell. In
     * landscape, the pager's height is set first: full screen height before an exercise, 0 (match
     * constraints) before anything else.
     */
    private fun moveNext() {
        _binding?.apply {
            val logFragment = childFragmentManager.findFragmentByTag(WeightRepLogFragment::class.java.name)
            if (logFragment != null && logFragment.isVisible) {
                (logFragment as WeightRepLogFragment).saveAndJump()
            } else if (liveViewModel.canLog()) {
                liveViewModel.requestPause()
                startLoggingFragment()
            } else {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (liveViewModel.upcomingCellLiveData.value is ExerciseCell) {
                        (workoutPager.layoutParams as ConstraintLayout.LayoutParams).height = screenHeight
                    } else {
                        (workoutPager.layoutParams as ConstraintLayout.LayoutParams).height = 0
                    }
                }
                liveViewModel.jumpToNext(true)
            }
        }
    }

    /**
     * In advance mode the list is only posted again. Otherwise the workout jumps to the next
     * unfinished part of the saved exercise; an unknown key does nothing.
     */
    fun onLogsSaved(exKey: String) {
        if (liveViewModel.getAdvanceModePref()) {
            liveViewModel.postList()
            return
        }
        val cell = liveViewModel.getExerciseCell(exKey)
        if (cell != null) {
            liveViewModel.jumpToNextUnfinishedExerciseOf(cell, false)
        }
    }

    private fun movePrevious() {
        liveViewModel.jumpToPrevious(false)
    }

    /**
     * The view's tag is the upcoming ExerciseCell that setUpcomingCell stored. No tag or no remote
     * path means no sheet. The sheet opens on the parent fragment manager, not the child one.
     */
    private val showExerciseDetailListener = View.OnClickListener {
        if (it?.tag == null) return@OnClickListener
        val cell = it.tag as ExerciseCell
        val path = cell.exWrap()?.remotePath ?: return@OnClickListener
        liveViewModel.requestPause(true)
        val dialogFragment = ExerciseDetailSheetFragment.instance(path)
        dialogFragment.show(parentFragmentManager, ExerciseDetailSheetFragment.javaClass.simpleName)
        dialogFragment.dialog?.setOnCancelListener {
            dump("setOnCancelListener")
        }

        dialogFragment.dialog?.setOnDismissListener {
            dump("setOnDismissListener")
        }
    }

    /**
     * In landscape the bottom bar is hidden and left unfilled. A rest cell shows "rest" and its
     * duration. An exercise cell shows its name, primary value, optional secondary value and unit,
     * and its unit. During an active rest, the next exercise's fields are blanked instead.
     */
    private fun setUpcomingCell(upcoming: Cell) {
        _binding?.apply {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                showBottomView(false)
                return
            } else {
                showBottomView(true)
                // ivInfo stays hidden for both kinds of cell.
                Visibility(false, ivInfo)
                when (upcoming) {
                    is RestCell -> {
                        nextExercise.setContent(
                            TextContent(
                                getString(com.seltafen.fitness.ui.R.string.rest),
                                WorkoutAppearance.progress.nextExerciseFont,
                                nextContentColor
                            )
                        )
                        Visibility(false, dotView, primaryNextWt, secondaryNextWt)
                        Visibility(true, lineView)
                        nextRepCount.setContent(
                            TextContent(
                                formatMinutesOfExercise(upcoming.displayText()),
                                WorkoutAppearance.progress.nextRepsFont,
                                nextContentColor
                            )
                        )
                        // A rest has no unit text, and the bar opens no details.
                        nextRepText.text = ""

                        nextExerciseView.setOnClickListener(null)
                    }

                    is ExerciseCell -> {
                        // While a rest cell is active, the upcoming exercise is shown blank and
                        // the bar opens no exercise details.
                        if (liveViewModel.getActiveCell() is RestCell) {
                            nextExerciseView.setOnClickListener(null)
                            nextExercise.text = ""
                            nextRepCount.text = ""
                            nextRepText.text = ""
                            primaryNextWt.text = ""
                            secondaryNextWt.text = ""
                            Visibility(false, dotView, ivInfo)
                            return
                        } else {
                            Visibility(true, lineView)
                        }
                        nextExerciseView.setOnClickListener(showExerciseDetailListener)
                        nextExercise.setContent(
                            TextContent(
                                upcoming.exWrap()?.exDetail?.nameLocalized,
                                WorkoutAppearance.progress.nextExerciseFont,
                                nextContentColor
                            )
                        )
                        nextRepCount.setContent(
                            TextContent(
                                upcoming.primaryText(),
                                WorkoutAppearance.progress.nextRepsFont,
                                nextContentColor
                            )
                        )
                        val secondaryValue = upcoming.secondaryValue()
                        val secondaryUnit = upcoming.secondaryUnit()
                        // An empty secondary value hides the dot and both weight fields.
                        if (secondaryValue.isNotEmpty()) {
                            Visibility(true, dotView, primaryNextWt, secondaryNextWt)
                            primaryNextWt.setContent(
                                TextContent(
                                    secondaryValue, WorkoutAppearance.progress.nextRepsFont, nextContentColor
                                )
                            )
                            secondaryNextWt.setContent(
                                TextContent(
                                    secondaryUnit, WorkoutAppearance.progress.nextUnitFont, nextContentColor
                                )
                            )
                        } else {
                            Visibility(false, dotView, primaryNextWt, secondaryNextWt)
                        }


                        // Cells whose primary value is a duration show no unit text. Otherwise
                        // "Per" in the unit becomes "/", case-sensitively, so a unit such as "reps
                        // Per side" reads "reps / side".
                        Visibility(!upcoming.isPrimaryDuration(), nextRepText)
                        if (upcoming.isPrimaryDuration()) {
                            nextRepText.text = ""
                        } else {
                            nextRepText.setContent(
                                TextContent(
                                    upcoming.primaryUnit(
                                        requireContext(),
                                        false,
                                        false,
                                        true
                                    ).replace("Per", "/"),
                                    WorkoutAppearance.progress.nextUnitFont,
                                    nextContentColor
                                )
                            )
                        }

                        // Read back by showExerciseDetailListener when the bar is tapped.
                        nextExerciseView.tag = upcoming
                    }
                }
            }
        }
    }

    /**
     * Pausing is requested as a delayed pause. The cast listener is removed, and the session
     * reference is dropped along with it.
     */
    override fun onPause() {
        super.onPause()
        liveViewModel.requestDelayedPause()
        mSessionManager?.removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        mCastSession = null
    }

    /**
     * The bar colours are reapplied and the view model is told the screen is in front again.
     */
    override fun onResume() {
        super.onResume()
        initStatusAndNavigationBar()
        liveViewModel.onForeground()
    }

    /**
     * Every activity result is passed on to the Spotify auth handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onSpotifyAuthCallback(requestCode, resultCode, data)
    }

    /**
     * For auth results that arrive as a new intent carrying the redirect URI instead of an
     * activity result.
     */
    fun onActivityNewIntent(data: Intent?) {
        SpotifyConnectionManager.onSpotifyAuthCallbackUri(data, this)
    }

    /**
     * Used when overlays close and from cast callbacks: it resumes the workout, then restores the
     * bar colours and the orientation rule.
     */
    fun onResumeExercise() {
        requestResume()
        initStatusAndNavigationBar()
        resetOrientation()
    }

    /**
     * The last child fragment is the top one. If it is Glide's request-manager fragment and there
     * is more than one, the one before it is used instead; for example, [picker, countdown, Glide]
     * resolves to the countdown. A progression graph pops and resumes, and the rep editor handles
     * its own back. Otherwise an unpaused workout pauses and shows the paused overlay.
     */
    fun onBackPressed() {
        var currentFragment: Fragment? = childFragmentManager?.fragments?.last()
        if (childFragmentManager?.fragments?.size ?: 0 > 1 && currentFragment is SupportRequestManagerFragment) {
            currentFragment = childFragmentManager.fragments[childFragmentManager.fragments.indexOf(currentFragment) - 1]
        }

        when (currentFragment) {
            is ExerciseProgressionDetailFragment -> {
                childFragmentManager.popBackStack()
                resetOrientation()
                requestResume()
                return
            }

            is RepWeightEditFragment -> {
                currentFragment.onBackPressed()
                resetOrientation()
                liveViewModel.postList()
                return
            }
        }
        if (liveViewModel.chronometerPauseListener.value != true) {
            requestPause()
            dump("startPausedFragment : 2")
            startPausedFragment()
        }
    }

    fun onRmUpdate() {
        liveViewModel.requestRmUpdate()
    }

    private fun requestResume() {
        liveViewModel.requestResume()
    }

    private fun requestPause() {
        liveViewModel.requestPause()
    }

    /**
     * Paused: the play icon shows, the chronometer stops and the helper leaves the lifecycle.
     * Running: the reverse. The blur layers show when video is hidden, there is no video, or the
     * active cell is a rest. During casting the remote player pauses while paused or while speech
     * plays, and plays otherwise.
     */
    internal fun updateState() {
        if (liveViewModel.chronometerPauseListener.value == true) {
            _binding?.pause?.setIcon(R.drawable.ic_fd_toolbar_play)
            chronometerHelper.pauseChronometer()
            if (view != null) removeLifecycleObservers(chronometerHelper)
        } else {
            _binding?.pause?.setIcon(R.drawable.ic_fd_toolbar_pause)
            chronometerHelper.startChronometer()
            if (view != null) addLifecycleObservers(chronometerHelper)
        }
        val blur =
            liveViewModel.showVideo.not() or liveViewModel.getNoVideo() or (liveViewModel.getActiveCell() is RestCell)
        _binding?.blurImageBg?.visibility = if (blur) View.VISIBLE else View.INVISIBLE
        _binding?.blurImageBgView?.visibility = if (blur) View.VISIBLE else View.INVISIBLE

        if (liveViewModel.playerTarget == VideoPlayerTarget.CHROMECAST) {
            if (liveViewModel.pauseListener.value == true || liveViewModel.isUttering()) {
                mRemoteMediaClient?.pause()
            } else {
                mRemoteMediaClient?.play()
            }
        }
    }

    /**
     * Uses replace, so any overlay already in overlayContainer is removed and this one goes on the
     * back stack.
     */
    private fun startSettingFragment() {
        val fragment = WorkoutSettingFragment.newInstance(HomeDataUtils.WorkoutTypes.WORKOUT.value)
        val tx = childFragmentManager.beginTransaction()
        tx.replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
        tx.addToBackStack(null)
        tx.commit()
    }

    /**
     * Looks up each overlay by its class name and adds nothing if a log, paused, settings or
     * summary overlay is visible. Both summary classes are checked.
     */
    private fun startPausedFragment() {
        val logFragment = childFragmentManager.findFragmentByTag(WeightRepLogFragment::class.java.name)
        val pausedFragment = childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
        val settingFragment = childFragmentManager.findFragmentByTag(WorkoutSettingFragment::class.java.name)
        var summaryFragment = childFragmentManager.findFragmentByTag(WorkoutSummaryFragment::class.java.name)
        if (summaryFragment == null) {
            summaryFragment = childFragmentManager.findFragmentByTag(WorkoutSummaryNFragment::class.java.name)
        }

        if (logFragment?.isVisible == true || pausedFragment?.isVisible == true || settingFragment?.isVisible == true || summaryFragment?.isVisible == true) return

        val fragment = WorkoutPausedFragment.newInstance(HomeDataUtils.WorkoutTypes.WORKOUT.value)
        val tx = childFragmentManager.beginTransaction()
        tx.replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
        tx.addToBackStack(null)
        tx.commit()
    }

    /**
     * The logger has its own container, so it does not replace whatever sits in overlayContainer.
     * It is given the active index.
     */
    private fun startLoggingFragment() {
        val fragment = WeightRepLogFragment.instance(liveViewModel.activeIndex)
        val tx = childFragmentManager.beginTransaction()
        tx.replace(R.id.logging_container, fragment, fragment.fragmentTag())
        tx.addToBackStack(null)
        tx.commit()
    }

    /** The rep editor for [cell]'s logged sets, over the live workout; saving hands them back through onLogsSaved. */
    fun startRepWeightEditFragment(cell: ExerciseCell) {
        // A missing refPath becomes an empty string. The editor gets no tag, so onBackPressed
        // recognises it by its type.
        val fragment = RepWeightEditFragment.instance(liveViewModel.getWorkoutPassableBundle(), cell.exercise.refPath.orEmpty(),
            cell.groupIndex, cell.exerciseRepeatIndex, duringLiveWorkout = true)
        childFragmentManager.beginTransaction().replace(R.id.overlayContainer, fragment).addToBackStack(null).commit()
    }

    /**
     * counterShown is set before the lifecycle checks, so an early return still counts as shown
     * and the countdown is not offered again.
     */
    private fun startTimerDelayFragment() {
        if (liveViewModel.counterShown) return else liveViewModel.counterShown = true
        if (!isAdded || isDetached || isRemoving || activity == null || requireActivity().isFinishing) return
        val fragment = TimerOverlayFragment.instance()
        val tx = childFragmentManager.beginTransaction()
        tx.replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
        tx.addToBackStack(null)
        tx.commit()
    }

    /**
     * Strict when manual completion is not offered: the strict title and text are used and "okay"
     * is the only button. Otherwise "no" and "yes" appear, and yes completes the exercise. The
     * negative button always resumes and jumps straight back, without animation, to the unfinished
     * exercise. Without a context, the title and message are empty and the button reads "Ok". The
     * dialog cannot be cancelled.
     */
    private fun showUnfinishedExerciseDialog() {
        val isStrict = liveViewModel.showManualCompletion().not()
        DialogPopup.setTitle(
            context?.let {
                keyToString(
                    it,
                    if (isStrict) "completeExerciseStrictAlertTitle" else "completeExerciseAlertTitle",
                    if (isStrict) com.seltafen.fitness.ui.R.string.completeExerciseStrictAlertTitle else com.seltafen.fitness.ui.R.string.completeExerciseAlertTitle
                )
            } ?: "")
            .setMessage(
                context?.let {
                    keyToString(
                        it,
                        if (isStrict) "completeExerciseStrictAlertDescription" else "completeExerciseAlertDescription",
                        if (isStrict) com.seltafen.fitness.ui.R.string.completeExerciseStrictAlertDescription else com.seltafen.fitness.ui.R.string.completeExerciseAlertDescription
                    )
                } ?: ""
            )
            .setNegativeButtonText(
                context?.let {
                    keyToString(
                        it,
                        if (isStrict) "okay" else "no",
                        if (isStrict) com.seltafen.fitness.ui.R.string.okay else com.seltafen.fitness.ui.R.string.no
                    )
                } ?: "Ok"
            ) {
                requestResume()
                shouldAnimateCellChange = false
                liveViewModel.jumpToUnfinishedExercise(true)
            }.apply {
                if (!isStrict) setPositiveButtonText(this@LiveWorkoutFragment.getString(com.seltafen.fitness.ui.R.string.yes)) {
                    liveViewModel.requestComplete()
                }
            }.isCancellable(false).show(childFragmentManager)
    }

    /**
     * Logs both analytics events, then picks the summary. The body-part feedback variant is used
     * when WorkoutUtils allows it for this workout, and the plain one otherwise. Both receive the
     * bundle with its type set to WORKOUT and the chronometer's elapsed seconds.
     */
    private fun onWorkoutFinish() {
        HubSpotManager.logHubSpotEvent("client_logged_workout")
        AnalyticsUtils.logEvent(
            "screen_launched_wo_summary",
            hashMapOf(
                "workout_id" to AnalyticsUtils.workoutId,
                "plan_day" to AnalyticsUtils.planDayDiff.toString()
            )
        )
        val originalBundle = liveViewModel.getWorkoutPassableBundle()
        val fragment = if (WorkoutUtils.isBodyPartFeedbackAvailableFor(originalBundle.workout)) {

            originalBundle.setWoType(HomeDataUtils.WorkoutTypes.WORKOUT.value)

            WorkoutSummaryNFragment.newInstance(
                originalBundle, chronometerHelper.completedTimeInSec.toInt()
            )
        } else {
            originalBundle.setWoType(HomeDataUtils.WorkoutTypes.WORKOUT.value)

            WorkoutSummaryFragment.newInstance(
                originalBundle, chronometerHelper.completedTimeInSec.toInt()
            )
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    //advance mode
    var frag: AdvanceModeFragment? = null

    /**
     * The player target goes back to local, and the cast session ends with casting stopped.
     * Clearing this fragment's ViewModelStore clears liveViewModel; the shared view models live in
     * the activity's store. The cached repository copies are dropped, so the next workout starts
     * without them. super runs last because the steps before it still read the binding.
     */
    override fun onDestroyView() {
        liveViewModel.playerTarget = VideoPlayerTarget.LOCAL
        mediaErrorCallback?.let { mRemoteMediaClient?.unregisterCallback(it) }
        mSessionManager?.endCurrentSession(true)
        viewModelStore.clear()
        _binding?.workoutPager?.unregisterOnPageChangeCallback(onPageChangeCallback)
        WorkoutDayWiseRepository.localCopy = null
        AppInfoRepository.cachedExerciseInfoCopy = null
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        disconnectSpotifyRemote()
        super.onDestroyView()
    }


    /**
     * Called only if the host activity handles orientation changes itself; otherwise the view is
     * rebuilt and viewInitialization runs again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationUiHandling(newConfig.orientation)
    }

    /**
     * Portrait stacks header, pager and bottom bar, puts a horizontal divider at the pager's
     * bottom and shows the status bar. Landscape makes the pager full height, puts the picker to
     * its right behind a vertical divider along the pager's end, hides the status bar and makes
     * the header transparent. The picker layout is applied last because its sizes depend on the
     * orientation.
     */
    private fun orientationUiHandling(orientation: Int) {
        _binding?.apply {
            val set = ConstraintSet()
            set.clone(constraintLayout)
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    set.connect(dividerLineView.id, ConstraintSet.BOTTOM, workoutPager.id, ConstraintSet.BOTTOM)
                    set.connect(workoutPager.id, ConstraintSet.TOP, headerView.id, ConstraintSet.BOTTOM)
                    set.connect(workoutPager.id, ConstraintSet.BOTTOM, bottomBarrier.id, ConstraintSet.TOP)
                    set.connect(blurImageBg.id, ConstraintSet.TOP, headerView.id, ConstraintSet.BOTTOM)
                    set.connect(blurImageBgView.id, ConstraintSet.TOP, headerView.id, ConstraintSet.BOTTOM)

                    set.connect(headerView.id, ConstraintSet.BOTTOM, workoutPager.id, ConstraintSet.TOP)
                    set.connect(headerViewBg.id, ConstraintSet.BOTTOM, workoutPager.id, ConstraintSet.TOP)
                    set.connect(videoProgress.id, ConstraintSet.TOP, workoutPager.id, ConstraintSet.TOP)
                    set.connect(videoProgress.id, ConstraintSet.BOTTOM, workoutPager.id, ConstraintSet.TOP)

                    set.connect(exPickerContainer.id, ConstraintSet.START, constraintLayout.id, ConstraintSet.START)
                    set.connect(dividerLineView.id, ConstraintSet.BOTTOM, workoutPager.id, ConstraintSet.BOTTOM)
                    set.connect(dividerLineView.id, ConstraintSet.START, constraintLayout.id, ConstraintSet.START)
                    set.connect(dividerLineView.id, ConstraintSet.END, constraintLayout.id, ConstraintSet.END)

                    set.clear(dividerLineView.id, ConstraintSet.TOP)
                    set.applyTo(constraintLayout)

                    showBottomView(true)

                    // API 30 and up uses WindowInsetsController; older versions fall back to the
                    // systemUiVisibility flags.
                    if (Build.VERSION.SDK_INT >= 30) {
                        activity?.window?.decorView?.windowInsetsController?.show(WindowInsets.Type.statusBars())
                    } else {
                        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    }

                    (dividerLineView.layoutParams as ConstraintLayout.LayoutParams).height =
                        resources.getDimensionPixelSize(com.seltafen.fitness.ui.R.dimen.dimen_2)
                    (dividerLineView.layoutParams as ConstraintLayout.LayoutParams).width = 0
                    (workoutPager.layoutParams as ConstraintLayout.LayoutParams).height = 0
                    headerView.setBackgroundColor(Colors.bg.offWorkout(Theme.workoutTheme))
                }

                // The picker's height is the screen minus the header: a screen 1080 px high with a
                // 168 px header gives 912 px.
                Configuration.ORIENTATION_LANDSCAPE -> {
                    set.connect(workoutPager.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP)
                    set.connect(workoutPager.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM)
                    set.connect(blurImageBg.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP)
                    set.connect(blurImageBgView.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP)
                    set.connect(videoProgress.id, ConstraintSet.TOP, pause.id, ConstraintSet.BOTTOM)
                    set.clear(videoProgress.id, ConstraintSet.BOTTOM)
                    set.clear(headerView.id, ConstraintSet.BOTTOM)
                    set.clear(headerViewBg.id, ConstraintSet.BOTTOM)
                    set.connect(exPickerContainer.id, ConstraintSet.START, workoutPager.id, ConstraintSet.END)
                    set.connect(dividerLineView.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM)
                    set.connect(dividerLineView.id, ConstraintSet.TOP, videoProgress.id, ConstraintSet.BOTTOM)
                    set.connect(dividerLineView.id, ConstraintSet.END, workoutPager.id, ConstraintSet.END)
                    set.clear(dividerLineView.id, ConstraintSet.START)
                    set.applyTo(constraintLayout)

                    showBottomView(false)

                    if (Build.VERSION.SDK_INT >= 30) {
                        activity?.window?.decorView?.windowInsetsController?.hide(WindowInsets.Type.statusBars())
                    } else {
                        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                    }

                    (dividerLineView.layoutParams as ConstraintLayout.LayoutParams).height = 0
                    (dividerLineView.layoutParams as ConstraintLayout.LayoutParams).width =
                        resources.getDimensionPixelSize(com.seltafen.fitness.ui.R.dimen.dimen_1)

                    (exPickerContainer.layoutParams as ConstraintLayout.LayoutParams).height =
                        screenHeight - liveViewModel.headerHeight
                    (workoutPager.layoutParams as ConstraintLayout.LayoutParams).height = screenHeight
                    headerView.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            pickerModeUiHandling(orientation)
        }
    }

    /**
     * With the picker open, it scrolls to the active cell 100 ms later unless the fragment has
     * been detached. In landscape the picker and the pager each animate to half the screen width,
     * for example 1200 px of 2400. In portrait the picker gets half the height, with width 0
     * meaning match constraints. Closing collapses the picker to 1 px in portrait, since 0 would
     * mean match constraints, and to width 0 in landscape; the pager returns to full width.
     */
    private fun pickerModeUiHandling(orientation: Int) {
        _binding?.apply {
            if (liveViewModel.pickerMode.value == true) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isDetached) return@postDelayed
                    frag?.scrollToCell(liveViewModel.getActiveCell(), false)
                }, 100)
                ivListMenu.setIcon(R.drawable.ic_fd_toolbar_fullscreen)
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    exPickerContainer.animateToWidth(screenWidth / 2)
                    workoutPager.animateToWidth(screenWidth / 2)
                } else {
                    val height = screenHeight * 0.5
                    exPickerContainer.animateToHeight(height.toInt())
                    (exPickerContainer.layoutParams as ConstraintLayout.LayoutParams).width = 0
                }
            } else {
                ivListMenu.setIcon(R.drawable.ic_fd_toolbar_list)
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    exPickerContainer.animateToHeight(1)
                } else {
                    exPickerContainer.animateToWidth(0)
                }
                workoutPager.animateToWidth(screenWidth)
            }
        }
    }

    /**
     * The next-exercise bar and the previous button always show or hide together.
     */
    private fun showBottomView(visibility: Boolean) {
        Visibility(visibility, _binding?.nextExerciseView, _binding?.prevExerciseBtn)
    }

    /**
     * The list is posted again first. After the next layout, advance mode hides the list button
     * and the timer container; otherwise the container shows when either timer is 0 or more (EMOM
     * -1 with AMRAP 30 shows it). The advance panel is added once, tagged "advanceMode", and later
     * only shown or hidden, so its state survives toggling.
     */
    private fun toggleAdvanceMode(advanceMode: Boolean) {
        _binding?.apply {
            val fragment = childFragmentManager.findFragmentById(R.id.advanceModeContainer)
            liveViewModel.postList()
            ivListMenu.post {
                Visibility(!advanceMode, ivListMenu)

                val emomTime = liveViewModel.emomTimerLiveData.value ?: -1
                val amrapTime = liveViewModel.amrapTimerLiveData.value ?: -1
                val visible = advanceMode.not() && (emomTime >= 0 || amrapTime >= 0)
                Visibility(visible, amrapContainer)
                chronometer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    horizontalBias =
                        if (visible && ivSpotify.isVisible) 0.45f else 0.5f
                }
            }
            if (advanceMode) {
                nextExerciseBtn.setIcon(com.seltafen.fitness.ui.R.drawable.ic_fd_toolbar_tick)
                val tx = childFragmentManager.beginTransaction()
                if (fragment == null) {
                    tx.add(R.id.advanceModeContainer, AdvanceModeFragment.instance(false), "advanceMode")
                } else {
                    tx.show(fragment)
                }
                tx.commit()
            } else {
                nextExerciseBtn.setIcon(R.drawable.ic_right_arrow)
                val tx = childFragmentManager.beginTransaction()
                if (fragment != null) tx.hide(fragment)
                tx.commit()
            }
        }
    }

    /**
     * The icon is refreshed right after the connection starts; the auth callbacks refresh it again
     * when they arrive.
     */
    override fun onSpotifyDialogConnectClicked() {
        SpotifyConnectionManager.startSpotifyConnection(requireActivity())
        checkSpotifyStatus()
    }

    /**
     * The result is forwarded only while an activity is attached; the icon refresh and the resume
     * attempt happen in either case.
     */
    override fun onSpotifyAuthCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        if (activity != null) {
            SpotifyConnectionManager.onSpotifyAuthCallback(requestCode, resultCode, data, this)
        }
        checkSpotifyStatus()
        autoResumeForSpotify()
    }

    /**
     * The player sheet opens only when the caller asks for it.
     */
    override fun onSpotifyAuthSuccess(authResponse: AuthorizationResponse?, openPlayer: Boolean) {
        if (openPlayer) {
            SpotifyPlayerSheetFragment.newInstance().show(childFragmentManager, "javaClass")
        }

        checkSpotifyStatus()
        autoResumeForSpotify()
    }

    /**
     * Only the no-internet error shows a toast; other errors just refresh the icon and resume.
     */
    override fun onSpotifyAuthFailed(authResponse: AuthorizationResponse) {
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
     * A filled icon means a connected session, an outline icon means none.
     */
    private fun checkSpotifyStatus() {
        _binding?.apply {
            if (SpotifyConnectionManager.isSessionConnected()) {
                ivSpotify.setIcon(R.drawable.ic_spotify_filled)
            } else {
                ivSpotify.setIcon(R.drawable.ic_spotify_unfilled)
            }
        }
    }

    /**
     * If the paused overlay is visible, its resume runs, so finishing a Spotify flow leaves the
     * workout running. Any exception is swallowed, for example the IllegalStateException
     * childFragmentManager throws once the fragment is detached.
     */
    private fun autoResumeForSpotify() {
        dump("Pause Visible Resuming Trying", "Spotify")
        try {
            val pausedFragment = childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
            if (pausedFragment != null && pausedFragment.isVisible) {
                dump("Pause Visible Resuming", "Spotify")
                (pausedFragment as? WorkoutPausedFragment)?.onWorkoutResume()
            }
        } catch (ignored: Exception) {
        }
    }

    // Chromecast

    internal var mSessionManager: SessionManager? = null
    /**
     * Filled from mSessionManager in loadMediaForCast once a session has started; onPause clears
     * mCastSession.
     */
    internal var mCastSession: CastSession? = null
    internal var mRemoteMediaClient: RemoteMediaClient? = null
    /** The media error callback that loadMediaForCast registered, taken off again at destroy. */
    internal var mediaErrorCallback: RemoteMediaClient.Callback? = null
    /**
     * Kept in a field so the same listener object that setupCastOptions adds can be removed in
     * onPause.
     */
    internal val mSessionManagerListener: SessionManagerListener<CastSession> = SessionManagerListenerImpl()
    private var mSeekActive = false
    /**
     * Resolved lazily by Koin on first read, which happens when viewInitialization builds the
     * view-model factory.
     */
    val appPreference: AppPreference by inject()

    /**
     * The IO launch switches straight to Main, so all of this work runs on the main thread, where
     * the Cast client is used. Progress updates are requested every 1000 ms, then the active index
     * is loaded.
     */
    fun loadMediaForCast() {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                mCastSession = mSessionManager?.currentCastSession
                mRemoteMediaClient = mCastSession?.remoteMediaClient
                mRemoteMediaClient?.addProgressListener(progressListener, 1000L)
                setCurrentIndex()
            }
        }
    }


    /**
     * Returns when the index is out of range: with 5 cells, index 5 returns, and a null list
     * returns for every index. A known cast item id jumps the queue. A missing or failed media
     * item is loaded and then queued, and a loaded one is queued directly.
     */
    internal fun setCurrentIndex() {
        val currentIndex = liveViewModel.activeIndex
        if ((liveViewModel.stateCellsLiveData.value?.size ?: 0) <= currentIndex) return
        val itemId = liveViewModel.castItemId(currentIndex)
        val item = liveViewModel.gckItems[itemId]
        val mediaItem = liveViewModel.mediaQueueItemMap[itemId]
        if (item != null) {
            mRemoteMediaClient?.queueJumpToItem(item, null)
        } else if (mediaItem == null || mediaItem.hasError) {
            liveViewModel.loadVideoAtIndex(currentIndex, itemId) { item ->
                configurePlayer(item)
            }
        } else {
            configurePlayer(mediaItem)
        }
    }

    /**
     * With an empty map, the queue is created with this single item on repeat-single. Otherwise
     * the item is inserted and played; 0 is the Cast invalid-item id, which places it at the end.
     * Each result maps the item's custom "id" to its cast item id, so setCurrentIndex can jump to
     * it later. A missing id becomes the text "null".
     */
    private fun configurePlayer(item: QueueingPlayerItem) {
        val mediaQueueItem = viewModel.getMediaQueueItem(item)
        if (liveViewModel.gckItems.isEmpty()) {
            val queueLoad = mRemoteMediaClient?.queueLoad(
                arrayOf(mediaQueueItem), 0, MediaStatus.REPEAT_MODE_REPEAT_SINGLE, null
            )
            queueLoad?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(mediaResult: RemoteMediaClient.MediaChannelResult) {
                    val item = mRemoteMediaClient?.loadingItem ?: mRemoteMediaClient?.currentItem
                    item?.let {
                        val id = item.customData?.get("id").toString()
                        liveViewModel.gckItems[id] = item.itemId
                    }
                }
            })
        } else {
            val queueInsert = mRemoteMediaClient?.queueInsertAndPlayItem(mediaQueueItem, 0, null)
            queueInsert?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(mediaResult: RemoteMediaClient.MediaChannelResult) {
                    val item = mRemoteMediaClient?.loadingItem ?: mRemoteMediaClient?.currentItem
                    item?.let {
                        val id = item.customData?.get("id").toString()
                        liveViewModel.gckItems[id] = item.itemId
                    }
                }
            })
        }
    }

    /**
     * Returns if both a cast context and a session already exist. Otherwise it binds the route
     * button, registers the session listener and pauses the workout before the route dialog opens.
     * The cast-state listener only logs.
     */
    private fun setupCastOptions() {
        val activity = activity
        if (activity != null) {
            if (mCastContext != null && mCastSession != null) return
            _binding?.apply {
                CastButtonFactory.setUpMediaRouteButton(activity.applicationContext, mediaRouteButton)
                mCastContext = CastContext.getSharedInstance()
                mediaRouteButton.setDialogFactory(CastMediaDialogFactory())
                mSessionManager = mCastContext?.sessionManager
                mCastSession = mSessionManager?.currentCastSession
                mSessionManager?.addSessionManagerListener(mSessionManagerListener, CastSession::class.java)
                liveViewModel.pauseListener.postValue(true)
                requestPause()
                mediaRouteButton.setAlwaysVisible(true)
                mCastContext?.addCastStateListener {
                    dumpError("CAST 1-> addCastStateListener -> $it")
                }
            }
        }
    }

    private var mCastContext: CastContext? = null

    /**
     * The runner reacts only when the remote player state differs from the last one seen. Remote
     * playing while paused here unpauses, pops a top paused overlay and resumes. Remote paused
     * while running here pauses and shows the paused overlay, so the phone follows the TV's
     * controls.
     */
    private var lastMediaRunnerState: Int? = null
    private val chromecastProgressRunner = Runnable {
        if (lastMediaRunnerState != mRemoteMediaClient?.playerState) {
            if (mRemoteMediaClient?.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                dumpError("PlayerState - Play")
                if (liveViewModel.pauseListener.value == true) {
                    liveViewModel.pauseListener.postValue(false)
                    if (childFragmentManager.fragments.last() is WorkoutPausedFragment) childFragmentManager.popBackStack()
                    onResumeExercise()
                }
            }
            if (mRemoteMediaClient?.playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                dumpError("PlayerState - Pause")
                if (liveViewModel.pauseListener.value != true) {
                    liveViewModel.pauseListener.postValue(true)
                    requestPause()
                    dump("startPausedFragment : 1")
                    startPausedFragment()
                }
            }
        }
        lastMediaRunnerState = mRemoteMediaClient?.playerState
    }

    /**
     * Only progress with a known duration, above 0, while no seek is active, schedules the state
     * check 2 s later on the main looper.
     */
    internal val progressListener = RemoteMediaClient.ProgressListener { progressMs, durationMs ->
        dumpError("CAST 1-> progressListener $progressMs ->$durationMs")
        if (durationMs > 0L && !mSeekActive) {
            Handler(Looper.getMainLooper()).removeCallbacks(chromecastProgressRunner)
            Handler(Looper.getMainLooper()).postDelayed(chromecastProgressRunner, 2000)
        }
    }

    private var isChromecastConnected: Boolean = false

    /**
     * Stores the bundle under "workoutPassable", the key viewInitialization reads back.
     */
    companion object {
        fun newInstance(woBundle: WorkoutPassableBundle): LiveWorkoutFragment {
            val b = Bundle()
            b.putParcelable("workoutPassable", woBundle)
            val fragment = LiveWorkoutFragment()
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * A failed start, an ending session and a suspended session all return playback to the phone,
     * resume the workout and clear isTv; a suspension also ends the session without stopping the
     * receiver. Starting shows the progress bar. Starting successfully targets the TV, loads the
     * media and sets isTv from the session's connection state.
     */
    private inner class SessionManagerListenerImpl : SimpleSessionManagerListener() {

        override fun onCastSessionStartFailed(session: CastSession, error: String) {
            dumpError("CAST 1-> onCastSessionStartFailed -> ")
            Visibility(false, _binding?.progressBar)
            liveViewModel.playerTarget = VideoPlayerTarget.LOCAL
            liveViewModel.pauseListener.postValue(false)
            onResumeExercise()
            liveViewModel.isTv = false
        }

        override fun onCastSessionStarting(session: CastSession) {
            dumpError("CAST 1-> onCastSessionStarting -> ")
            Visibility(true, _binding?.progressBar)
        }

        override fun onCastSessionStarted(session: CastSession, sessionId: String) {
            dumpError("CAST 1-> onCastSessionStarted -> ")
            Visibility(false, _binding?.progressBar)
            liveViewModel.playerTarget = VideoPlayerTarget.CHROMECAST
            loadMediaForCast()
            liveViewModel.isTv = session.isConnected
        }

        override fun onCastSessionEnding(session: CastSession) {
            dumpError("CAST 1-> onCastSessionEnding -> ")
            liveViewModel.playerTarget = VideoPlayerTarget.LOCAL
            liveViewModel.pauseListener.postValue(false)
            onResumeExercise()
            liveViewModel.isTv = false
        }

        override fun onCastSessionSuspended(session: CastSession, reason: String) {
            dumpError("CAST 1-> onCastSessionSuspended -> ")
            liveViewModel.playerTarget = VideoPlayerTarget.LOCAL
            mSessionManager?.endCurrentSession(false)
            onResumeExercise()
            liveViewModel.isTv = false
        }
    }

    /**
     * Each page selection re-applies the picker layout, which also scrolls an open picker to the
     * new active cell.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            pickerModeUiHandling(resources.configuration.orientation)
        }
    }
}
