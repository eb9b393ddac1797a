package com.seltafen.repository.db.entities

/** One chat message as the chat screen lists it: its text, and when it was sent (ms). */
data class UserChatMessage(
    val id: String,
    val message: String? = null,
    val timestamp: Long = 0L
)
