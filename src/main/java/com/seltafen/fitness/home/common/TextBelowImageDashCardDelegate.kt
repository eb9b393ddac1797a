package com.seltafen.fitness.home.common

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.dashboard.TextBelowImageDashCardCell
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.titleFont
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.extension.PlaceHolderVariant
import com.seltafen.fitness.ui.extension.loadImage
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/** A dashboard card with its title under the image; a rail shows `cols` of them across the screen. */
class TextBelowImageDashCardDelegate(private val onCellSelectListener: OnCellSelectListener, cols: Int = 1) :
    AbsListItemAdapterDelegate<TextBelowImageDashCardCell, Cell, DashCardViewHolder>() {

    private var cols = cols.toFloat()
    private var aspect = 0f
    private var tileSize = ExploreSizeConfig.TileSize.md

    fun setCols(cols: Float) { this.cols = cols }
    fun setAspect(aspect: Float) { this.aspect = aspect }
    fun setTileSize(tileSize: ExploreSizeConfig.TileSize) { this.tileSize = tileSize }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is TextBelowImageDashCardCell

    override fun onCreateViewHolder(parent: ViewGroup) = DashCardViewHolder(parent)

    override fun onBindViewHolder(item: TextBelowImageDashCardCell, holder: DashCardViewHolder, payloads: MutableList<Any>) {
        holder.size(cols, aspect, false)
        holder.bind(item, item.imageUrl, TextContent(item.title, tileSize.titleFont(ExploreGridItemType.TEXT_BELOW_IMAGE)), onCellSelectListener)
    }
}

/** The holder the dashboard card delegates share: an image and a title (under it unless the layout puts it over it), tapped as one. */
class DashCardViewHolder(parent: ViewGroup, layout: Int = R.layout.cell_dash_card) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
    private val image = itemView.findViewById<ImageView>(R.id.iv_image)
    private val title = itemView.findViewById<TextView>(R.id.tv_title)

    /** Full width takes the row; otherwise the screen is split into `cols` cards. A positive aspect (width / height) sets the image height. */
    fun size(cols: Float, aspect: Float, fullWidth: Boolean) {
        val width = if (fullWidth || cols <= 0f) screenWidth else (screenWidth / cols).toInt()
        itemView.layoutParams.width = if (fullWidth) ViewGroup.LayoutParams.MATCH_PARENT else width
        if (aspect > 0f) image.layoutParams.height = (width / aspect).toInt()
    }

    fun bind(cell: Cell, imageUrl: String?, content: TextContent, listener: OnCellSelectListener) {
        image.loadImage(imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
        title.setContent(content)
        itemView.setSafeOnClickListener { listener.onCellSelected(cell) }
    }
}
