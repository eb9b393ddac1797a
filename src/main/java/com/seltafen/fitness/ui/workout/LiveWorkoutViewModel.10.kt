package com.seltafen.fitness.ui.workout

import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.workout.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.Media
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.config.PlaceholderVideoType
import com.seltafen.repository.model.misc.MediaCastModel
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveWorkoutViewModel : BaseWorkoutViewModel(), IRDPlaybackSession, IWebVideoCastSession {

    val stateCells = ArrayList<BaseExCell>()

    // Live data
    private val exerciseReloadLiveData = MutableLiveData<Cell>()
    private val singleStreamLiveData = MutableLiveData<ResolvedMediaModel>()

    private val mConnectionLive = MutableLiveData<Event<Boolean>>()

    // Chromecast media for BG and WOBG
    private var firstCastStreamMedia: ChromecastPlayableVideo? = null
    private var secondCastStreamMedia: ChromecastPlayableVideo? = null

    fun castItemId(index: Int): String {
        return when (val item = stateCells.getOrNull(index)) {
            is RestCell -> PlaceholderVideoType.REST.name
            is ExerciseCell -> {
                // The first media entry picks the branch, but whether it can be cast is decided by
                // the exercise media type; a missing type becomes "" and fails that check.
                when (item.exWrap()?.exDetail?.media?.getOrNull(0)?.type) {
                    MediaEnums.YOUTUBE.value -> PlaceholderVideoType.NO_CHROMECAST.name
                    MediaEnums.VIDEO.value,
                    MediaEnums.VIMEO.value -> {
                        val type = item.exWrap()?.exDetail?.exerciseMedia?.type ?: ""
                        if (canChromeCast(type)) {
                            item.exWrap()?.id ?: PlaceholderVideoType.NO_CHROMECAST.name
                        } else {
                            PlaceholderVideoType.NO_CHROMECAST.name
                        }
                    }
                    else -> PlaceholderVideoType.NO_VIDEO.name
                }
            }
            else -> PlaceholderVideoType.NO_VIDEO.name
        }
    }

    fun loadVideoAtIndex(
        index: Int,
        exId: String, // key in the media queue item map
        completion: (QueueingPlayerItem) -> Unit
    ) {
        // An out-of-range index returns without calling completion and leaves the map untouched.
        if (stateCells.size <= index) {
            return
        }
        queueingPlayerItem(index) {
            // The map entry is stored before completion runs, so completion can already look it up
            // by exId.
            getMediaQueueItemMap()[exId] = it
            completion(it)
        }
    }

    private fun queueingPlayerItem(index: Int, completion: (QueueingPlayerItem) -> Unit) {
        val item = stateCells.getOrNull(index)
        if (item == null) {
            completion(QueueingPlayerItem(PlaceholderVideoType.NO_VIDEO, ""))
            return
        }
        if (item is RestCell) {
            completion(
                QueueingPlayerItem(
                    PlaceholderVideoType.REST,
                    app.getString(R.string.rest)
                )
            )
            return
        }
        if (item is ExerciseCell) {
            val exerciseMedia = item.exWrap()?.exDetail?.exerciseMedia

            when (exerciseMedia?.type) {
                MediaEnums.YOUTUBE.value -> {
                    completion(
                        QueueingPlayerItem(
                            PlaceholderVideoType.NO_CHROMECAST,
                            item.exWrap()?.exDetail?.name ?: ""
                        )
                    )
                }
                MediaEnums.VIDEO.value, MediaEnums.VIMEO.value -> {
                    val castMedia = item.exWrap()?.exDetail?.exerciseMedia
                    if (castMedia == null) {
                        completion(
                            QueueingPlayerItem(
                                PlaceholderVideoType.ERROR,
                                item.exWrap()?.exDetail?.name ?: ""
                            )
                        )
                        return
                    }

                    val list = arrayListOf<MediaCastModel>().apply {
                        add(
                            MediaCastModel(
                                mediaType = MediaEnums.VIDEO.value,
                                url = castMedia.url ?: "",
                                tokenizedUrl = castMedia.videoId ?: "",
                                exRef = item.exWrap()?.id
                            )
                        )
                    }
                    // A fresh scope with no parent job, so this work is not cancelled when the
                    // view model is cleared.
                    CoroutineScope(Dispatchers.IO).launch {
                        queueingPlayerItemAsync(list, completion, item)
                    }
                }
                else -> {
                    completion(
                        QueueingPlayerItem(
                            PlaceholderVideoType.NO_VIDEO,
                            item.exWrap()?.exDetail?.name ?: ""
                        )
                    )
                }
            }
        } else {
            completion(QueueingPlayerItem(PlaceholderVideoType.NO_VIDEO, ""))
        }
    }

    fun getMediaQueueItem(item: QueueingPlayerItem): MediaQueueItem {
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        val mediaInfo = MediaInfo.Builder(item.videoURL)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(movieMetadata)
            .build()

        return MediaQueueItem.Builder(mediaInfo)
            .setAutoplay(true)
            .setPreloadTime(0.1)
            .setCustomData(JSONObject().put("id", item.identifier))
            .build()
    }

    fun supportChromecast(): Boolean {
        var isSupported = false
        // One castable exercise is enough to offer casting for the whole workout.
        stateCells.filterIsInstance<ExerciseCell>().forEach {
            val type = it.exWrap()?.exDetail?.exerciseMedia?.type
            if (canChromeCast(type)) {
                isSupported = true
            }
        }
        // Advanced mode turns casting off no matter what the exercises contain.
        if (getAdvanceModePref()) {
            return false
        }
        return isSupported
    }

    private fun canChromeCast(type: String?): Boolean {
        if (type == MediaEnums.VIDEO.value) return true
        if (type == MediaEnums.VIMEO.value) {
            // Vimeo is castable only when the trainer has the vimeo feature; a missing trainer or
            // flag counts as false.
            return TrainerRepository.trainer?.trainer?.features?.vimeo ?: false
        }
        return false
    }

    suspend fun getChromecastPlayableVideo(): String {
        // With BG music off, the stream without BG music is cast; an unresolved stream gives "".
        if (isBGMusicEnabled().not()) {
            return secondCastStreamMedia?.getResolvedUrl() ?: ""
        }
        return firstCastStreamMedia?.getResolvedUrl() ?: ""
    }

    fun initStreams(workout: Workout): Unit? {
        val media = workout.media?.firstOrNull()
        val mediaBgOff = workout.mediaBGOff

        // Both streams are resolved only when both media exist; if mediaBgOff is null this branch
        // never reaches resolveStreamUrls.
        return media?.resolveUrlWorkout { mediaBg, tokenizedUrl ->
            mediaBgOff?.resolveUrlWorkout { mediaBgOff, tokenizedUrlBgOff ->
                resolveStreamUrls(
                    this,
                    mediaBg,
                    mediaBgOff,
                    ResolvedMediaModel(mediaBg, tokenizedUrl),
                    ResolvedMediaModel(mediaBgOff, tokenizedUrlBgOff)
                )
            }
        } ?: run {
            // With no first media entry, only the BG-off media is resolved and bg is passed as
            // null.
            mediaBgOff?.resolveUrlWorkout { bgOff, token ->
                resolveStreamUrls(this, media, mediaBgOff, null, ResolvedMediaModel(bgOff, token))
            }
        }
    }

    private fun resolveStreamUrls(
        model: LiveWorkoutViewModel,
        mediaBg: Media?,
        mediaBgOff: Media?,
        bg: ResolvedMediaModel?,
        woBg: ResolvedMediaModel?
    ) {
        // If both URL are available and video is present
        if (bg?.tokenizedUrl.isNullOrEmpty().not() && woBg?.tokenizedUrl.isNullOrEmpty().not()) {

            // YouTube and GIF sources only use the BG stream, so secondCastStreamMedia stays null
            // on this path.
            val containsYoutubeText = bg?.tokenizedUrl?.contains(MediaEnums.YOUTUBE.value) == true
            val ifGIF = bg?.tokenizedUrl?.endsWith(".gif") == true
            // If youtube or GIF present then trigger singleStreamLiveData update
            if (containsYoutubeText || ifGIF) {
                model.singleStreamLiveData.postValue(bg)

                // Populate the chromecast media
                model.firstCastStreamMedia =
                    ChromecastPlayableVideo(mediaBg, identifier = bg?.tokenizedUrl)
                return
            } else {
                // If not youtube and GIF then resolve both streams asynchronously
                model.launch {
                    resolveStreamUrlsAsync(model, mediaBg, bg, mediaBgOff, woBg)
                }
            }
        } else if (bg?.tokenizedUrl.isNullOrEmpty().not()) {
            // If video is available for BG then trigger
            // singleStreamLiveData update
            model.singleStreamLiveData.postValue(bg)
            model.firstCastStreamMedia =
                ChromecastPlayableVideo(mediaBg, identifier = bg?.tokenizedUrl ?: "")
        } else if (woBg?.tokenizedUrl.isNullOrEmpty().not()) {
            // If only the video without BG is available then trigger
            // singleStreamLiveData update
            model.singleStreamLiveData.postValue(woBg)
            model.firstCastStreamMedia =
                ChromecastPlayableVideo(mediaBg, identifier = woBg?.tokenizedUrl ?: "")
        }
        // else we have no URL so nothing is posted
    }

    // Alternate Exercises related usages
    fun getAlternateExercises(
        exCell: ExerciseCell,
        alternates: (List<WorkoutDetailCardExerciseCell>) -> Unit
    ) {
        launch(Dispatchers.Main) {
            loadAlternateExercises(exCell, this@LiveWorkoutViewModel, alternates)
        }
    }

    fun switchToAlternate(exRef: String) {
        getActiveCell()?.let {
            when (it) {
                is ExerciseCell -> {
                    switchToAlt(this, exRef, it)
                }
                is RestCell -> {
                    // Get the next index if the current is Rest

                    stateCells.getOrNull(activeIndex + 1)?.let { cell ->
                        if (cell is ExerciseCell) {
                            // On a rest cell the alternate applies to the following exercise, if
                            // there is one.
                            switchToAlt(this, exRef, cell)
                        }
                    }
                }
            }
        }
        // Resumes even when no cell was switched.
        requestResume()
    }

    private fun switchToAlt(model: LiveWorkoutViewModel, exRef: String, cell: ExerciseCell) {

        // Switches every incomplete cell of the same exercise in the same group, so the remaining
        // sets all use the alternate; completed cells keep the exercise they were done with.
        model.stateCells.filterIsInstance<ExerciseCell>().filter {
            it.groupIndex == cell.groupIndex && it.exercise.refPath == cell.exercise.refPath && it.isComplete()
                .not()
        }.forEach {
            it.switchAlt(exRef)
        }
        // The target cell is switched explicitly as well, so it changes even when it is already
        // complete and was left out by the filter above.
        cell.switchAlt(exRef)
        // Reset then set, so the current position is rebuilt around the switched exercise.
        model.resetCurrent()
        model.setCurrent()
        // Uses setValue rather than postValue, so this must run on the main thread.
        model.exerciseReloadLiveData.value = cell
    }

    fun getMConnectionLive(): MutableLiveData<Event<Boolean>> {
        return mConnectionLive
    }

    override fun onConnectedToNetwork() {
        super.onConnectedToNetwork()
        // postValue lets network callbacks arrive on any thread; Event makes each state change
        // consumable once.
        mConnectionLive.postValue(Event(isConnected()))
    }

    override fun onDisconnectedFromNetwork() {
        super.onDisconnectedFromNetwork()
        mConnectionLive.postValue(Event(isConnected()))
    }
}
