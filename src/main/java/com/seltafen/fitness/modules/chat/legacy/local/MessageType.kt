package com.seltafen.fitness.modules.chat.legacy.local

/** What a chat message carries. */
enum class MessageType {
    AUDIO
}
