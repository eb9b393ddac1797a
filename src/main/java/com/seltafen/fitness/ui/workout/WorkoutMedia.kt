package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.workout.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.Media
import com.seltafen.repository.data.config.PlaceholderVideoType
import com.seltafen.repository.model.misc.MediaCastModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A media with the address it plays from. */
data class ResolvedMediaModel(val media: Media?, val tokenizedUrl: String?)

/** A workout video for the cast queue, resolved to a playable address when asked. */
data class ChromecastPlayableVideo(val media: Media?, val identifier: String?) {
    suspend fun getResolvedUrl(): String =
        if (media?.type == MediaEnums.VIMEO.value) VimeoRepository.getPlayableUrlFromSecureUrl(identifier.orEmpty())
        else identifier.orEmpty()
}

/** Hands the media and its playable address (a Vimeo video's cached link, else its url) to [callback]. */
fun Media.resolveUrlWorkout(callback: (Media, String?) -> Unit) {
    val link = if (type == MediaEnums.VIMEO.value) id?.let { VimeoRepository.getCachedLink(it) } else null
    callback(this, link ?: url)
}

/** With both the workout's music-on and music-off videos resolved, both play (cast) as a pair. */
internal suspend fun resolveStreamUrlsAsync(
    model: LiveWorkoutViewModel,
    mediaBg: Media?,
    bg: ResolvedMediaModel?,
    mediaBgOff: Media?,
    woBg: ResolvedMediaModel?
) {
    if (bg == null || woBg == null) return
    model.firstCastStreamMedia = ChromecastPlayableVideo(mediaBg, bg.tokenizedUrl)
    model.secondCastStreamMedia = ChromecastPlayableVideo(mediaBgOff, woBg.tokenizedUrl)
    model.multipleStreamLiveData.postValue(bg to woBg)
}

/** The cast queue item of an exercise's video from the backend, or an error placeholder. */
internal suspend fun queueingPlayerItemAsync(
    list: List<MediaCastModel>,
    completion: (QueueingPlayerItem) -> Unit,
    item: ExerciseCell
) {
    val cast = VimeoRepository.getMediaCastUrls(list)?.firstOrNull()?.takeIf { !it.cast_url.isNullOrEmpty() }
    withContext(Dispatchers.Main) {
        completion(
            cast?.let { QueueingPlayerItem(it.id ?: item.exWrap()?.id, it.title.orEmpty(), it.cast_url) }
                ?: QueueingPlayerItem(PlaceholderVideoType.ERROR, item.exWrap()?.exDetail?.name.orEmpty())
        )
    }
}

/** Loads the exercise's alternates and hands them on as picker cells, the one in use selected. */
internal suspend fun loadAlternateExercises(
    exCell: ExerciseCell,
    model: LiveWorkoutViewModel,
    alternates: (List<WorkoutDetailCardExerciseCell>) -> Unit
) {
    val wrap = exCell.exerciseWrap ?: return alternates(emptyList())
    val list = ExerciseRepository.getAlternates(exCell.exercise, wrap)
    exCell.alternateExerciseList = list
    alternates(list.map {
        WorkoutDetailCardExerciseCell(
            it.exMeta.refPath, it.exWrap.exDetail.nameLocalized, it.exWrap.exDetail.thumbnail,
            it.exWrap.id == exCell.exWrap()?.id
        )
    })
}
