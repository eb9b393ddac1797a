/*
 * These are the placeholder kinds that AppConfigStaticVideos.videoPathForType resolves to paths.
 */
package com.seltafen.repository.data.config

enum class PlaceholderVideoType {
    REST, ERROR, NO_VIDEO, NO_CHROMECAST
}
