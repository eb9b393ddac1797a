package com.seltafen.fitness.ui.enums

import com.seltafen.repository.data.MediaModel

/** Kinds of media, by the type string they carry. */
enum class MediaEnums(val value: String) {
    VIDEO("video"),
    IMAGE("image"),
    VIMEO("vimeo"),
    YOUTUBE("youtube"),
    LINK("link"),
    FILE("file")
}

/** The media's kind by its type string; a type not listed plays as a video. */
fun MediaModel.toMediaEnum(): MediaEnums = MediaEnums.values().firstOrNull { it.value == type } ?: MediaEnums.VIDEO
