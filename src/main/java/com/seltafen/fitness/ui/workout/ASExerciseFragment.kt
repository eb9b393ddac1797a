/*
 * Shows one exercise page of a live workout: its media (a player video, a YouTube video, a GIF or
 * a still image) above a details panel with the set label, exercise name, tempo and either a
 * reps/weight line or a live timer. The page index comes from the fragment arguments. Every page
 * shares one LiveWorkoutViewModel, which supplies the active index, the active cell and the
 * LiveData streams that viewInitialization observes. updateState is the central refresh: a page
 * that is not active pauses, while the active page sets the resize mode, mute and details, then
 * calls disableVideo. disableVideo shows or hides the media and posts a relayout:
 * updateExerciseDetailUI applies the fonts, margins and sizes for the current ExerciseSizeMode and
 * rebuilds the text through setUpView, and setNoVideoView rebuilds the ConstraintSet that stacks
 * or overlays the video and the details. A double tap on the player toggles immersive mode, which
 * feeds back into the same layout path.
 */
package com.seltafen.fitness.ui.workout

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R as AppR
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.databinding.FragmentAsExerciseBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.ExerciseType
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.FDFont
import com.seltafen.fitness.theme.Shadows
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.theme.WorkoutAppearance
import com.seltafen.fitness.theme.withAlpha
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.setContents
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.enums.ExerciseSizeMode
import com.seltafen.fitness.ui.enums.ExerciseSizeMode.LARGE
import com.seltafen.fitness.ui.enums.ExerciseSizeMode.MEDIUM
import com.seltafen.fitness.ui.enums.ExerciseSizeMode.SMALL
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.enums.toMediaEnum
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailSheetFragment
import com.seltafen.fitness.views.getGradientDrawable
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.MediaModel
import com.seltafen.repository.data.SegmentConfig
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.data.ExerciseTypeWo
import com.seltafen.repository.platform.data.domain.config.theme.GradientColor
import com.seltafen.repository.platform.data.domain.config.theme.ThemeConfig
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import java.io.File

class ASExerciseFragment : BaseASPlayerFragment<FragmentAsExerciseBinding>() {
    /**
     * Page index read back from KEY_POSITION in viewInitialization. Observers compare it with
     * liveViewModel.activeIndex so that only the visible page speaks cues and starts counters.
     */
    var position: Int = 0
    /**
     * Armed by the first tap on the player container. It is cleared either by a second tap, which
     * toggles immersive mode, or by the reset posted 1000 ms after the arming tap.
     */
    var doubleClickPressedOnce = false
    /**
     * Pixel inset chosen per size mode in updateExerciseDetailUI: dimen_25 for LARGE and dimen_20
     * for SMALL and MEDIUM. It is used as the left inset of the icons on tvRepsWeight and
     * tvSetText and as the start margin of ivAltExs. setTrackerIcon reads whatever the last size
     * mode stored.
     */
    private var ctaSpacing = 0
    /**
     * Last size mode passed to updateExerciseDetailUI. It is recorded before the binding null
     * check, so it is updated even when no view exists.
     */
    private var selectedSizeMode = ExerciseSizeMode.MEDIUM

    /**
     * Read from Theme.workoutTheme on every access rather than cached, so each render uses the
     * theme current at that moment.
     */
    private val textPrimaryColor: Int
        get() = Colors.fg.primary(Theme.workoutTheme)

    private val textSecondaryColor: Int
        get() = Colors.fg.primaryOpacity2(Theme.workoutTheme)

    /**
     * Derived on each read. The result is LARGE whenever disableVideo last stored videoDisabled =
     * true. Otherwise it is MEDIUM in any non-landscape orientation with immersive mode off and
     * picker mode not true, and SMALL in every other case. For example, landscape with video
     * showing gives SMALL, portrait with immersive mode on gives SMALL, and a hidden video in
     * either orientation gives LARGE.
     */
    private val exerciseMode: ExerciseSizeMode
        get() = if (videoDisabled) ExerciseSizeMode.LARGE
        else if (resources.configuration.orientation != ORIENTATION_LANDSCAPE && !appPreference.isImmersiveModeEnabled()
            && liveViewModel.pickerMode.value != true) ExerciseSizeMode.MEDIUM
        else ExerciseSizeMode.SMALL

    /**
     * This font, and the reps and unit fonts below, follow exerciseMode at the moment they are
     * read. The else branch covers MEDIUM.
     */
    private val timerFont: FDFont
        get() = when (exerciseMode) {
            LARGE -> WorkoutAppearance.progress.timerFontLarge
            SMALL -> WorkoutAppearance.progress.timerFontSmall
            else -> WorkoutAppearance.progress.timerFont
        }

    private val repsFont: FDFont
        get() = when (exerciseMode) {
            LARGE -> WorkoutAppearance.progress.repsFontLarge
            SMALL -> WorkoutAppearance.progress.repsFontSmall
            else -> WorkoutAppearance.progress.repsFont
        }

    private val trackerUnitFont: FDFont
        get() = when (exerciseMode) {
            LARGE -> WorkoutAppearance.progress.unitFontLarge
            SMALL -> WorkoutAppearance.progress.unitFontSmall
            else -> WorkoutAppearance.progress.unitFont
        }

