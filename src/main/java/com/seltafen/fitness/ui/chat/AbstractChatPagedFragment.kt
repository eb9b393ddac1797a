/*
 * Builds a group chat screen from the fragment's arguments and wires the view model's live data
 * into the views. viewInitialization sets up the pin pager and the message list, then asks the
 * view model for pins and messages only when a group chat id argument is present; the results come
 * back through the observed live data. Each later view access goes through _binding and returns
 * early when it is null, so callbacks that arrive after the view is gone do nothing. Audio runs as
 * a child fragment in fg_audio_chat_container: openAudioChat adds it, and a close event from the
 * view model removes it.
 */
package com.seltafen.fitness.ui.chat

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayoutMediator
import com.seltafen.fitness.R
import com.seltafen.fitness.chat.adapter.ChatPagedAdapter
import com.seltafen.fitness.chat.adapter.PinMessagePagerAdapter
import com.seltafen.fitness.databinding.FragmentChatMessagesBinding
import com.seltafen.fitness.databinding.LayoutPinTabBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.chat.legacy.local.ReplyClickedPayload
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatMode
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.utils.startBrowserInternalWithUrl
import com.seltafen.fitness.utils.startBrowserWithUrl
import com.seltafen.fitness.utils.startWebViewWithDocumentUrl
import com.seltafen.fitness.views.DialogPopup
import com.seltafen.repository.data.ExploreEntrySubType
import com.seltafen.repository.data.PinMessage
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date

/**
 * A group chat's messages screen: the pinned messages pager with its tabs above the messages, each
 * page of messages the view model posts, the message bar that sends, and the audio screen opened
 * over it from the attachment sheet (to record) or from a voice message (to play).
 */
