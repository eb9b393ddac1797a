package com.seltafen.fitness.ui.enums

/** Kinds of media, by the type string they carry. */
enum class MediaEnums(val value: String) {
    VIDEO("video"),
    IMAGE("image"),
    VIMEO("vimeo"),
    YOUTUBE("youtube"),
    LINK("link"),
    FILE("file")
}