    companion object {
        const val KEY_POSITION = "key_position"

        /**
         * Puts the position into the arguments Bundle rather than a constructor parameter, so the
         * value survives the fragment being recreated by the framework and is read back in
         * viewInitialization.
         */
        fun instance(position: Int): ASExerciseFragment {
            val fragment = ASExerciseFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Wires the page once its view exists. It lays out at MEDIUM, reads the position, binds the
     * cell's text and media, then registers observers tied to viewLifecycleOwner and the click
     * handlers. When arguments are missing, only a toast is shown and no observers are registered,
     * but the double-tap listener is still set.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        // Runs before the position is read, so this first layout pass uses
        // liveViewModel.activeCell rather than this page's own cell.
        updateExerciseDetailUI(ExerciseSizeMode.MEDIUM)

        _binding?.run {
            arguments?.let {
                position = it.getInt(KEY_POSITION)
                val exerciseCell = liveViewModel.getExerciseCell(position)
                // Cleared whenever a page is built; onVideoComplete sets it back to true each time
                // a video reaches its end.
                liveViewModel.looping = false

                setUpView(exerciseCell)
                setUpMedia(exerciseCell)

                // The null check keeps a second listener from being attached to the YouTube view
                // when the field is already set.
                if (youtubePlayerListener == null) {
                    youtubePlayerListener = ASYoutubePlayerListenerImpl()
                    ytPlayerView()?.addYouTubePlayerListener(youtubePlayerListener!!)
                }

                // Observed for the view's lifetime; a view that starts again gets the latest pause
                // state.
                liveViewModel.pauseListener.observe(viewLifecycleOwner, { updateState() })

                // The cue value picks what is spoken: 1 speaks the full exercise speech, 2 speaks
                // "switch" followed by the primary unit, and any other value does nothing. On TV
                // no speech is requested; resumeWorkout(false) runs at once, which starts the
                // counters as if an utterance had just ended.
                liveViewModel.startCueSpeechLiveData.observe(viewLifecycleOwner, {
                    if (liveViewModel.isTv()) {
                        resumeWorkout(false)
                        return@observe
                    }
                    if (liveViewModel.activeIndex == position) {
                        when (it) {
                            1 -> {
                                liveViewModel.requestSpeech(exerciseCell.buildSpeech(requireContext()), true)
                            }
                            2 -> {
                                liveViewModel.requestSpeech("switch ${exerciseCell.primaryUnit(requireContext(), false)}", true)
                            }
                        }
                    }
                })

                // When this page becomes the active one, the exercise speech is requested only for
                // exercises whose primary tracker is not a duration. On TV the same shortcut to
                // resumeWorkout(false) applies.
                liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner, {
                    if (liveViewModel.isTv()) {
                        resumeWorkout(false)
                        return@observe
                    }
                    if (position == it) {
                        if (!exerciseCell.isPrimaryDuration()) {
                            liveViewModel.requestSpeech(exerciseCell.buildSpeech(requireContext()), true)
                        }
                    }
                })

                // utteranceLiveData may be null, in which case nothing is observed. Each value is
                // handed to resumeWorkout, where false starts the counters.
                liveViewModel.utteranceLiveData?.observe(viewLifecycleOwner, { resumeWorkout(it) })

                // Any change in picker mode rebuilds the vertical constraints for the current
                // orientation.
                liveViewModel.pickerMode.observe(viewLifecycleOwner, {
                    setNoVideoView(resources.configuration.orientation)
                })

                liveViewModel.advanceMode.observe(viewLifecycleOwner, AdvanceModeObserver())

                // Only the active page reloads. It stops playback first and then rebuilds the view
                // and media from liveViewModel.activeCell, which can differ from the cell captured
                // when the page was created. The click handlers below still hold that original
                // cell.
                liveViewModel.exerciseReloadLiveData.observe(viewLifecycleOwner, {
                    "exerciseReloadLiveData $position ${liveViewModel.activeIndex}".dump()
                    if (position != liveViewModel.activeIndex) return@observe

                    liveViewModel.activeCell?.let { cell ->
                        if (cell is ExerciseCell) {
                            stop()
                            setUpView(cell)
                            setUpMedia(cell)
                        }
                    }
                })

                // Shows or hides the loading indicator; a null value counts as not loading.
                liveViewModel.loadDataLD.observe(viewLifecycleOwner, {
                    showLoading(it == true)
                })

                // There is no position check here, so every page with a live view re-renders the
                // details from the active cell whenever a value arrives.
                liveViewModel.onRmUpdateLiveData.observe(viewLifecycleOwner, {
                    (liveViewModel.activeCell as? ExerciseCell)?.let {
                        setUpView(it)
                    }
                })

                exerciseDetails.tvExerciseName.setSafeOnClickListener {
                    openExerciseDetails(exerciseCell)
                }

                exerciseDetails.ivDropDown.setSafeOnClickListener {
                    openExerciseDetails(exerciseCell)
                }

                // tvRepsWeight is nullable in the binding. A tap opens the log history only while
                // exerciseLogHistory is non-null.
                exerciseDetails.tvRepsWeight?.setSafeOnClickListener { if (liveViewModel.exerciseLogHistory != null) showLogHistory() }

                exerciseDetails.mcvSetRm.setSafeOnClickListener {
                    openExerciseRM(exerciseCell)
                }

                exerciseDetails.ivAltExs.setSafeOnClickListener {
                    // Asks the view model for alternates of the cell this page was created with.
                    // The handler is given the fragment so it can act on the result.
                    liveViewModel.getAlternateExercises(exerciseCell, AlternateExercisePickerHandler(this@ASExerciseFragment))
                }

            } ?: run {
                // Reached only when arguments are null, since the position cannot be read.
                Toast.makeText(activity, "Invalid State", Toast.LENGTH_LONG).show()
            }

            // Two taps within 1000 ms toggle immersive mode. A tap that toggles leaves the flag
            // cleared; every other tap arms it and posts its own reset.
            clExercisePlayer.setOnClickListener {
                if (doubleClickPressedOnce) {
                    handleImmersiveModeUI()
                    doubleClickPressedOnce = false
                    return@setOnClickListener
                }
                doubleClickPressedOnce = true
                // Each reset is posted on its own and never cancelled. For example, tap 1 at 0 ms
                // arms the flag, tap 2 at 500 ms toggles, and tap 3 at 800 ms arms it again. The
                // reset from tap 1 still fires at 1000 ms and clears the flag, so tap 4 at 1100 ms
                // arms it instead of toggling.
                Handler(Looper.getMainLooper()).postDelayed( {
                    doubleClickPressedOnce = false
                }, 1000)
            }
        }
    }

    /**
     * Called when an utterance ends or starts, and directly on TV. Only utterance == false on the
     * active exercise page starts a counter, and the counter is chosen by the current cue. Cue 1
     * starts the pre-duration counter when prepTime is set and exerciseStartDelay > 0 (for example
     * a delay of 5), and otherwise the duration counter. Cue 2 always starts the duration counter.
     * Whatever the branch, the utterance state is recorded and the page refreshes.
     */
    private fun resumeWorkout(utterance: Boolean?) {
        if (utterance == false && position == liveViewModel.activeIndex) {
            if (liveViewModel.activeCell !is ExerciseCell) return
            "startCueSpeechLiveData Utterance : $utterance".dump()
            when (liveViewModel.startCueSpeechLiveData.value) {
                1 -> {
                    if (liveViewModel.prepTime && liveViewModel.exerciseStartDelay > 0) liveViewModel.startPreDurationCounter()
                    else liveViewModel.startDurationCounter()
                }
                2 -> liveViewModel.startDurationCounter()
            }
        }
        liveViewModel.utteranceState(utterance)
        updateState()
    }

    /**
     * Pauses before looking up the remote path. If the cell has no path, the workout stays paused
     * and no sheet is opened.
     */
    private fun openExerciseDetails(exerciseCell: ExerciseCell) {
        liveViewModel.requestPause(true)
        exerciseCell.exWrap()?.remotePath?.let {
            ExerciseDetailSheetFragment.instance(it).show(parentFragmentManager, "javaClass")
        }
    }

