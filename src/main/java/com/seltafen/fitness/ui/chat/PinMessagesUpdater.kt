package com.seltafen.fitness.ui.chat

import com.seltafen.fitness.databinding.FragmentChatMessagesBinding
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.repository.data.PinMessage

/**
 * Updates UI when pinned messages list changes.
 *
 * Shows/hides the pin banner and tabs and passes the pins to the adapter.
 */
class PinMessagesUpdater(
    private val binding: FragmentChatMessagesBinding,
    private val fragment: AbstractChatPagedFragment<*>,
) : (List<PinMessage>) -> Unit {

    override fun invoke(pins: List<PinMessage>) {
        Visibility(pins.isNotEmpty(), binding.layoutPinMessage)
        // Tabs appear only with two or more pins. A single pin shows the banner alone.
        Visibility(pins.size > 1, binding.tlPinMessage)
        // If there is no adapter, visibility still updates but the pins go nowhere.
        fragment.pinMessageAdapter?.updatePinMessages(pins)
    }
}
