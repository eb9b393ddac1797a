/*
 * Shows a check-in's pose photos as square image views built in code, with no layout file. Data
 * comes in through setData and the expanded flag, and both rebind every item. Each bind sizes the
 * view from the width and the current mode, so changing the mode resizes every photo.
 */
package com.seltafen.fitness.ui.checkin.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.ui.checkin.adapter.delegates.CheckInImageSource
import com.seltafen.fitness.ui.extension.PlaceHolderVariant
import com.seltafen.fitness.ui.extension.loadImage
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener

/**
 * A check-in's pose photos in a strip: square thumbnails, [columns] to the [width]; once expanded
 * (the open row), two to the width.
 */
class CheckInPhotosAdapter(
    val source: CheckInImageSource,
    val listener: DetailCellListener,
    private val width: Int,
    private val columns: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var photos = listOf<CheckInPhotoCell>()

    var expanded = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setData(list: List<CheckInPhotoCell>) {
        photos = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(AppCompatImageView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Integer division: with a width of 1080 and 3 columns each side is 360, and 540 when
        // expanded; any remainder pixels stay unused. columns must be above 0 while not expanded.
        val size = width / if (expanded) 2 else columns
        (holder.itemView as ImageView).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // A photo without pose data passes a null address, and the view then shows the dark
            // placeholder picture.
            loadImage(photos[position].photo.poseData?.imageData, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
        }
    }

    override fun getItemCount() = photos.size
}
