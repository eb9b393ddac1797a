package com.seltafen.repository.data

/** A media file by its type (image, video) and address. */
data class MediaModel(val type: String, val url: String)
