/*
 * Loads a message list into a chat fragment: it resets the fragment's paging and scroll flags,
 * enables chat from the current user's flag, submits the messages to the paged adapter as one
 * static page, and swaps the list for a placeholder when it is empty. Afterwards it records
 * whether the list sits at its top and, if a reply was clicked, jumps to the quoted message using
 * the adapter snapshot just submitted.
 */
package com.seltafen.fitness.ui.chat

import android.view.View
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.databinding.FragmentChatMessagesBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.db.entities.UserChatMessage

suspend fun setupChatMessages(
    chatFragment: AbstractChatPagedFragment<*>,
    messages: MutableList<UserChatMessage>?,
    binding: FragmentChatMessagesBinding
) {
    chatFragment.isLoadMore = true
    chatFragment.viewModel.scrollBottom = false
    val currentUser = UserRepository.getCurrentUser()
    // A missing user or user record counts as false, so chat is disabled.
    chatFragment.enableChat(currentUser?.user?.enable_chat == true)
    // A null list becomes an empty page, so the old items are replaced either way.
    chatFragment.chatPagedAdapter.submitData(PagingData.from(messages ?: emptyList()))
    Visibility(!messages.isNullOrEmpty(), binding.rvChat)
    Visibility(messages.isNullOrEmpty(), binding.placeholderIv, binding.placeholderTv)
    if (messages.isNullOrEmpty()) {
        chatFragment._binding?.mcvTopTime?.visibility = View.GONE
    } else {
        chatFragment.setFloatingDate(chatFragment.chatPagedAdapter)
    }
    if (messages.isNullOrEmpty()) {
        Visibility(false, binding.mcvFab)
    }
    val user = UserRepository.getCurrentUser()
    binding.placeholderTv.setContent(
        TextContent(
            when {
                // Support channels get their own empty-state text; a null context passes null text
                // instead.
                user?.dmIsSupportChannel == true -> chatFragment.context?.keyToString(
                    "noMessageInSupportChannel",
                    R.string.noMessageInSupportChannel
                )
                else -> chatFragment.context?.keyToString(
                    "noMessagesToShowError",
                    R.string.noMessagesToShowError
                )
            },
            Font.title.h17,
            Colors.fg.primary
        )
    )

    // Check if RecyclerView is at top (index 0 is visible at top)
    val layoutManager = binding.rvChat.layoutManager as? LinearLayoutManager
    // Without a LinearLayoutManager this compares null with 0, so the flag stays false.
    val isAtTop = layoutManager?.findFirstCompletelyVisibleItemPosition() == 0
    if (isAtTop) {
        chatFragment.viewModel.scrollBottom = true
    }
    // Scroll to the replied-to message when a reply was clicked
    if (chatFragment.viewModel.replyClickedPayload != null) {
        val itemsList = chatFragment.chatPagedAdapter.snapshot().items
        val position = itemsList.indexOfFirst { it.id == chatFragment.viewModel.replyClickedPayload?.reply?.id }
        if (position >= 0) {
            // For example, a reply at position 10 jumps instantly to 7, then smooth-scrolls the
            // last three rows to 10 after layout.
            val offsetPosition = position - 3
            binding.rvChat.scrollToPosition(offsetPosition)

            // Delay smooth scroll to ensure layout is measured using post
            binding.rvChat.post {
                binding.rvChat.smoothScrollToPosition(position)
            }
        } else {
            chatFragment.context
                ?.keyToString("replyUnavailableMessage", R.string.replyUnavailableMessage)
                ?.let { chatFragment.showToast(it) }
        }
        // Cleared in both branches so the jump or toast happens once per click.
        chatFragment.viewModel.replyClickedPayload = null
    }
}
