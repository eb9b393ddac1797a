package com.seltafen.repository.db.entities

/**
 * One chat message as the chat screen lists it: its text, when it was sent (ms), for a voice
 * message its type, file and length in seconds, and the message it replies to (its id and text).
 */
data class UserChatMessage(
    val id: String,
    val message: String? = null,
    val timestamp: Long = 0L,
    val type: String? = null,
    val fileName: String? = null,
    val identifier: String? = null,
    val duration: Int = 0,
    val reply: UserChatMessage? = null
)
