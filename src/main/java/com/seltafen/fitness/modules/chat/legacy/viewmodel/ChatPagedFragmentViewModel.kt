package com.seltafen.fitness.modules.chat.legacy.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.chat.legacy.local.ReplyClickedPayload
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatAttachment
import com.seltafen.fitness.modules.chat.legacy.utils.AudioSpeed
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.fitness.upload.ImageUploadUtils
import com.seltafen.fitness.upload.UploadFile
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.core.GroupChatsRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.db.LocalStore
import com.seltafen.repository.data.PinMessage
import com.seltafen.repository.db.entities.UserChatMessage
import kotlinx.coroutines.launch
import java.io.File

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
    /** The chat whose messages are loaded, where messages are sent. */
    private var groupChatId: String? = null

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
            GroupChatsRepository.updateReadCount(groupChatId)
        }
    }

    /**
     * Loads the chat's messages page by page after those [listed], posting all loaded so far after
     * each page, and keeps them on the device; without a connection the kept ones are posted.
     */
    fun loadMessages(groupChatId: String, listed: List<UserChatMessage> = emptyList()) = viewModelScope.launch {
        this@ChatPagedFragmentViewModel.groupChatId = groupChatId
        val messages = listed.toMutableList()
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

    /** Sends [text] to the chat and lists it after the loaded messages; blank text sends nothing. */
    fun sendMessage(text: String): Boolean {
        val groupChatId = groupChatId?.takeIf { text.isNotBlank() } ?: return false
        GroupChatsRepository.sendMessage(groupChatId, mapOf("message" to text))
        loadMessages(groupChatId, chatMessagesLiveData.value.orEmpty())
        return true
    }

    /**
     * Sends a recording as an audio message, not yet uploaded (uploadStatus 0), and queues its
     * file for upload; the upload marks the message when it ends.
     */
    fun sendAudioAttachment(attachment: AudioChatAttachment) {
        val groupChatId = groupChatId ?: return
        val message = GroupChatsRepository.sendMessage(groupChatId, mapOf("type" to attachment.type.name,
            "fileName" to attachment.fileName, "identifier" to attachment.identifier, "size" to attachment.size,
            "duration" to attachment.duration, "uploadStatus" to 0))
        val file = File(ChatUtils.getChatAudioLocalPath(attachment.identifier, attachment.fileName))
        val upload = UploadFile(Uri.fromFile(file).toString(),
            ChatUtils.getChatAudioStoragePath(groupChatId, attachment.identifier, attachment.fileName), chatPath = message.path)
        ImageUploadUtils.uploadDao.insert(upload)
        ImageUploadUtils.uploadImage(upload)
        loadMessages(groupChatId, chatMessagesLiveData.value.orEmpty())
    }

    companion object {
        const val PAGE_SIZE = 20L
        private const val KIND_MESSAGES = "chat_messages"
    }
}
