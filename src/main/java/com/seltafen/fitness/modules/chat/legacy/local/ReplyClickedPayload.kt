package com.seltafen.fitness.modules.chat.legacy.local

import com.seltafen.repository.db.entities.UserChatMessage

/** A tap on a reply's quote: the message it quotes, to scroll to. */
data class ReplyClickedPayload(val reply: UserChatMessage?)
