/*
 * Fetches cast URLs for a media list on an IO coroutine and hands one queue item to the completion
 * callback on the main thread.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.enums.QueueingPlayerItem
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.config.PlaceholderVideoType
import com.seltafen.repository.model.misc.MediaCastModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun resolveCastItems(
    mediaModelList: MutableList<MediaCastModel>,
    completion: (QueueingPlayerItem) -> Unit,
    activeCell: BaseExCell
) {
    withContext(Dispatchers.Main) {
        // This job runs in its own scope and is not awaited, so the function returns before the
        // fetch finishes.
        CoroutineScope(Dispatchers.IO).async {
            // If the repository returns null, completion is never called.
            VimeoRepository.getMediaCastUrls(mediaModelList)?.let { castModels ->
                withContext(Dispatchers.Main) {
                    // Only the first cast model counts; an empty list or a null or empty cast_url
                    // leads to the placeholder.
                    completion((castModels.firstOrNull()?.let {
                        if (it.cast_url.isNullOrEmpty()) null
                        else QueueingPlayerItem(
                            it.id.orEmpty(),
                            it.title.orEmpty(),
                            it.cast_url.orEmpty()
                        )
                    }) ?: run {
                        // No castable URL: show an error placeholder named after the active exercise
                        QueueingPlayerItem(
                            PlaceholderVideoType.ERROR,
                            (activeCell as ExerciseCell).exWrap()?.exDetail?.name.orEmpty()
                        )
                    })
                }
            }
        }
    }
}
