package com.seltafen.fitness.ui.chat

import com.seltafen.repository.data.PinMessage

/**
 * Click handler for the pinned-message list, forwarding to
 * [AbstractChatPagedFragment.onPinMessageClicked].
 */
class PinMessageClickHandler(
    private val receiver: AbstractChatPagedFragment<*>,
) : (PinMessage) -> Unit {

    /**
     * Every click is forwarded unchanged, with no filtering here.
     */
    override fun invoke(pinMessage: PinMessage) {
        receiver.onPinMessageClicked(pinMessage)
    }
}
