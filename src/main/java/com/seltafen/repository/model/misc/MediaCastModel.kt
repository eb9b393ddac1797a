/*
 * Gson model of one castable media item. Every field is nullable and defaults to null, so keys
 * missing from the JSON stay null.
 */
package com.seltafen.repository.model.misc

import com.google.gson.annotations.SerializedName

data class MediaCastModel(

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("videoId")
    var videoId: String? = null,

    @SerializedName("cast_url")
    var cast_url: String? = null,

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("title")
    var title: String? = null
)
