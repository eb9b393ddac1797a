package com.seltafen.fitness.chat.adapter

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.repository.db.entities.UserChatMessage

/** The chat's messages, one text row each, from the pages submitted to it. */
class ChatPagedAdapter : RecyclerView.Adapter<ChatPagedAdapter.MessageViewHolder>() {

    private val presenter = object : PagingDataPresenter<UserChatMessage>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<UserChatMessage>) {
            notifyDataSetChanged()
        }
    }

    /** Shows the data's messages; returns once a static page (PagingData.from) is presented. */
    suspend fun submitData(pagingData: PagingData<UserChatMessage>) = presenter.collectFrom(pagingData)

    fun snapshot(): ItemSnapshotList<UserChatMessage> = presenter.snapshot()

    override fun getItemCount(): Int = presenter.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(AppCompatTextView(parent.context))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(presenter[position])
    }

    class MessageViewHolder(private val textView: AppCompatTextView) : RecyclerView.ViewHolder(textView) {
        fun bind(message: UserChatMessage?) {
            textView.setContent(TextContent(message?.message, Appearance.chat.messageFont, Colors.fg.primary))
        }
    }
}