    /**
     * Unlike openExerciseDetails, this pauses only when a remote path exists. LogRMFragment is
     * added on top of overlayContainer and put on the back stack, so Back removes it and returns
     * to this page.
     */
    private fun openExerciseRM(exerciseCell: ExerciseCell) {
        exerciseCell.exWrap()?.remotePath?.let {
            "Launching 1RM for $it".dump()
            liveViewModel.requestPause(true)
            parentFragmentManager.beginTransaction().run {
                add(AppR.id.overlayContainer, LogRMFragment.instance(it), LogRMFragment::class.java.name)
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * Uses the view model's active index rather than this page's position to pick which exercise's
     * history to show.
     */
    private fun showLogHistory() {
            liveViewModel.requestPause(true)
            LogHistorySheetFragment.instance(liveViewModel.activeIndex).show(parentFragmentManager, "javaClass")
    }

    override fun onPlayableUrl(url: String) {
        super.onPlayableUrl(url)
    }

    /**
     *  Scoped to the parent fragment, so every exercise page shares
     *  the same LiveWorkoutViewModel instance.
     */
    override fun getLiveWorkoutViewModel(): LiveWorkoutViewModel {
        // Factory construction hands it the application and appPreference. requireParentFragment
        // throws IllegalStateException if this fragment is not nested in another fragment.
        return ViewModelProviders.of(
            requireParentFragment(), LiveWorkoutViewModel.PrefViewModelFactory(
                requireActivity().application,
                appPreference
            )
        ).get(
            LiveWorkoutViewModel::class.java
        )
    }

    /**
     * Only STATE_READY is handled: the progress bar is hidden and updateState decides whether this
     * page should play or pause.
     */
    override fun onPlayerStateChange(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            Visibility(false, _binding?.progressBar)
            updateState()
        }
    }

    /**
     * Loops by hand: the looping flag is raised, playback is sought back to 0 ms, and updateState
     * re-runs the play or pause decision for this page.
     */
    override fun onVideoComplete() {
        liveViewModel.looping = true
        seekTo(0L)
        updateState()
    }

    override fun playerView() = _binding?.playerView
    override fun ytPlayerView() = _binding?.ytPlayerView

    /**
     * cueVideo loads the video at 0 s without starting it, so playback begins only when the player
     * is told to play. Every built-in YouTube control is hidden so that only this page's own UI
     * drives the video.
     */
    override fun onYTPlayerReady(videoId: String?, youTubePlayer: YouTubePlayer) {
        _binding?.let {
            Visibility(false, it.progressBar)
            ytPlayer = youTubePlayer
            videoId?.let { ytPlayer?.cueVideo(videoId, 0f) }
            playerUiController?.showPlayPauseButton(false)
            playerUiController?.showYouTubeButton(false)
            playerUiController?.showFullscreenButton(false)
            playerUiController?.showSeekBar(false)
            playerUiController?.showCurrentTime(false)
            playerUiController?.showDuration(false)
        }
    }

    /**
     * Only the VIDEO_CUED state triggers a refresh; every other state is ignored.
     */
    override fun onYTPlayerStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        when (state) {
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                updateState()
            }
            else -> {}
        }
    }

