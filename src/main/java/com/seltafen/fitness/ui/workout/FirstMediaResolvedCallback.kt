package com.seltafen.fitness.ui.workout

import com.seltafen.repository.data.Media
import kotlin.jvm.internal.Lambda

private class FirstMediaResolvedCallback(
    private val secondMedia: Media?,
    private val viewModel: LiveWorkoutViewModel,
    private val firstMedia: Media
) : Lambda<Unit>(2), (Media, String?) -> Unit {
    override fun invoke(p1: Media, p2: String?) {
        // A null secondMedia makes resolveUrls run at once with null as the second result. The
        // first media's resolved values always go in the first slot.
        secondMedia?.resolveUrlWorkout { media, s ->
            resolveUrls(
                viewModel, firstMedia, secondMedia, ResolvedMediaModel(
                    p1, p2
                ),
                ResolvedMediaModel(
                    media,
                    s
                )
            )
        } ?: resolveUrls(
            viewModel, firstMedia, secondMedia, ResolvedMediaModel(
                p1, p2
            ), null
        )


    }
}
