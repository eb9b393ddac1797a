package com.seltafen.repository.data

/** A group chat document. */
data class GroupChats(
    var name: String? = null,
    var totalMessages: Int? = null,
    var deleted: Boolean? = null
)

/** The user's membership of a group chat: whether it is open to them, muted, and messages read. */
data class GroupPart(
    var read: Boolean? = null,
    var mute: Boolean? = null,
    var read_count: Int? = null
)
