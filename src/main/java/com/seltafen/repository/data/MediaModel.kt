package com.seltafen.repository.data

/** A media file by its type (image, video) and address; an exercise's [Media] is one. */
interface MediaModel {
    val type: String?
    val url: String?
}

fun MediaModel(type: String, url: String?): MediaModel = Media(type = type, url = url)