abstract class AbstractChatPagedFragment<VM : ChatPagedFragmentViewModel> :
    BaseFragment<VM, FragmentChatMessagesBinding>() {

    /**
     * Created in setupPinMessages, which viewInitialization calls.
     */
    var pinMessageAdapter: PinMessagePagerAdapter? = null
    /**
     * Its two callbacks send taps on a voice message and on a reply quote back into this fragment.
     */
    val chatPagedAdapter = ChatPagedAdapter(::playAudioMessage, ::showRepliedMessage)
    /** Set once a page of messages has been bound. */
    var isLoadMore = false

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentChatMessagesBinding.inflate(inflater, container, false)

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val binding = _binding ?: return
        setupPinMessages(binding)
        binding.rvChat.layoutManager = LinearLayoutManager(context)
        binding.rvChat.adapter = chatPagedAdapter
        // Each posted page is bound in a coroutine tied to the view's lifecycle, so the binding
        // work stops when the view is destroyed.
        viewModel.chatMessagesLiveData.observe(viewLifecycleOwner) {
            viewLifecycleOwner.lifecycleScope.launch { setupChatMessages(this@AbstractChatPagedFragment, it, binding) }
        }
        binding.ivBack.setOnClickListener { activity?.onBackPressed() }
        binding.ivSend.setOnClickListener {
            // The field is cleared only when sendMessage returns true, so a rejected message stays
            // in the box to edit.
            if (viewModel.sendMessage(binding.etMessage.text.toString())) binding.etMessage.text = null
        }
        binding.vShadowBg.setBackgroundColor(Colors.fg.primaryOpacity2)
        binding.bottomSheetAttachment.setBackgroundColor(Colors.bg.popup)
        binding.tvMicroPhone.setContent(TextContent(context?.keyToString("microphone", R.string.microphone), Appearance.chat.textViewFont, Colors.fg.primary))
        binding.tvCancel.setContent(TextContent(context?.keyToString("cancel", R.string.cancel), Appearance.chat.textViewFont, Colors.fg.primary))
        // The attachment sheet and its shadow show and hide together; cancel hides them, and
        // microphone hides them and then opens the recorder.
        binding.ivAttachment.setOnClickListener { showAttachmentSheet(true) }
        binding.layoutCancel.setOnClickListener { showAttachmentSheet(false) }
        binding.layoutMicroPhone.setOnClickListener {
            showAttachmentSheet(false)
            openAudioChat()
        }
        viewModel.closeAudioChatLiveData.observe(viewLifecycleOwner, EventObserver { closeAudioChat() })
        viewModel.groupNameLiveData.observe(viewLifecycleOwner) { binding.groupNameTv.text = it }
        // Without a group chat id argument, neither pins nor messages are requested.
        arguments?.getString(KEY_GROUP_CHAT_ID)?.let {
            viewModel.loadPinMessages(it)
            viewModel.loadMessages(it)
        }
    }

    private fun setupPinMessages(binding: FragmentChatMessagesBinding) {
        val adapter = PinMessagePagerAdapter(emptyList(), PinMessageClickHandler(this))
        pinMessageAdapter = adapter
        binding.vpPinMessage.adapter = adapter
        val tabSelectedListener = PinTabSelectedListener()
        binding.tlPinMessage.addOnTabSelectedListener(tabSelectedListener)
        // One small bar per pin; the mediator keeps tab and page in step both ways.
        TabLayoutMediator(binding.tlPinMessage, binding.vpPinMessage) { tab, _ ->
            val tabBinding = LayoutPinTabBinding.inflate(layoutInflater, binding.tlPinMessage, false)
            tab.customView = tabBinding.root
            // The tab keeps its inflated binding in its tag, so its views can be reached from the
            // tab later.
            tab.tag = tabBinding
            // Calling onTabUnselected directly gives each new tab the unselected look before any
            // selection event arrives.
            tabSelectedListener.onTabUnselected(tab)
        }.attach()
        // The pin list and the loading indicator come from separate live data.
        viewModel.pinMessagesLiveData.observe(viewLifecycleOwner, PinMessagesUpdater(binding, this))
        viewModel.pinProgressLiveData.observe(viewLifecycleOwner, PinProgressVisibility(binding))
    }

    /** Opens what the pin holds: its link, its first document or video, or its text. */
    open fun onPinMessageClicked(pinMessage: PinMessage) {
        val activity = activity ?: return
        // A matching type whose link or first attachment is missing does nothing. Any other type
        // shows the title and description in a dialog, with a missing description shown blank.
        when (ExploreEntrySubType.getByName(pinMessage.type)) {
            ExploreEntrySubType.RESOURCE_LINK -> pinMessage.link?.let { activity.startBrowserInternalWithUrl(it) }
            ExploreEntrySubType.RESOURCE_EXTERNAL_LINK -> pinMessage.link?.let { activity.startBrowserWithUrl(it) }
            ExploreEntrySubType.RESOURCE_DOCUMENT -> pinMessage.document?.firstOrNull()?.let {
                activity.startWebViewWithDocumentUrl(activity, it.type, it.url, pinMessage.title)
            }
            ExploreEntrySubType.RESOURCE_VIDEO -> pinMessage.media?.firstOrNull()?.let {
                startActivity(Intent(activity, VideoPlayerActivity::class.java).putExtra(VIDEO_MEDIA, it))
            }
            else -> DialogPopup.setTitle(pinMessage.title)
                .setMessage(pinMessage.description.orEmpty())
                .show(childFragmentManager)
        }
    }

    /** Shows the message bar, or in its place the notice that chat is off for this user. */
    fun enableChat(enable: Boolean) {
        // Exactly one of the message bar and the disabled notice is visible at a time.
        val binding = _binding ?: return
        Visibility(enable, binding.bottomView)
        Visibility(!enable, binding.tvChatDisable)
    }

    /** Labels the list with the day of its first visible message. */
    fun setFloatingDate(adapter: ChatPagedAdapter) {
        val binding = _binding ?: return
        val layoutManager = binding.rvChat.layoutManager as? LinearLayoutManager
        // When there is no layout manager, or no item is visible (the position is -1), the first
        // message is used; if the snapshot is empty, the call ends without showing a date.
        val position = layoutManager?.findFirstVisibleItemPosition()?.takeIf { it >= 0 } ?: 0
        val message = adapter.snapshot().getOrNull(position) ?: return
        // DateHelper.format defaults to Locale.US, so the day is written as two-digit day, English
        // short month and four-digit year.
        binding.tvTopTime.setContent(
            TextContent(
                DateHelper.format("dd MMM yyyy", Date(message.timestamp)),
                Appearance.chat.dateFont,
                Colors.fg.primary
            )
        )
        Visibility(true, binding.mcvTopTime)
    }

    /** Plays a voice message: its local copy where there is one, else the uploaded file. */
    private fun playAudioMessage(message: UserChatMessage) {
        // A message without an identifier or a file name cannot be located, so it is ignored.
        val identifier = message.identifier ?: return
        val fileName = message.fileName ?: return
        val local = ChatUtils.getChatAudioLocalPath(identifier, fileName)
        // A local copy plays straight from its path, with no network call.
        if (File(local).exists()) return openAudioChat(local, AudioChatMode.DIRECT_AUDIO_PLAY)
        val groupChatId = arguments?.getString(KEY_GROUP_CHAT_ID) ?: return
        // Otherwise the file's download URL is requested from Firebase Storage, and the player
        // opens only once the URL arrives.
        FirebaseStorage.getInstance().getReference(ChatUtils.getChatAudioStoragePath(groupChatId, identifier, fileName))
            .downloadUrl.addOnSuccessListener { openAudioChat(it.toString(), AudioChatMode.DIRECT_AUDIO_PLAY) }
    }

    /** Binds the loaded messages again with the reply's quote to go to, which [setupChatMessages] finds or says is not loaded. */
    private fun showRepliedMessage(message: UserChatMessage) {
        // The payload is set first, so it is already in place when the re-posted value reaches the
        // observer.
        viewModel.replyClickedPayload = ReplyClickedPayload(message.reply)
        // Re-posting the current value makes the observer bind the same messages again, this time
        // with the reply payload set.
        viewModel.chatMessagesLiveData.value = viewModel.chatMessagesLiveData.value
    }

    private fun showAttachmentSheet(show: Boolean) {
        val binding = _binding ?: return
        Visibility(show, binding.bottomSheetAttachment, binding.vShadowBg)
    }

    /** Shows the audio screen over the chat: recording by default, or playing the given file. */
    fun openAudioChat(audioFilePath: String = "", mode: AudioChatMode = AudioChatMode.RECORD_PLAY_SEND) {
        val binding = _binding ?: return
        Visibility(true, binding.fgAudioChatContainer)
        // Using replace keeps no more than one audio fragment in the container.
        childFragmentManager.beginTransaction()
            .replace(R.id.fg_audio_chat_container, AudioChatPlayerFragment.newInstance(audioFilePath, mode))
            .commit()
    }

    private fun closeAudioChat() {
        Visibility(false, _binding?.fgAudioChatContainer)
        // Only the fragment in the container is removed; when there is none, the container is just
        // hidden.
        childFragmentManager.findFragmentById(R.id.fg_audio_chat_container)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    companion object {
        /**
         * Argument key for the group chat id; without it the screen loads nothing.
         */
        const val KEY_GROUP_CHAT_ID = "group_chat_id"
    }
}