    /**
     * On a YouTube error only the progress bar is hidden; the media views keep their current
     * visibility.
     */
    override fun onYTPlayerError(
        youTubePlayer: YouTubePlayer,
        error: PlayerConstants.PlayerError
    ) {
        Visibility(false, _binding?.progressBar)
    }

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?) = FragmentAsExerciseBinding.inflate(inflater, container, false)

    /**
     * Shows the progress bar, which the player callbacks hide again. For downloadable media types
     * with a URL, the local file named by getDownloadableFileName is used when it exists, and
     * otherwise the remote URL. Other types, and a null URL, pass the URL or an empty string to
     * resolveUrl.
     */
    private fun setUpVideo(exMedia: MediaModel) {
        Visibility(true, _binding?.progressBar)

        if (WorkoutUtils.downloadableMediaEnum.contains(exMedia.type) && exMedia.url != null) {
            val key = WorkoutUtils.getDownloadableFileName(exMedia)
            val file = File(key)
            if (file.exists()) {
                resolveUrl(key, exMedia.toMediaEnum())
            } else {
                resolveUrl(exMedia.url ?: "", exMedia.toMediaEnum())
            }
        }
        else {
            resolveUrl(exMedia.url ?: "", exMedia.toMediaEnum())
        }
    }

    /**
     * Hides both video players and shows mediaIv with the progress bar. Glide plays the GIF
     * straight into mediaIv, and GifRequestListener receives the binding to react to the load
     * result.
     */
    override fun setUpGif(gifUrl: String) {
        _binding?.let {
            it.mediaIv.setBackgroundColor(if (Theme.style == Theme.Style.Light) Colors.bg.workout(Theme.Style.Light) else Colors.bg.offWorkout(Theme.Style.Light))
            "WorkoutChanges : Gif Media".dump()
            it.ytPlayerView?.let { Visibility(false, ytPlayerView()) }
            Visibility(false, playerView())
            Visibility(true, it.mediaIv, it.progressBar)
            Glide.with(this)
                .asGif()
                .load(gifUrl)
                .listener(GifRequestListener(it))
                .into(it.mediaIv)
        }
    }

    /**
     * Loaded as a Bitmap through submit() instead of into(), so mediaIv receives the image only
     * through ImageRequestListener, which is given the binding.
     */
    private fun setUpImage(imageUrl: String) {
        _binding?.let {
            it.mediaIv.setBackgroundColor(Colors.bg.workout(Theme.workoutTheme))
            "WorkoutChanges : Image Media - $imageUrl".dump()
            it.ytPlayerView?.let { Visibility(false, ytPlayerView()) }
            Visibility(false, playerView())
            Visibility(true, it.mediaIv, it.progressBar)

            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .listener(ImageRequestListener(it))
                .submit()
        }
    }


    /**
     * Returns early without a context or when the active cell is not an ExerciseCell. The RM card
     * shows exactly when showSetRM is true. When log history exists and the RM card is hidden, a
     * history icon tinted with the toolbar color is put at the end of tvRepsWeight, inset by
     * ctaSpacing. In every other case all compound drawables are cleared.
     */
    private fun setTrackerIcon() {
        val context = getContext() ?: return
        val cell = liveViewModel.activeCell as? ExerciseCell ?: return;
        val showSetRM = liveViewModel.showSetRM(cell)
        Visibility(showSetRM, _binding?.exerciseDetails?.mcvSetRm)
        if (liveViewModel.exerciseLogHistory != null && !showSetRM){
            val icon = Colors.toolbar(Theme.workoutTheme)
            _binding?.exerciseDetails?.tvRepsWeight?.setCompoundDrawablesWithIntrinsicBounds(
                null, null, InsetDrawable(
                    ContextCompat.getDrawable(context, AppR.drawable.ic_log_history_ui)?.apply { colorFilter = PorterDuffColorFilter(icon, PorterDuff.Mode.SRC_IN)}, ctaSpacing, 0, 0, 0
                ), null)
        }
        else
            _binding?.exerciseDetails?.tvRepsWeight?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Fills the details panel for the given cell and does nothing without a context or binding. It
     * restyles the RM button, paints the gradient, sets notes, icons, set text, name and tempo,
     * and then builds the tracker line. The tracker line is either a live timer fed by LiveData
     * for duration exercises or a static reps/weight line.
     */
    private fun setUpView(exerciseCell: ExerciseCell) {
        val context = getContext() ?: return
        val binding = _binding ?: return


        updateRmCta()

        // Gradient behind the exercise details
        binding.run {
            // The gradient runs from the opaque workout background at the bottom to the same color
            // at alpha 0 at the top, so the panel fades into the media above it.
            val workoutColor = Colors.bg.workout(Theme.workoutTheme)
            val gradientBg = workoutColor.withAlpha(0.0f)
            val gradient = GradientColor(workoutColor, gradientBg)
            exerciseDetailsBg.background = getGradientDrawable(
                gradient, GradientDrawable.Orientation.BOTTOM_TOP
            )
        }

        // The top-level tvNotes is hidden here but still given its text. The copy inside the
        // details panel uses the gray foreground color, and its visibility is set in
        // updateExerciseDetailUI.
        Visibility(false, binding.tvNotes)
        binding.tvNotes.setContent(TextContent(exerciseCell.group.localizedNotes, WorkoutAppearance.progress.tempoFont, textPrimaryColor))
        binding.exerciseDetails.tvNotes.setContent(TextContent(exerciseCell.group.localizedNotes, WorkoutAppearance.progress.tempoFont, Colors.fg.gray(Theme.workoutTheme)))


        val separatorColor = Colors.toolbar(Theme.workoutTheme)

        binding.apply {
            progressBar.setup(Theme.workoutTheme, Colors.tints.workout)

            // The Silbe template uses the double-arrow drawable. Both arrows and the alternates
            // icon are then tinted with the toolbar color.
            if(Theme.template == ThemeConfig.Template.Silbe) exerciseDetails.ivDropDown.setImageResource(AppR.drawable.ic_ex_double_down_arrow)
            else exerciseDetails.ivDropDown.setImageResource(R.drawable.ic_ex_down_arrow)

            exerciseDetails.ivDropDown.setColorFilter(separatorColor)
            exerciseDetails.ivAltExs.setColorFilter(separatorColor)
        }
        // The alternates icon shows only when the cell has alternates. The drop-down arrow shows
        // when the trainer allows it, or when no trainer is available.
        Visibility(exerciseCell.hasAlternates(), binding.exerciseDetails.ivAltExs)
        Visibility(TrainerRepository.getTrainer()?.isExDropDownEnabled() ?: true, binding.exerciseDetails.ivDropDown)

        // A null result means there is no secondary tracker, which selects the shorter two-segment
        // layouts below.
        val exTrackerSecondary = ExTracker.getExTrackerSecondary(
            requireContext(),
            exerciseCell.exMeta()
        )
        val primaryType = ExTracker.getPrimaryType(exerciseCell.exMeta())

        binding.exerciseDetails.run {
        updateSetText()
            // Falls back to "--" when any part of the name chain is null.
            val nameLocalized = exerciseCell.exWrap()?.exDetail?.nameLocalized?.trim()?.toString() ?: "--"
            updateExerciseName(nameLocalized, exerciseMode)
            context.let {
                // Finds the group's meta entry whose refPath matches the cell's remote path. When
                // none matches, tvTempo keeps its previous content and visibility.
                exerciseCell.group.exerciseMetaList?.find { metaModel -> metaModel.refPath == exerciseCell.exerciseWrap?.remotePath }
                    ?.let { exerciseMeta ->
                        val tempo = exerciseMeta.tempo?.toList()
                        // The tempo elements are joined with " - ", and two trailing spaces
                        // separate them from the unit. For example, elements 3, 0, 1, 0 become "3
                        // - 0 - 1 - 0  ".
                        var tempoValue = ""
                        tempo?.forEachIndexed { i, str ->
                            val mStr = if (i == 0) str.toString() else " - $str"
                            tempoValue += mStr
                        }
                        tempoValue += "  "
                        val unit = context.keyToString("tempo", R.string.tempo)
                        val tempoFont = when (exerciseMode) {
                            LARGE -> WorkoutAppearance.progress.tempoFontLarge
                            SMALL -> WorkoutAppearance.progress.tempoFontSmall
                            else -> WorkoutAppearance.progress.tempoFont
                        }
                        tvTempo.setContents(TextContent(tempoValue, tempoFont, textPrimaryColor),
                            TextContent(unit, trackerUnitFont, textSecondaryColor))


                        // Tempo is shown only when the meta has a tempo and the localized unit
                        // text is not empty.
                        Visibility(exerciseMeta.tempo != null && unit.isNotEmpty(), tvTempo)
                    }
            }

            //action for the notes.
            exerciseCell.group.localizedNotes?.let { if(it.isNotEmpty()) tvSetText.setSafeOnClickListener(SetTextClickListener(exerciseCell, this@ASExerciseFragment)) }

            // Duration exercises show a live timer from durationTimerLiveData, plus a countdown
            // from preDurationTimerLiveData before the timer starts.
            if(primaryType == ExerciseType.DURATION.value) {
                // The side comes from the exercise meta, or else from the exercise detail. The
                // value "none" becomes an empty string, and an empty or null side leaves no unit
                // text after the time.
                val side = (exerciseCell.exMeta().side ?: exerciseCell.exWrap()?.exDetail?.side).let { when (it) {"none" -> ""; else -> it; } }
                liveViewModel.durationTimerLiveData.observe(viewLifecycleOwner, {
                    // A null timer value is skipped, so the last rendered text stays on screen.
                    it ?: return@observe
                    val durationText = formatMinutesOfExercise(it)
                    val sideText = if(side.isNullOrEmpty()) "" else exerciseCell.primaryUnit(requireContext(), false, false)
                    setTrackerIcon()
                    // With a secondary tracker, the line reads: time, side unit, a space, the
                    // secondary value for the current set and its unit, with only the last segment
                    // auto-sized. Without one, it reads only the time and the auto-sized side
                    // unit.
                    exTrackerSecondary?.let {
                        tvRepsWeight.setContents(
                            TextContent(
                                durationText.toString(),
                                timerFont,
                                textPrimaryColor
                            ),
                            TextContent(sideText, trackerUnitFont, textSecondaryColor),
                            // spacer between the primary and secondary values
                            TextContent(" ", repsFont, textPrimaryColor),
                            TextContent(
                                it.getSingleDisplayValue(exerciseCell.currentSet)?.first ?: "",
                                repsFont, textPrimaryColor
                            ),
                            TextContent(it.unit, trackerUnitFont, textSecondaryColor).apply { autoSize = true }
                        )
                    } ?: kotlin.run {
                        tvRepsWeight.setContents(
                            TextContent(
                                durationText.toString(),
                                timerFont,
                                textPrimaryColor
                            ),
                            TextContent(sideText, trackerUnitFont, textSecondaryColor).apply { autoSize = true }
                        )
                    }
                })

                // The countdown is prefixed with the startsInText string in the unit font.
                // Negative values are clamped so that 0 is shown instead.
                liveViewModel.preDurationTimerLiveData.observe(viewLifecycleOwner, {
                    it?.let {
                        // Held as a lambda and evaluated at each use, so both branches format the
                        // same clamped value.
                        val durationText = {
                            if (it < 0) {
                                formatMinutesOfExercise(0)
                            } else {
                                formatMinutesOfExercise(it)
                            }
                        }
                        setTrackerIcon()
                        exTrackerSecondary?.let {
                            tvRepsWeight.setContents(
                                TextContent(
                                    getString(R.string.startsInText),
                                    trackerUnitFont,
                                    textSecondaryColor
                                ),
                                TextContent(
                                    durationText().toString(),
                                    timerFont,
                                    textPrimaryColor
                                ),
                                // spacer between the primary and secondary values
                                TextContent(" ", repsFont, textPrimaryColor),
                                TextContent(
                                    it.getSingleDisplayValue(exerciseCell.currentSet)?.first ?: "",
                                    repsFont, textPrimaryColor
                                ),
                                TextContent(it.unit, trackerUnitFont, textSecondaryColor).apply { autoSize = true }

                            )
                        } ?: kotlin.run {
                            tvRepsWeight.setContents(
                                TextContent(
                                    getString(R.string.startsInText),
                                    trackerUnitFont,
                                    textSecondaryColor
                                ),
                                TextContent(
                                    durationText().toString(),
                                    timerFont,
                                    textPrimaryColor
                                ).apply { autoSize = true },
                            )
                        }
                    }
                })
            }
            else {
                // Non-duration exercises show the primary value with a lowercased unit. The unit
                // is then rewritten using the long and short per-side strings.
                val primaryData = exerciseCell.primaryText()
                var primaryTracker = requireContext().let {
                    exerciseCell.primaryUnit(it, false, false).lowercase()
                }

                val perText = getString(R.string.perLong)
                val perSideText = requireContext().keyToString("woPerSideSymbol", R.string.perShort)
                // When the unit contains perText, every "reps" is removed before splitting on
                // perText.
                if (primaryTracker.contains(perText)) primaryTracker = primaryTracker.replace("reps", "")
                val secondaryText = exerciseCell.secondaryValue()
                val secondaryUnit = exerciseCell.secondaryUnit()
                val primaryTrackerParts = primaryTracker.split(perText)

                // A unit that is exactly "reps" contains no perText, so the split yields the
                // single part "reps" and that is shown as is. Any other unit has perText replaced,
                // ignoring case, by the short per-side symbol.
                val reps = if (primaryTrackerParts[0] == "reps") {
                    if (primaryTrackerParts.lastIndex > 0) {
                        "/" + primaryTrackerParts[primaryTrackerParts.lastIndex]
                    } else {
                        primaryTrackerParts[primaryTrackerParts.lastIndex]
                    }
                } else {
                    primaryTracker.replace(perText, perSideText, ignoreCase = true)
                }

                setTrackerIcon()
                // The secondary value and its unit are appended only when a secondary tracker
                // exists and its text is not blank. Otherwise just the primary value and unit
                // appear, with the unit auto-sized.
                if (exTrackerSecondary != null && secondaryText.isBlank().not()) {
                    tvRepsWeight.setContents(
                        TextContent(primaryData, repsFont, textPrimaryColor),
                        TextContent(reps, trackerUnitFont, textSecondaryColor),
                        // spacer between the primary and secondary values
                        TextContent(" ", repsFont, textPrimaryColor),
                        TextContent(secondaryText, repsFont, textPrimaryColor),
                        TextContent(secondaryUnit, trackerUnitFont, textSecondaryColor).apply { autoSize = true }
                    )
                } else {
                    tvRepsWeight.setContents(
                        TextContent(primaryData, repsFont, textPrimaryColor),
                        TextContent(reps, trackerUnitFont, textSecondaryColor).apply { autoSize = true }
                    )
                }
            }
        }
        // Re-measures the panel after its text and icons have changed size.
        binding.exerciseDetails.root.requestLayout()
    }

    /**
     * Builds the set label from the group type. The base word is the Round string when the segment
     * config reports isSet() == false, and the Set string otherwise, which includes an unknown
     * type where from returns null. ONLY_SELF replaces it with the capitalized localized type key.
     * BOTH puts that key before the capitalized base word. A null context makes the key part
     * empty.
     */
    private fun prefixText(type: String?): String {
        val isRound = ExerciseTypeWo.from(type)?.segmentConfig()?.isSet() == false
        var prefix = if(isRound) {
            getString(R.string.round)
        } else {
            getString(R.string.set)
        }

        when (ExerciseTypeWo.from(type)?.segmentConfig()?.prefix) {
            SegmentConfig.Prefix.ONLY_SELF.v -> {
                prefix = context?.keyToString(type.toString())?.capitalize() ?: ""
            }
            SegmentConfig.Prefix.BOTH.v -> {
                prefix = "${context?.keyToString(type.toString())?.capitalize() ?: ""} ${prefix.capitalize()}"
            }
        }
        return prefix
    }

    /**
     * Repeats setUpMedia's choice of media but loads nothing: it only sets noVideo and calls
     * disableVideo. The first media item among the five video or image types decides. An empty or
     * null URL means no video. With no such item, a thumbnail counts as media only while
     * showThumbnail is true and the thumbnail is non-empty.
     */
    private fun checkMediaVisibility(exerciseCell: ExerciseCell) {
            exerciseCell.exWrap()?.exDetail?.media
                ?.filter { it.type == MediaEnums.VIMEO.value || it.type == MediaEnums.YOUTUBE.value || it.type == MediaEnums.LINK.value
                        || it.type == MediaEnums.VIDEO.value || it.type == MediaEnums.IMAGE.value }
                ?.getOrNull(0)?.let { exMedia ->
                    exMedia.url?.let {
                        if (it.isEmpty()) {
                            liveViewModel.noVideo = true
                            disableVideo(true)
                        } else {
                            liveViewModel.noVideo = false
                            disableVideo(false)
                        }
                    } ?: run {
                        liveViewModel.noVideo = true
                        disableVideo(true)
                    }

                } ?: run {
                // If no media is found, check thumbnail availability
                if (liveViewModel.showThumbnail()) {
                    val thumbnailUrl = exerciseCell.exWrap()?.exDetail?.thumbnail
                    if (thumbnailUrl.isNullOrEmpty()) {
                        liveViewModel.noVideo = true
                        disableVideo(true)
                    } else {
                        liveViewModel.noVideo = false
                        disableVideo(false)
                    }
                } else {
                liveViewModel.noVideo = true
                disableVideo(true)
                }
            }
        }


    /**
     * Styles the RM button as a transparent outlined pill with a 1 dp stroke, a 30 dp corner
     * radius and no elevation. The label font follows the size mode and falls back to MEDIUM.
     */
    private fun updateRmCta(size: ExerciseSizeMode = ExerciseSizeMode.MEDIUM) {
        val binding = _binding ?: return
        binding.exerciseDetails.mcvSetRm.run {
            setCardBackgroundColor(Color.TRANSPARENT)
            strokeWidth = dpToPixels(1)
            setStrokeColor(Colors.strokes.regular(Theme.workoutTheme))
            cardElevation = 0F
            radius = dpToPixels(30F).toFloat()
        }
        binding.exerciseDetails.fdSetRM.apply {
            binding.exerciseDetails.fdSetRM.setPadding(dpToPixels(12), dpToPixels(6), dpToPixels(12), dpToPixels(6))
            val ctaFont = when(size) {
                LARGE -> WorkoutAppearance.progress.ctaFontLarge
                SMALL -> WorkoutAppearance.progress.ctaFontSmall
                else -> WorkoutAppearance.progress.ctaFont
            }
            setContent(TextContent(this@ASExerciseFragment.context?.keyToString("set1RM", R.string.set1RM) ?: "", ctaFont, Colors.toolbar(Theme.workoutTheme)))
        }
    }

    /**
     * Uses the same selection as checkMediaVisibility but also loads the media. An IMAGE whose URL
     * does not end in ".gif" goes to setUpImage. Every other match, GIF images included, goes
     * through setUpVideo and resolveUrl. When the thumbnail is used, a downloaded local copy is
     * preferred over the remote URL.
     */
    private fun setUpMedia(exerciseCell: ExerciseCell) {
            exerciseCell.exWrap()?.exDetail?.media
                ?.filter { it.type == MediaEnums.VIMEO.value || it.type == MediaEnums.YOUTUBE.value || it.type == MediaEnums.LINK.value
                        || it.type == MediaEnums.VIDEO.value || it.type == MediaEnums.IMAGE.value }
                ?.getOrNull(0)?.let { exMedia ->
                exMedia.url?.let {
                    if (it.isEmpty()) {
                        liveViewModel.noVideo = true
                        disableVideo(true)
                    } else {
                        liveViewModel.noVideo = false
                        disableVideo(false)
                        if (exMedia.type == MediaEnums.IMAGE.value && !it.endsWith(".gif")) setUpImage(
                            it
                        ) else setUpVideo(exMedia)
                    }
                } ?: run {
                    liveViewModel.noVideo = true
                    disableVideo(true)
                }

            } ?: run {
                // If no media is found, check thumbnail availability
                if (liveViewModel.showThumbnail()) {
                    val thumbnailUrl = exerciseCell.exWrap()?.exDetail?.thumbnail
                    if(thumbnailUrl.isNullOrEmpty()) {
                        liveViewModel.noVideo = true
                        disableVideo(true)
                    } else {
                        liveViewModel.noVideo = false
                        disableVideo(false)
                        "ImageUrl : 5 - ${exerciseCell.exWrap()?.remotePath}".dump()
                        thumbnailUrl?.let {
                           val key = WorkoutUtils.getDownloadableFileName(MediaModel(MediaEnums.IMAGE.value, it))

                           if (File(key).exists()) {
                               setUpImage(key)
                           }
                            else
                                      setUpImage(it)
                        }
                    }
                } else {
                    liveViewModel.noVideo = true
                    disableVideo(true)
                }
            }
        }

    /**
     * Both onResume and onPause re-run updateState. Its outcome depends on the active index and
     * settings, not on which lifecycle event called it.
     */
    override fun onResume() {
        super.onResume()
        updateState()
    }

    override fun onPause() {
        super.onPause()
        updateState()
    }

    /**
     * Central refresh. A page whose argument index differs from the active index only pauses. The
     * active page sets the scaling: immersive mode uses zoom and center-crop, otherwise square
     * videos zoom, other videos fit, and images fit-center. It then applies mute, rebuilds the
     * details and re-evaluates media visibility.
     */
    private fun updateState() {
        val viewBinding = _binding ?: return
        // Read from the arguments rather than the position field. Missing arguments give -1 for
        // the comparison.
        val exerciseIndex = arguments?.getInt(KEY_POSITION) ?: -1
        val activeIndex = liveViewModel.activeIndex

        if (exerciseIndex != activeIndex) {
            pause()
            return
        }

        // Update Video MODE
        if(appPreference.isImmersiveModeEnabled()) {
            viewBinding.playerView?.resizeMode = RESIZE_MODE_ZOOM
            viewBinding.mediaIv?.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            if (viewBinding.playerView != null) {
                if (liveViewModel.isVideoSquare()) {
                    playerView()?.resizeMode = RESIZE_MODE_ZOOM
                } else {
                    playerView()?.resizeMode = RESIZE_MODE_FIT
                }
            }
            viewBinding.mediaIv?.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        mute(liveViewModel.shouldMute())
        // Both casts require the active cell to be an ExerciseCell; any other type throws
        // ClassCastException.
        setUpView(liveViewModel.activeCell as ExerciseCell)
        checkMediaVisibility(liveViewModel.activeCell as ExerciseCell)
        // checkMediaVisibility has already called disableVideo. This later call also folds in
        // showVideo and the Chromecast target, so its result is the one that stands.
        disableVideo(isVideoViewShouldHide())
    }

    private fun isVideoViewShouldHide(): Boolean {
        // Uses the non-short-circuit or, so all three conditions are evaluated. The video is
        // hidden when video display is off, when the cell has no media, or when playback targets
        // Chromecast.
        return !liveViewModel.showVideo or liveViewModel.noVideo or
            (liveViewModel.getMPlayerTargetLive().value == VideoPlayerTarget.CHROMECAST)
    }

    /**
     * Written only by disableVideo and read by exerciseMode, so the size mode follows the last
     * disableVideo call.
     */
    private var videoDisabled: Boolean = false
    /**
     * The flag is stored before the binding null check, so exerciseMode changes even without a
     * view. Media is also hidden while casting. When visible it resumes through playerState; when
     * hidden it pauses, the progress bar is hidden and the backgrounds are cleared. The relayout
     * is posted to run after the current layout pass.
     */
    private fun disableVideo(value: Boolean, callUIUpdate: Boolean = true) {
        videoDisabled = value
        val binding = _binding ?: return

        val isIvDisabled =  videoDisabled || liveViewModel.getMPlayerTargetLive().value == VideoPlayerTarget.CHROMECAST

        if (isYoutubePlayer() && binding.ytPlayerView != null) {
            Visibility(!isIvDisabled, ytPlayerView())
        } else {
            Visibility(!isIvDisabled, binding.clExercisePlayer)
        }

        Visibility(!isIvDisabled, binding.exerciseDetailsBg, binding.mediaIv)

        if (!isIvDisabled) playerState()
        else pause()

        if (isIvDisabled) {
            Visibility(false, binding.progressBar)
            binding.clExercise?.setBackgroundColor(Color.TRANSPARENT)
            binding.videoView?.setBackgroundColor(Color.TRANSPARENT)
        }

        binding.exerciseDetails.root?.post {
            // The posted block can run after the page has gone, so it stops when the fragment is
            // detached or not visible.
            if (isDetached) return@post
            if (!isVisible) return@post

            updateExerciseDetailUI(exerciseMode)

            // setNoVideoView calls back into disableVideo with callUIUpdate = false. That flag
            // stops the two methods from calling each other in an endless loop.
            if (!callUIUpdate) return@post
            resources.configuration?.let { setNoVideoView(it.orientation, false) }
        }
    }

    private fun updateTrackerValues(size: ExerciseSizeMode = ExerciseSizeMode.MEDIUM) {

    }

    /**
     * Sets the name with the font for the size mode, falling back to MEDIUM. It also gives all
     * four detail text views the same drop shadow: radius 2 px, offset 2 px by 2 px, in the
     * theme's shadow color at its ambient opacity.
     */
    private fun updateExerciseName(text: String, size: ExerciseSizeMode = ExerciseSizeMode.MEDIUM) {
        _binding?.exerciseDetails?.tvExerciseName?.apply {
            setContents(TextContent(text, when(size){LARGE -> WorkoutAppearance.progress.exerciseFontLarge;SMALL -> WorkoutAppearance.progress.exerciseFontSmall;else-> WorkoutAppearance.progress.exerciseFont}, textPrimaryColor))
        }

        _binding?.exerciseDetails?.tvSetText?.apply {
            setShadowLayer(2f, 2f, 2f, Shadows.dropShadow.color.withAlpha(Shadows.dropShadow.ambientOpacity))
        }

        _binding?.exerciseDetails?.tvExerciseName?.apply {
            setShadowLayer(2f, 2f, 2f, Shadows.dropShadow.color.withAlpha(Shadows.dropShadow.ambientOpacity))
        }
        _binding?.exerciseDetails?.tvRepsWeight?.apply {
            setShadowLayer(2f, 2f, 2f, Shadows.dropShadow.color.withAlpha(Shadows.dropShadow.ambientOpacity))
        }
        _binding?.exerciseDetails?.tvTempo?.apply {
            setShadowLayer(2f, 2f, 2f, Shadows.dropShadow.color.withAlpha(Shadows.dropShadow.ambientOpacity))
        }
   }

    /**
     * Builds the set label from three segments: prefix, " <current set>" and "/ <total sets>". For
     * example, set 2 of 4 in a default-type group gives the Set prefix, " 2" and "/ 4". For AMRAP
     * groups the total is left out. Types that are null or equal to the default type become an
     * empty string before the prefix lookup.
     */
    private fun updateSetText(size: ExerciseSizeMode = ExerciseSizeMode.MEDIUM) {
        val cell = liveViewModel.activeCell as? ExerciseCell ?: return
        val set = cell.currentSet
        val type = if (cell.group.type != null && cell.group.type?.lowercase() != WorkoutSetType.DEFAULT.value) cell.group.type else ""
        val totalSetsText = if (cell.isAmrap()) "" else "/ ${cell.group.sets()}"

        _binding?.exerciseDetails?.tvSetText?.setContents(
            TextContent(prefixText(type ?: ""), when(size){LARGE -> WorkoutAppearance.progress.setFontLarge;SMALL -> WorkoutAppearance.progress.setFontSmall;else-> WorkoutAppearance.progress.setFont},
                textSecondaryColor),
            TextContent(" $set", when(size){LARGE -> WorkoutAppearance.progress.setCompletedFontLarge;SMALL -> WorkoutAppearance.progress.setCompletedFontSmall;else-> WorkoutAppearance.progress.setCompletedFont}, textPrimaryColor),
            TextContent(totalSetsText, when(size){LARGE -> WorkoutAppearance.progress.setTotalFontLarge;SMALL -> WorkoutAppearance.progress.setTotalFontSmall;else-> WorkoutAppearance.progress.setTotalFont}, textPrimaryColor)
        )
    }

    /**
     * Applies the layout for one size mode and then rebuilds the text through setUpView. LARGE
     * allows notes up to 4 lines, uses the largest spacing, a 16 sp tempo and a 16-dimen notes
     * icon. MEDIUM allows 2 lines and a 14 sp tempo. SMALL hides notes, uses a 13 sp tempo and the
     * tightest padding. In landscape, notes stay visible only when no video is shown, and never in
     * picker mode.
     */
    private fun updateExerciseDetailUI(value: ExerciseSizeMode) {
        selectedSizeMode = value
        val binding = _binding ?: return
        binding.run {
            val exerciseDetailBiding = exerciseDetails

            // Notes count as available only when the active cell is an ExerciseCell with non-empty
            // localized notes; without them no icon is drawn.
            val notesAvailable = liveViewModel.activeCell.let { if(it is ExerciseCell) !it.group.localizedNotes.isNullOrEmpty() else false }
            val infoIcon: Drawable? = when (notesAvailable) {
                true -> activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_notes_black_2) }
                false -> null
            }
            infoIcon?.colorFilter = PorterDuffColorFilter(Colors.fg.primary(Theme.workoutTheme), PorterDuff.Mode.SRC_IN)
            updateRmCta(value)
            updateSetText(value)
            // Re-applies the name's current text so that only its font changes to match the new
            // size.
            updateExerciseName(exerciseDetailBiding.tvExerciseName.text.toString(), value)
            val infoBitmap: Bitmap? = when(value) {
                LARGE -> {
                    when(resources.configuration.orientation) {
                        ORIENTATION_LANDSCAPE -> {
                            Visibility(
                                notesAvailable && liveViewModel.pickerMode.value != true && (!liveViewModel.showVideo or liveViewModel.noVideo),
                                exerciseDetailBiding.tvNotes
                            )
                        }
                        else -> {
                            Visibility(notesAvailable && liveViewModel.pickerMode.value != true, exerciseDetailBiding.tvNotes)
                        }
                    }

                    exerciseDetailBiding.tvNotes.maxLines = 4
                    ctaSpacing = resources.getDimensionPixelSize(R.dimen.dimen_25)
                    exerciseDetailBiding.tvTempo.textSize = 16f
                    exerciseDetailBiding.tvRepsWeight.layoutParams.height = resources.getDimensionPixelSize(R.dimen.dimen_54)
                    exerciseDetailBiding.tvExerciseName.setLineSpacing(3F,1F)
                    exerciseDetails.root.setPadding(resources.getDimensionPixelSize(R.dimen.dimen_20), resources.getDimensionPixelSize(R.dimen.dimen_25), resources.getDimensionPixelSize(R.dimen.dimen_20), resources.getDimensionPixelSize(R.dimen.dimen_25))
                    (exerciseDetailBiding.tvExerciseName.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.dimen_24), 0, 0)
                    (exerciseDetailBiding.tvRepsWeight.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.margin_24), 0, 0)
                    (exerciseDetailBiding.tvTempo.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.margin_24), 0, 0)
                    (exerciseDetailBiding.ivAltExs.layoutParams as ConstraintLayout.LayoutParams).setMargins(ctaSpacing, 0, 0, 0)
                    infoIcon?.toBitmap(width = resources.getDimensionPixelSize(R.dimen.dimen_16), height = resources.getDimensionPixelSize(R.dimen.dimen_16))
                }
                SMALL -> {
                    Visibility(false, exerciseDetailBiding.tvNotes)
                    ctaSpacing = resources.getDimensionPixelSize(R.dimen.dimen_20)
                    exerciseDetailBiding.tvTempo.textSize = 13f
                    exerciseDetailBiding.tvRepsWeight.layoutParams.height = resources.getDimensionPixelSize(R.dimen.dimen_32)
                    exerciseDetailBiding.tvExerciseName.setLineSpacing(2F,1F)
                    exerciseDetails.root.setPadding(resources.getDimensionPixelSize(AppR.dimen.dimen_15), resources.getDimensionPixelSize(R.dimen.dimen_20), resources.getDimensionPixelSize(AppR.dimen.dimen_15), resources.getDimensionPixelSize(R.dimen.dimen_20))
                    (exerciseDetailBiding.tvExerciseName.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.dimen_12), 0, 0)
                    (exerciseDetailBiding.tvRepsWeight.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.margin_12), 0, 0)
                    (exerciseDetailBiding.tvTempo.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.margin_12), 0, 0)
                    (exerciseDetailBiding.ivAltExs.layoutParams as ConstraintLayout.LayoutParams).setMargins(ctaSpacing, 0, 0, 0)
                    infoIcon?.toBitmap(width = resources.getDimensionPixelSize(R.dimen.dimen_14), height = resources.getDimensionPixelSize(R.dimen.dimen_14))
                }
                MEDIUM -> {
                    when(resources.configuration.orientation) {
                        ORIENTATION_LANDSCAPE -> {
                            Visibility(
                                notesAvailable && liveViewModel.pickerMode.value != true && (!liveViewModel.showVideo or liveViewModel.noVideo),
                                exerciseDetailBiding.tvNotes
                            )
                        }
                        else -> {
                            Visibility(notesAvailable && liveViewModel.pickerMode.value != true, exerciseDetailBiding.tvNotes)
                        }
                    }

                    exerciseDetailBiding.tvNotes.maxLines = 2
                    ctaSpacing = resources.getDimensionPixelSize(R.dimen.dimen_20)
                    exerciseDetailBiding.tvTempo.textSize = 14f
                    exerciseDetailBiding.tvRepsWeight.layoutParams.height = resources.getDimensionPixelSize(R.dimen.dimen_38)
                    exerciseDetailBiding.tvExerciseName.setLineSpacing(3F,1F)
                    exerciseDetails.root.setPadding(resources.getDimensionPixelSize(R.dimen.dimen_20), resources.getDimensionPixelSize(AppR.dimen.dimen_30), resources.getDimensionPixelSize(R.dimen.dimen_20), resources.getDimensionPixelSize(AppR.dimen.dimen_30))
                    (exerciseDetailBiding.tvExerciseName.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.dimen_18), 0, 0)
                    (exerciseDetailBiding.tvRepsWeight.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.margin_18), 0, 0)
                    (exerciseDetailBiding.tvTempo.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, resources.getDimensionPixelSize(R.dimen.margin_18), 0, 0)
                    (exerciseDetailBiding.ivAltExs.layoutParams as ConstraintLayout.LayoutParams).setMargins(ctaSpacing, 0, 0, 0)
                    infoIcon?.toBitmap(width = resources.getDimensionPixelSize(R.dimen.dimen_14), height = resources.getDimensionPixelSize(R.dimen.dimen_14))
                }
            }

            // The notes icon is rasterized at the mode's size, then wrapped, tinted with the
            // toolbar color and placed at the end of tvSetText, inset by ctaSpacing.
            infoBitmap?.apply {
                val textColor = Colors.toolbar(Theme.workoutTheme)
                val infoDrawable = BitmapDrawable(resources, this).apply { colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN) }
                exerciseDetailBiding.tvSetText.setCompoundDrawablesWithIntrinsicBounds(null, null, InsetDrawable(infoDrawable, ctaSpacing, 0, 0, 0), null)
            }

            (liveViewModel.activeCell as? ExerciseCell)?.let {
                setUpView(it)
            }
        }
    }

    /**
     * Rebuilds the constraints for the new orientation without recreating the view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setNoVideoView(newConfig.orientation)
    }

    /**
     * Rebuilds the vertical constraints of the details panel and video for the given orientation.
     * With video shown, the video's bottom
     * meets the details' top, so they are stacked. In immersive or picker mode it meets the
     * details' bottom, so the details overlay the video. With video hidden, the details are pinned
     * to the top of the parent and centred with bias 0.5.
     */
    private fun setNoVideoView(orientation: Int, callDisableVideo: Boolean = true) {
        val binding = _binding ?: return
        val temp = ConstraintSet()
        temp.clone(binding.clExercise)
        when (orientation) {
            ORIENTATION_PORTRAIT -> {
                if (liveViewModel.pickerMode.value == true) {
                    // In portrait picker mode, the video's bottom meets the details' bottom in
                    // both branches. Only the details' top anchor and vertical bias differ between
                    // them.
                    temp.connect(binding.videoView.id, ConstraintSet.BOTTOM, binding.exerciseDetails.root.id, ConstraintSet.BOTTOM)
                    if(isVideoViewShouldHide()) {
                        temp.connect(binding.exerciseDetails.root.id, ConstraintSet.TOP, binding.clExercise.id, ConstraintSet.TOP)
                        temp.setVerticalBias(AppR.id.exerciseDetails, 0.5f)
                    } else {
                        temp.setVerticalBias(AppR.id.exerciseDetails, 1.0f)
                        temp.clear(binding.exerciseDetails.root.id, ConstraintSet.TOP)
                    }
                }
                else if(isVideoViewShouldHide()) {
                    temp.connect(binding.exerciseDetails.root.id, ConstraintSet.TOP, binding.clExercise.id, ConstraintSet.TOP)
                    temp.setVerticalBias(AppR.id.exerciseDetails, 0.5f)
                } else {
                    if(appPreference.isImmersiveModeEnabled())
                        temp.connect(binding.videoView.id, ConstraintSet.BOTTOM, binding.exerciseDetails.root.id, ConstraintSet.BOTTOM)
                    else
                        temp.connect(binding.videoView.id, ConstraintSet.BOTTOM, binding.exerciseDetails.root.id, ConstraintSet.TOP)
                    temp.clear(binding.exerciseDetails.root.id, ConstraintSet.TOP)
                    temp.setVerticalBias(AppR.id.exerciseDetails, 1.0f)

                }
                // In portrait the details always span the full width.
                temp.constrainPercentWidth(binding.exerciseDetails.root.id, 1f)
            }
            ORIENTATION_LANDSCAPE -> {
                binding.exerciseDetails.let {
                    if(isVideoViewShouldHide()) {
                        temp.connect(it.root.id, ConstraintSet.TOP, binding.clExercise.id, ConstraintSet.TOP)
                        // In landscape without video, the details take 75% of the width, or the
                        // full width in picker mode, and sit centered vertically.
                        temp.constrainPercentWidth(it.root.id, if (liveViewModel.pickerMode.value != true) {0.75f} else {1f})
                        temp.setVerticalBias(AppR.id.exerciseDetails, 0.5f)
                    } else {
                        temp.connect(binding.videoView.id, ConstraintSet.BOTTOM, it.root.id, ConstraintSet.BOTTOM)
                        temp.clear(it.root.id, ConstraintSet.TOP)
                        temp.constrainPercentWidth(it.root.id, 1f)
                        temp.setVerticalBias(AppR.id.exerciseDetails, 1f)
                    }
                }
            }
        }

        temp.applyTo(binding.clExercise)


        // In landscape with no video, the details get a 48 dp top margin. Every other case resets
        // the margin to 0, so a value from an earlier call does not linger.
        if(orientation == ORIENTATION_LANDSCAPE && (!liveViewModel.showVideo or liveViewModel.noVideo)) {
            binding.exerciseDetails.root.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = dpToPixels(48) }
        } else {
            binding.exerciseDetails.root.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = dpToPixels(0) }
        }
        // Passes callUIUpdate = false so that disableVideo does not post another setNoVideoView.
        if (callDisableVideo) disableVideo(isVideoViewShouldHide(), false)

        updatePlayerViewSize()
    }

    /**
     * Waits 100 ms and then posts to videoView so that the new constraints have been measured.
     * Outside picker and immersive mode, the player shifts down by half of the details' top
     * padding when videoView is taller than the video's pixel height. For example, padding 45 px
     * with a view of 800 and a video of 720 gives 22 px after integer division. In landscape the
     * offset is always 0.
     */
    private fun updatePlayerViewSize() {
        val binding = _binding ?: return
        Handler(Looper.getMainLooper()).postDelayed({
            binding.videoView.post(Runnable {
                if (isDetached) return@Runnable

                binding.videoView.requestLayout()
                var offset = 0f
                // The decoded video height in pixels, or 0 when no player is attached. With no
                // player, any positive view height allows the offset.
                val height = binding.playerView.player?.let { it.videoSize?.height ?: 0 } ?: 0
                if (liveViewModel.pickerMode.value != true && !appPreference.isImmersiveModeEnabled()) {
                    val padding = binding.exerciseDetails.root.paddingTop
                    if (binding.videoView.height - height > 0) {
                        offset = (padding / 2).toFloat()

                    }
                }

                if (isVisible) {
                    if(resources.configuration?.orientation == ORIENTATION_LANDSCAPE) offset = 0f
                    binding.clExercisePlayer?.animate()?.translationY(offset)?.start()
                    binding.clExercisePlayer?.requestLayout()
                }
            })
        }, 100)

    }

    /**
     * Toggles the stored immersive preference and applies the matching scaling. Turning it off
     * restores zoom for square videos, fit for others and fit-center for images; turning it on
     * forces zoom and center-crop. The new value is published to the view model and the
     * constraints are rebuilt.
     */
    private fun handleImmersiveModeUI() {
        val binding = _binding ?: return

        if(appPreference.isImmersiveModeEnabled()) {
            appPreference.setImmersiveModeEnabled(false)
            if (binding.playerView != null) {
                if (liveViewModel.isVideoSquare()) {
                    playerView()?.resizeMode = RESIZE_MODE_ZOOM
                } else {
                    playerView()?.resizeMode = RESIZE_MODE_FIT
                }
            }
            binding.mediaIv.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            if (binding.playerView != null) {
                playerView()?.resizeMode = RESIZE_MODE_ZOOM
            }
            binding.mediaIv.scaleType = ImageView.ScaleType.CENTER_CROP
            appPreference.setImmersiveModeEnabled(true)
        }
        // postValue delivers the value asynchronously on the main thread, so observers see it
        // after this method returns.
        liveViewModel.immersiveMode.postValue(appPreference.isImmersiveModeEnabled())
        setNoVideoView(resources.configuration.orientation)
    }
}
