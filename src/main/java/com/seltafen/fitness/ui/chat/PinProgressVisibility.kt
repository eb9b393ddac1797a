package com.seltafen.fitness.ui.chat

import com.seltafen.fitness.databinding.FragmentChatMessagesBinding
import com.seltafen.fitness.support.utils.Visibility

/**
 * Wrapper to manage progress bar visibility for pin operations.
 */
class PinProgressVisibility(
    private val binding: FragmentChatMessagesBinding,
) : (Boolean) -> Unit {

    /**
     * true shows the progress bar and false hides it. Nothing else changes.
     */
    override fun invoke(show: Boolean) {
        Visibility(show, binding.progressBar)
    }

}
