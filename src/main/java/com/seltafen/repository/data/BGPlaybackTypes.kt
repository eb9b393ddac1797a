package com.seltafen.repository.data

/**
 * This enum class represents the background playback types.
 *
 * @property value A String representation of the background playback type.
 */
enum class BGPlaybackTypes(val value: String) {

    /**
     * Only one type exists. Its value is the string form used for it.
     */
    RESOURCE("resource");
}
