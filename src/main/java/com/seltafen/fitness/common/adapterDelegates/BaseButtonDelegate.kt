/*
 * Draws BaseButtonCell rows as full-width buttons made in code. The cell's title is the label, and
 * every tap goes to the one onClick the delegate was built with.
 */
package com.seltafen.fitness.common.adapterDelegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.BaseButtonCell

/** A full-width button row; a tap runs onClick. */
class BaseButtonDelegate(val onClick: () -> Unit) :
    AbsListItemAdapterDelegate<BaseButtonCell, Cell, BaseButtonDelegate.ButtonViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is BaseButtonCell

    override fun onCreateViewHolder(parent: ViewGroup) = ButtonViewHolder(MaterialButton(parent.context).apply {
        // The sides get 15dp and the top and bottom 30dp, each turned into pixels by dpToPixels.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { setMargins(15.dpToPixels(), 30.dpToPixels(), 15.dpToPixels(), 30.dpToPixels()) }
    })

    /**
     * Payloads are ignored, so each bind fully redraws. The listener does not pass the cell, so
     * rows of several button cells all run the same onClick.
     */
    override fun onBindViewHolder(item: BaseButtonCell, holder: ButtonViewHolder, payloads: MutableList<Any>) {
        holder.button.setBackgroundColor(Colors.tints.workout)
        holder.button.setContent(TextContent(item.title, Appearance.list.cta, Colors.bg.primary))
        holder.button.setOnClickListener { onClick() }
    }

    class ButtonViewHolder(val button: MaterialButton) : RecyclerView.ViewHolder(button)
}
