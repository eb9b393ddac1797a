package com.seltafen.repository.model.misc

import com.google.gson.annotations.SerializedName

/** Videos of a workout to download. */
data class DownloadVideoRequest(@SerializedName("media") val media: List<MediaCastModel>)

data class DownloadVideoResponse(@SerializedName("media") val media: List<MediaCastModel>?)
