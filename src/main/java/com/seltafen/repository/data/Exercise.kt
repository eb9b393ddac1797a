package com.seltafen.repository.data

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import com.seltafen.repository.extension.localized

/** An exercise document (companies/{cid}/exercises/{id}). */
data class Exercise(
    var name: String? = null,
    @get:PropertyName("name_locales") @set:PropertyName("name_locales")
    var nameLocales: Map<String, String>? = null,
    var thumbnail: String? = null,
    var side: String? = null,
    var media: List<Media>? = null,
    /** Ids of exercises that can stand in for this one. */
    var alternates: List<String>? = null,
    var mute: Boolean? = null,
    var square: Boolean? = null
) {
    @get:Exclude
    val nameLocalized: String
        get() = name.orEmpty().localized(nameLocales)

    /** The first video or image of the exercise. */
    @get:Exclude
    val exerciseMedia: Media?
        get() = media?.firstOrNull()
}

/** An exercise of a workout group with its document. */
data class ExerciseData(val exMeta: ExerciseMeta, val exWrap: com.seltafen.repository.components.ExerciseWrap)
