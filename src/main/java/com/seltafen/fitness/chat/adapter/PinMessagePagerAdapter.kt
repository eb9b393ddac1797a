/*
 * Shows pinned chat messages as pages of a RecyclerView, one card per message with a type icon, a
 * themed title and a click callback. The adapter holds the current list and hands each item to its
 * view holder, which picks the icon from the message type and forwards taps to the callback given
 * at construction.
 */
package com.seltafen.fitness.chat.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.LayoutPinMessageBinding
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.repository.data.ExploreEntrySubType
import com.seltafen.repository.data.PinMessage

class PinMessagePagerAdapter(
    private var pinMessages: List<PinMessage>,
    private val onItemClickListener: ((PinMessage) -> Unit)
) :
    RecyclerView.Adapter<PinMessagePagerAdapter.PinMessageViewHolder>() {

    /**
     * Swaps in the new list wholesale and redraws every item without diffing, so unchanged pages
     * are rebound too.
     */
    fun updatePinMessages(messages: List<PinMessage>) {
        pinMessages = messages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinMessageViewHolder {
        val binding =
            LayoutPinMessageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        // Every holder shares the adapter's single click callback.
        return PinMessageViewHolder(binding, onItemClickListener)
    }

    override fun onBindViewHolder(holder: PinMessageViewHolder, position: Int) {
        holder.bind(pinMessages[position])
    }

    override fun getItemCount(): Int = pinMessages.size

    class PinMessageViewHolder(
        val binding: LayoutPinMessageBinding,
        val onItemClickListener: ((PinMessage) -> Unit)
    ) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Compares the raw type string with ExploreEntrySubType values: both link kinds share one
         * icon, and any string that matches none of them gets the text icon.
         */
        private fun getImageFromType(type: String): Int {
            return when (type) {
                ExploreEntrySubType.RESOURCE_EXTERNAL_LINK.value,
                ExploreEntrySubType.RESOURCE_LINK.value -> R.drawable.pin_type_link

                ExploreEntrySubType.RESOURCE_DOCUMENT.value -> R.drawable.pin_type_doc
                ExploreEntrySubType.RESOURCE_VIDEO.value -> R.drawable.pin_type_video

                else -> R.drawable.pin_type_text
            }
        }

        fun bind(pinMessage: PinMessage) {
            binding.apply {
                ivPinType.setImageResource(getImageFromType(pinMessage.type))
                // One prominent tint is applied over whichever icon was chosen, so all pin types
                // show in the same color.
                ivPinType.imageTintList = ColorStateList.valueOf(com.seltafen.fitness.theme.Colors.iconTintProminent)
                tvTitle.setContent(
                    TextContent(
                        text = pinMessage.title,
                        appearance = com.seltafen.fitness.theme.Appearance.chat.pinMessageFont,
                        textColor = com.seltafen.fitness.theme.Colors.fg.primary
                    )
                )
                // The listener captures the message from this bind, so a recycled holder reports
                // the item it currently shows.
                root.setSafeOnClickListener {
                    onItemClickListener(pinMessage)
                }
            }
        }
    }
}
