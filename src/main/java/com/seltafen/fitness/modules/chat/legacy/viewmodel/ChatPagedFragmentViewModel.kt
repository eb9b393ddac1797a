package com.seltafen.fitness.modules.chat.legacy.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.chat.legacy.local.ReplyClickedPayload
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatAttachment
import com.seltafen.fitness.modules.chat.legacy.utils.AudioSpeed
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.core.GroupChatsRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.db.LocalStore
import com.seltafen.repository.data.PinMessage
import com.seltafen.repository.db.entities.UserChatMessage
import kotlinx.coroutines.launch

/**
 * The chat screen's state, shared with the audio screen it opens: the group chat's pinned
 * messages, the pages of messages, and the audio player's speed, close and send requests.
 */
class ChatPagedFragmentViewModel(app: Application) : BaseViewModel(app) {

    /** Each loaded page of messages, for the screen to bind. */
    val chatMessagesLiveData = MutableLiveData<MutableList<UserChatMessage>?>()
    /** Set by the screen when a bound page leaves the list's first row fully in view. */
    var scrollBottom = false
    /** The quoted message to scroll to once the next page is bound. */
    var replyClickedPayload: ReplyClickedPayload? = null

    val audioSpeedMutableLiveData = MutableLiveData<AudioSpeed>()
    val closeAudioChatLiveData = MutableLiveData<Event<Unit>>()
    /** Recorded audio the user chose to send, for the chat's sending to pick up. */
    val audioAttachmentLiveData = MutableLiveData<Event<AudioChatAttachment>>()

    /** The pins in force now, in the chat document's order. */
    val pinMessagesLiveData = MediatorLiveData<List<PinMessage>>()
    /** True while the group chat's pins are loading. */
    val pinProgressLiveData = MutableLiveData<Boolean>()
    private var groupChatLiveData: LiveData<Resource<GroupChatsWrap>>? = null
    /** The group chat's name, for the screen's header. */
    val groupNameLiveData = MutableLiveData<String?>()

    fun loadPinMessages(groupChatId: String) {
        groupChatLiveData?.let { pinMessagesLiveData.removeSource(it) }
        pinProgressLiveData.value = true
        // The user's memberships arrive before the chat's document, which only they let through.
        UserRepository.getCurrentUser()
        val live = GroupChatsRepository.getGroupChatLive(groupChatId)
        groupChatLiveData = live
        pinMessagesLiveData.addSource(live) { resource ->
            pinProgressLiveData.value = false
            groupNameLiveData.value = resource.data()?.groupChats?.name
            pinMessagesLiveData.value = resource.data()?.pinMessages.orEmpty().filter { it.isActive() }
        }
    }

    /**
     * Loads the chat's messages page by page, posting all loaded so far after each page, and keeps
     * them on the device; without a connection the kept ones are posted.
     */
    fun loadMessages(groupChatId: String) = viewModelScope.launch {
        val messages = mutableListOf<UserChatMessage>()
        try {
            do {
                val page = GroupChatsRepository.getMessages(groupChatId, messages.lastOrNull()?.timestamp, PAGE_SIZE)
                messages += page
                chatMessagesLiveData.value = messages.toMutableList()
            } while (page.size.toLong() == PAGE_SIZE)
            LocalStore.write(KIND_MESSAGES, groupChatId, messages)
        } catch (e: Exception) {
            chatMessagesLiveData.value = LocalStore.read(KIND_MESSAGES, groupChatId, Array<UserChatMessage>::class.java)?.toMutableList()
        }
    }

    fun initAudioSpeed() {
        audioSpeedMutableLiveData.value = AudioSpeed.NORMAL
    }

    /** Steps to the next speed, back to the first after the last. */
    fun toggleAudioSpeed() {
        val speeds = AudioSpeed.values()
        val current = audioSpeedMutableLiveData.value ?: AudioSpeed.NORMAL
        audioSpeedMutableLiveData.value = speeds[(current.ordinal + 1) % speeds.size]
    }

    fun closeAudioChat() {
        closeAudioChatLiveData.value = Event(Unit)
    }

    fun sendAudioAttachment(attachment: AudioChatAttachment) {
        audioAttachmentLiveData.value = Event(attachment)
    }

    companion object {
        const val PAGE_SIZE = 20L
        private const val KIND_MESSAGES = "chat_messages"
    }
}
