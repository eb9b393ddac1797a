/*
 * Returns an adapter delegate for ExploreTextBelowImageCell tiles. At view creation it finds the
 * image and the two texts and, for vertical lists, widens the row. Each bind loads the image and
 * styles the title by the tile size. It also passes the subtitle's non-blank state to Visibility
 * and wires the tap to the listener.
 */
package com.seltafen.fitness.explore.delegate

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.modules.explore.ExploreTextBelowImageCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.titleFont
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.PlaceHolderVariant
import com.seltafen.fitness.ui.extension.loadImage
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.repository.data.ExploreGridItemType

/** An explore tile with its title and subtitle under the image; a vertical list gives it the full row. */
fun exploreTextBelowImageDelegate(
    listener: ExploreAdapter.ExploreCellClickListener,
    isVerticalList: Boolean = false,
): AdapterDelegate<List<Cell>> =
    adapterDelegateLayoutContainer<ExploreTextBelowImageCell, Cell>(R.layout.item_explore_text_below_image) {
        val image = itemView.findViewById<ImageView>(R.id.iv_image)
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val subTitle = itemView.findViewById<TextView>(R.id.tv_sub_title)
        // isVerticalList is fixed per delegate, so the width is set once when the view is created
        // rather than on each bind.
        if (isVerticalList) itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        bind {
            image.loadImage(item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
            title.setContent(TextContent(item.textTitle, item.tileSize.titleFont(ExploreGridItemType.TEXT_BELOW_IMAGE)))
            // The subtitle text is set even when blank; Visibility only gets whether it has
            // content.
            Visibility(!item.textSubTitle.isNullOrBlank(), subTitle)
            subTitle.setContent(TextContent(item.textSubTitle, Appearance.explore.info))
            // Set on every bind so that a recycled view reports the cell it currently shows, not
            // one from an earlier position.
            itemView.setSafeOnClickListener { listener.onItemClick(item) }
        }
    }
