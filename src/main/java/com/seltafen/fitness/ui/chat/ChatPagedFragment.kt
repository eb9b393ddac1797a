package com.seltafen.fitness.ui.chat

import android.os.Bundle
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The messages screen of one group chat; its view model is the activity's, shared with the audio screen. */
class ChatPagedFragment : AbstractChatPagedFragment<ChatPagedFragmentViewModel>() {

    override val viewModel: ChatPagedFragmentViewModel by sharedViewModel()

    companion object {
        fun newInstance(groupChatId: String) = ChatPagedFragment().apply {
            arguments = Bundle().apply { putString(KEY_GROUP_CHAT_ID, groupChatId) }
        }
    }
}
