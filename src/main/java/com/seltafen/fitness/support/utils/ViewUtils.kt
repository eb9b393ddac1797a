package com.seltafen.fitness.support.utils

object ViewUtils {
    /** The image address to load; images are served at the size they are stored in. */
    fun optimizedImageUrl(url: String): String = url.trim()
}
