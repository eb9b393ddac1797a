/*
 * Draws a TextOnImageDashCardCell on DashCardViewHolder with the on-image layout. The title uses
 * the tile size's font for text over an image and the current page style's colour. The owner sets
 * width mode, columns, aspect and tile size through the setters, which are read at each bind. They
 * default to one column, no aspect, md tiles and not full width.
 */
package com.seltafen.fitness.home.common

import android.view.ViewGroup
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.dashboard.TextOnImageDashCardCell
import com.seltafen.fitness.theme.PageStyle
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.titleFont
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/** A dashboard card with its title over the image; a rail of one card gives it the full row. */
class TextOnImageDashCardDelegate(private val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<TextOnImageDashCardCell, Cell, DashCardViewHolder>() {

    private var fullWidth = false
    private var cols = 1f
    private var aspect = 0f
    private var tileSize = ExploreSizeConfig.TileSize.md

    fun setFullWidth(fullWidth: Boolean) { this.fullWidth = fullWidth }
    fun setCols(cols: Float) { this.cols = cols }
    fun setAspect(aspect: Float) { this.aspect = aspect }
    fun setTileSize(tileSize: ExploreSizeConfig.TileSize) { this.tileSize = tileSize }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is TextOnImageDashCardCell

    override fun onCreateViewHolder(parent: ViewGroup) = DashCardViewHolder(parent, R.layout.cell_dash_card_on_image)

    override fun onBindViewHolder(item: TextOnImageDashCardCell, holder: DashCardViewHolder, payloads: MutableList<Any>) {
        // With cols 2, aspect 1.5 and a 1080 px screen, the card is 540 px wide and the image 360
        // px tall. fullWidth makes the card match its parent and sizes the image from the whole
        // screen width.
        holder.size(cols, aspect, fullWidth)
        holder.bind(item, item.imageUrl, TextContent(item.title, tileSize.titleFont(ExploreGridItemType.TEXT_OVER_IMAGE), PageStyle.current.homeItemTextOverImageTitleColor), onCellSelectListener)
    }
}
