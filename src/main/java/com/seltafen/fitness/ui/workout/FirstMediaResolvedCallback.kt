/*
 * Resolves the second media's URL once the first one is known, then passes both resolved results
 * to resolveUrls.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.repository.data.Media
import kotlin.jvm.internal.Lambda

private class FirstMediaResolvedCallback(
    private val secondMedia: Media?,
    private val viewModel: LiveWorkoutViewModel,
    private val firstMedia: Media
) : Lambda<Unit>(2), (Media, String?) -> Unit {
    override fun invoke(media: Media, url: String?) {
        // With no second media, resolveUrls runs at once with null as the second result; otherwise
        // it runs only after the second media's URL callback fires.
        secondMedia?.resolveUrlWorkout { resolvedSecond, secondUrl ->
            resolveUrls(
                viewModel, firstMedia, secondMedia, ResolvedMediaModel(
                    media, url
                ),
                ResolvedMediaModel(
                    resolvedSecond,
                    secondUrl
                )
            )
        } ?: resolveUrls(
            viewModel, firstMedia, secondMedia, ResolvedMediaModel(
                media, url
            ), null
        )


    }
}
