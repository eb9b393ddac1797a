package com.seltafen.fitness.ui.enums

import com.seltafen.repository.data.config.PlaceholderVideoType

/** An item of the cast queue: a playable media address, or a placeholder video of a type. */
data class QueueingPlayerItem(
    val id: String? = null,
    val title: String,
    val mediaUri: String? = null,
    val placeholderType: PlaceholderVideoType? = null
) {
    constructor(placeholderType: PlaceholderVideoType, title: String) : this(null, title, null, placeholderType)

    val videoURL get() = mediaUri.orEmpty()

    /** The queue's id for the item: its media id, or its placeholder's type. */
    val identifier get() = id ?: placeholderType?.name
}
