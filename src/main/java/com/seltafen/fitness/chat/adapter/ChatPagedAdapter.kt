/*
 * Shows paged chat messages in rows built in code rather than from a layout. Pages arrive through
 * submitData into a PagingDataPresenter, which supplies items to getItemCount and onBindViewHolder
 * and also triggers redraws. Each holder owns a quote view and a text view stacked in one vertical
 * row. bind fills them from one message, which is null while a placeholder stands in its place.
 */
package com.seltafen.fitness.chat.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.chat.legacy.local.MessageType
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.repository.db.entities.UserChatMessage

/**
 * The chat's messages, one row each from the pages submitted to it: a reply's quote above its
 * text, a voice message as such with its length. Taps on a voice message and on a quote go to
 * [onAudioClicked] and [onReplyClicked].
 */
class ChatPagedAdapter(
    private val onAudioClicked: (UserChatMessage) -> Unit,
    private val onReplyClicked: (UserChatMessage) -> Unit
) : RecyclerView.Adapter<ChatPagedAdapter.MessageViewHolder>() {

    /**
     * Every paging event, whatever its kind, redraws the whole list, so inserts and drops get no
     * item animations.
     */
    private val presenter = object : PagingDataPresenter<UserChatMessage>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<UserChatMessage>) {
            notifyDataSetChanged()
        }
    }

    /** Shows the data's messages; returns once a static page (PagingData.from) is presented. */
    suspend fun submitData(pagingData: PagingData<UserChatMessage>) = presenter.collectFrom(pagingData)

    /**
     * The presenter's items as loaded now, with null at placeholder positions not yet loaded.
     */
    fun snapshot(): ItemSnapshotList<UserChatMessage> = presenter.snapshot()

    override fun getItemCount(): Int = presenter.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // Reading through the presenter also reports the access to Paging, so it can load pages
        // near this position; the item is null for a placeholder.
        holder.bind(presenter[position])
    }

    inner class MessageViewHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        private val quote = AppCompatTextView(row.context).also(row::addView)
        private val textView = AppCompatTextView(row.context).also(row::addView)

        fun bind(message: UserChatMessage?) {
            Visibility(message?.reply != null, quote)
            quote.setContent(TextContent(message?.reply?.message, Appearance.chat.messageFont, Colors.fg.gray))
            quote.setOnClickListener { message?.let(onReplyClicked) }
            // Only a message whose type string equals the AUDIO name counts as voice; for a
            // placeholder, both voice and text end up null.
            val voice = message?.takeIf { it.type == MessageType.AUDIO.name }
            val text = voice?.let {
                // The duration is split by 60 into whole and remaining units, so 125 gives 2 and 5
                // for the format string.
                itemView.context.keyToString("voiceMessage", R.string.voiceMessage).format(it.duration / 60, it.duration % 60)
            } ?: message?.message
            textView.setContent(TextContent(text, Appearance.chat.messageFont, Colors.fg.primary))
            // Non-voice rows get a null listener, which clears one left by a voice message this
            // recycled holder showed before.
            textView.setOnClickListener(voice?.let { View.OnClickListener { onAudioClicked(voice) } })
        }
    }
}
