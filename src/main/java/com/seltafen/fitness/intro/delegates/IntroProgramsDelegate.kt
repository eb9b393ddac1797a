/*
 * Renders an IntroProgramsCell as a row holding a nested RecyclerView of program cards, an
 * explore-free button and a purchase button. The outer IntroAdapter supplies both listeners. Each
 * bind builds a fresh IntroProgramsAdapter from the cell's programs and routes button taps back
 * through onIntroProgramsListener together with the bound cell.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.ItemIntroProgramsListBinding
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.intro.IntroProgramsCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.intro.adapters.IntroProgramsAdapter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.views.SpaceItemDecoration
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class IntroProgramsDelegate(
    val onIntroProgramsListener: IntroAdapter.OnIntroProgramsListener,
    val exploreListener: ExploreAdapter.ExploreCellClickListener,
) :
    AbsListItemAdapterDelegate<IntroProgramsCell, Cell, IntroProgramsDelegate.IntroProgramsViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is IntroProgramsCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroProgramsViewHolder {
        return IntroProgramsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_intro_programs_list, parent, false
            )
        )
    }

    override fun onBindViewHolder(
        item: IntroProgramsCell,
        holder: IntroProgramsViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    /**
     * The holder is inner so bind can reach the delegate's listeners. The binding is created once
     * per view and reused each time the holder is recycled.
     */
    inner class IntroProgramsViewHolder(
        itemView: View,
        private val itemIntroProgramsListBinding: ItemIntroProgramsListBinding =
            ItemIntroProgramsListBinding.bind(itemView)
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: IntroProgramsCell) {
            // A new adapter on every bind replaces whatever the recycled view showed before, so no
            // programs from the previous cell linger.
            val adapter = IntroProgramsAdapter(onIntroProgramsListener, exploreListener)
            adapter.setData(item.programs)

            itemIntroProgramsListBinding.recyclerView.adapter = adapter

            // Holders are recycled, so without this check every bind would add another
            // SpaceItemDecoration and widen the gaps each time.
            if (itemIntroProgramsListBinding.recyclerView.itemDecorationCount < 1) {
                itemIntroProgramsListBinding.recyclerView.addItemDecoration(
                    SpaceItemDecoration(
                        itemIntroProgramsListBinding.root.context.resources.getDimensionPixelOffset(
                            R.dimen.card_margin_end
                        ), 0
                    )
                )
            }
            // A null trailTitle leaves the previous title in place, but isFreeTrial below is then
            // false as well.
            item.trailTitle?.let { itemIntroProgramsListBinding.exploreFreeBtn.setTitle(it) }

            // Both values must be non-empty. For example, trailLink null with trailTitle set gives
            // false, and that false is what reaches Visibility for the button.
            val isFreeTrial = !item.trailLink.isNullOrEmpty() &&
                    !item.trailTitle.isNullOrEmpty()

            Visibility(isFreeTrial, itemIntroProgramsListBinding.exploreFreeBtn)

            itemIntroProgramsListBinding.exploreFreeBtn.setOnClickListener {
                onIntroProgramsListener.onExploreFreeWorkouts(item)
            }

            itemIntroProgramsListBinding.purchaseBtn.setTitle(
                keyToString(
                    itemIntroProgramsListBinding.root.context,
                    "purchaseButton",
                    R.string.purchaseButton
                )
            )
            // The listener receives the whole cell rather than an id, the same as the explore
            // button.
            itemIntroProgramsListBinding.purchaseBtn.setOnClickListener {
                onIntroProgramsListener.onPurchaseNowClicked(item)
            }
        }
    }
}
