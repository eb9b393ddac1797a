package com.seltafen.fitness.ui.workout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.databinding.FragmentAsExerciseBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.Media
import com.seltafen.repository.data.MediaModel
import com.seltafen.repository.data.WorkoutPassableBundle
import kotlinx.coroutines.launch
import java.io.File

/** Seconds as the workout shows them, e.g. 65 as "01:05". */
fun Fragment.formatMinutesOfExercise(seconds: Int): String = "%02d:%02d".format(seconds / 60, seconds % 60)

var LiveWorkoutViewModel.playerTarget: VideoPlayerTarget
    get() = getPlayerTarget()
    set(value) = setPlayerTarget(value)

var LiveWorkoutViewModel.looping: Boolean
    get() = isLooping
    set(value) { isLooping = value }

val LiveWorkoutViewModel.exerciseLogHistory get() = getExerciseLogHistory()

fun LiveWorkoutViewModel.getAdvanceModePref() = advanceModePref

fun LiveWorkoutViewModel.getNoVideo() = noVideo

fun LiveWorkoutViewModel.getWorkoutPassableBundle() = workoutPassableBundle

fun LiveWorkoutViewModel.isTv() = isTv

private val loadData = MutableLiveData<Boolean>()

/** Whether the exercise pages show their loading bar; nothing in the live workout posts to it yet. */
val LiveWorkoutViewModel.loadDataLD: MutableLiveData<Boolean> get() = loadData

/** Both media of a workout video resolved: they play (cast) as a pair. */
internal fun resolveUrls(
    model: LiveWorkoutViewModel, first: Media?, second: Media?, r1: ResolvedMediaModel?, r2: ResolvedMediaModel?
) {
    model.launch { resolveStreamUrlsAsync(model, first, r1, second, r2) }
}

/** A queued item that could not be made playable is shown as a placeholder. */
val QueueingPlayerItem.hasError get() = placeholderType != null

fun TrainerWrap.isSpotifyEnabledStruct(): Boolean = trainer.features?.spotifyStruct == true

/** Media kinds kept on the device once downloaded. */
val WorkoutUtils.downloadableMediaEnum get() = listOf(MediaEnums.VIDEO.value, MediaEnums.IMAGE.value, MediaEnums.LINK.value)

/** Where a downloaded media file is kept: the app's files folder, by the address's last part. */
fun WorkoutUtils.getDownloadableFileName(media: MediaModel): String =
    File(org.koin.java.KoinJavaComponent.get<Context>(Context::class.java).filesDir, "media/" + media.url.orEmpty().substringAfterLast('/')).path

fun ExTracker.Companion.getPrimaryType(exMeta: ExerciseMeta): String = getLogTrackerKey(exMeta).split("_w_")[0]

/** A tracker alone holds no logged value for a set. */
fun ExTracker.getSingleDisplayValue(set: Int): Pair<String, String>? = null

fun ExerciseCell.hasSide() = (exMeta().side ?: exWrap()?.exDetail?.side).let { !it.isNullOrEmpty() && it != "none" }

/** The exercise's target: minutes and seconds for a timed one, else its value ("10", "8-12"). */
fun ExerciseCell.primaryText(): String =
    if (isPrimaryDuration()) "%02d:%02d".format(getDuration() / 60, getDuration() % 60) else exMeta().value ?: "--"

/** The primary tracker's unit, "per side" added for a one-sided exercise ("/side" when [short]). */
fun ExerciseCell.primaryUnit(context: Context, short: Boolean, withValue: Boolean = false, titleCase: Boolean = false): String {
    var unit = getExTrackerPrimary().unit
    if (hasSide()) unit += if (short) context.keyToString("woPerSideSymbol", R.string.perShort) else " " + context.getString(R.string.perLong)
    if (withValue) unit = "${primaryText()} $unit"
    return if (titleCase) unit.split(" ").joinToString(" ") { it.replaceFirstChar(Char::uppercase) } else unit
}

/** The weight (or other second value) logged for the current set, "" when none. */
fun ExerciseCell.secondaryValue(): String =
    exTrackerSecondary?.let { t -> exerciseLog?.value2?.takeIf { it > 0 }?.let { t.getFormatter()(it) } }.orEmpty()

fun ExerciseCell.secondaryUnit(): String = exTrackerSecondary?.unit.orEmpty()

/** What the speech assistant says as the exercise starts: its name and target. */
fun ExerciseCell.buildSpeech(context: Context): String =
    "${exWrap()?.exDetail?.nameLocalized ?: ""}, ${primaryUnit(context, false, true)}"

/** The rest's length in seconds. */
fun RestCell.displayText(): Int = consideredDuration()

/** Hides the loading bar once the GIF is shown or failed. */
class GifRequestListener(private val binding: FragmentAsExerciseBinding) : RequestListener<GifDrawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        Visibility(false, binding.progressBar)
        return false
    }

    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        Visibility(false, binding.progressBar)
        return false
    }
}

/** Puts the loaded image into the page's image view. */
class ImageRequestListener(private val binding: FragmentAsExerciseBinding) : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        binding.root.post { Visibility(false, binding.progressBar) }
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        binding.root.post {
            binding.mediaIv.setImageBitmap(resource)
            Visibility(false, binding.progressBar)
        }
        return false
    }
}

/** A tap on the set text shows or hides the group's notes. */
class SetTextClickListener(private val cell: ExerciseCell, private val fragment: ASExerciseFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        val notes = fragment._binding?.exerciseDetails?.tvNotes ?: return
        Visibility(notes.visibility != View.VISIBLE && !cell.group.localizedNotes.isNullOrEmpty(), notes)
    }
}

val WorkoutPassableBundle.workout get() = getWorkout()

fun WorkoutPassableBundle.setWoType(type: String?) {
    woType = type
}

/** Reads the workout and its aggregate again once a session has logged it. */
fun WorkoutDetailViewModel.refresh() {
    workoutPassableLiveData.value?.let { setUp(it) }
}

/** An on-demand workout logged under [dayId] counts from now on as that day's. */
fun WorkoutDetailViewModel.resetOriginalDay(dayId: String?) {
    workoutPassableLiveData.value?.originalDayId = dayId
}
