/*
 * Gson wrapper whose media key holds the list of castable items.
 */
package com.seltafen.repository.model.misc

import com.google.gson.annotations.SerializedName

data class MediaCastApiModel(

    @SerializedName("media")
    val media: List<MediaCastModel>
)
