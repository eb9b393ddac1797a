/*
 * Refreshes the live workout screen for a new current index: previous-button state, the animated
 * completion bar, the header backdrop and a blurred background image, with fragment.updateState
 * running last. On a Chromecast target, fragment.setCurrentIndex also runs so the cast side
 * follows the index.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.databinding.FragmentLiveWorkoutBinding
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.glide.GlideApp
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.extension.setAnimatedProgress
import com.seltafen.repository.data.MediaModel
import com.bumptech.glide.Glide
import java.io.File

/**
 * Receives the new current cell index and updates the buttons, progress and background image from
 * it; the fragment's own observer moves the pager.
 */
internal class CurrentIndexObserver(
    private val binding: FragmentLiveWorkoutBinding,
    private val fragment: LiveWorkoutFragment
) :
    (Int) -> Unit {
    override fun invoke(index: Int) {
        // Index 0 is the first cell, so the previous button is disabled and dimmed to 0.4 alpha
        // only there.
        binding.prevExerciseBtn.isEnabled = index > 0
        if (index > 0) binding.prevExerciseBtn.alpha = 1f else binding.prevExerciseBtn.alpha =
            .4f
        // Returns early on an empty adapter or an index beyond itemCount, after the button state
        // above is already applied.
        if (index > fragment.adapter.itemCount || fragment.adapter.itemCount == 0) {
            return
        }

        val cell = fragment.liveViewModel.activeCell
        val completedPercentage = fragment.liveViewModel.completedPercentage()
        binding.videoProgress.setAnimatedProgress(completedPercentage)
        Visibility(completedPercentage == 0, binding.pbInitView)
        if (fragment.liveViewModel.playerTarget == VideoPlayerTarget.CHROMECAST)
            fragment.setCurrentIndex()

        val isExerciseCell = cell is ExerciseCell
        if (isExerciseCell && fragment.liveViewModel.showVideo)
            Visibility(true, binding.headerViewBg)
        else
            Visibility(false, binding.headerViewBg)


        // For a non-exercise cell the image comes from the next exercise cell instead, and a null
        // or empty result falls back to the workout thumbnail.
        var url = if (isExerciseCell) cell.exWrap()
            ?.exDetail?.thumbnail else (fragment.liveViewModel.nextExerciseCell as? ExerciseCell)
            ?.exWrap()
            ?.exDetail?.thumbnail
        if (url.isNullOrEmpty()) url = fragment.liveViewModel.workout?.thumbnail
        val path = WorkoutUtils.getDownloadableFileName(
            MediaModel(
                MediaEnums.IMAGE.value,
                url
            )
        )


        fragment.context?.let {
            // A downloaded file at path is used when it exists, else the url; this one-tenth-size
            // request serves as a quick placeholder for the full load below.
            val thumbnail = GlideApp.with(it).asDrawable().load(if (File(path).exists()) path else url)
                .sizeMultiplier(0.1f)

            Glide.with(fragment).load(if (File(path).exists()) path else url)
                .thumbnail(thumbnail).into(binding.blurImageBg)
        }
        fragment.updateState()
    }
}
