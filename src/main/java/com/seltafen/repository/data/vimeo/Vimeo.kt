package com.seltafen.repository.data.vimeo

/** A video's playable link as the video config service gives it. */
data class VimeoConfig(val id: String? = null, val playableLink: String? = null)

data class VimeoVideoResponse(val success: Boolean, val url: String)

data class CastUrlResponse(val urls: List<String>? = null)
