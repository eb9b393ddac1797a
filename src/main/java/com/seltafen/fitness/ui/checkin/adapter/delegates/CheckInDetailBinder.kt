/*
 * Binds one check-in detail row each time the adapter delegate invokes it, redrawing everything
 * and ignoring payloads. It applies theme colours and connector lines, week and date text, a fresh
 * horizontal photo list, and the shared measurement grid. Icon and click handlers depend on
 * canEdit. A count shared through an IntRef decides when the listener hears that the last row was
 * bound.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.content.res.ColorStateList
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.databinding.ItemCheckInDetailBinding
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInMeasurementCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Shadows
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.checkin.adapter.CheckInPhotosAdapter
import com.seltafen.fitness.ui.checkin.adapter.MeasurementGridAdapter
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.extension.toggleVisibility
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.fitness.views.setShadow
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import kotlin.jvm.internal.Ref

/**
 * count is a mutable box shared with its creator, so the current item count is read at bind time,
 * not at construction.
 */
internal class CheckInDetailBinder(
    private val binding: ItemCheckInDetailBinding,
    private val holder: AdapterDelegateLayoutContainerViewHolder<CheckInDetailCell>,
    private val listener: DetailCellListener,
    private val width: Int,
    private val measurementManager: RecyclerView.LayoutManager,
    private val measurementAdapter: MeasurementGridAdapter,
    private val count: Ref.IntRef
) : (List<Any>) -> Unit {
    /**
     * Payloads are ignored, so a partial update redraws the full row.
     */
    override fun invoke(payloads: List<Any>) {
        binding.viewProgressTop.setBackgroundColor(Colors.connectorLine())
        binding.ivDot.imageTintList = ColorStateList.valueOf(Colors.connectorDot())
        binding.viewProgress.setBackgroundColor(Colors.connectorLine())
        binding.viewProgressBottom.setBackgroundColor(Colors.connectorLine())
        binding.cvCheck.setCardBackgroundColor(Colors.bg.card)
        binding.cvCheck.setShadow(Shadows.large)
        binding.apply {
            clCheckInHeader.visibility = View.GONE
            clCheckDetails.visibility = View.VISIBLE

            // A hidden connector is passed as INVISIBLE rather than GONE.
            viewProgressTop.toggleVisibility(
                holder.item.checkInDetail.showTopConnector,
                viewInvisible = View.INVISIBLE
            )
            viewProgressBottom.toggleVisibility(
                holder.item.checkInDetail.showBottomConnector,
                viewInvisible = View.INVISIBLE
            )

            tvWeek.setContent(
                TextContent(
                    holder.item.checkInDetail.week,
                    Appearance.form.title,
                    Colors.fg.primary
                )
            )
            // Two patterns are given, one without and one with the weekday; DateHelper decides
            // which one applies to the raw date string.
            tvDate.setContent(
                TextContent(
                    DateHelper.formatDate(
                        format = "dd MMM yyyy",
                        otherFormat = "EEE, dd MMM yyyy",
                        dateStr = holder.item.checkInDetail.date
                    ),
                    Appearance.form.title, Colors.fg.primary
                )
            )

            // A new manager and adapter are made on every bind, so a recycled holder never shows
            // the previous row's photos.
            val layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            val adapter = CheckInPhotosAdapter(CheckInImageSource.CHECK_IN_DETAILS, listener, width, 5)
            rvImages.layoutManager = layoutManager
            // No item animator, so rebinding the same row does not animate its photos.
            rvImages.itemAnimator = null
            rvImages.adapter = adapter
            // Photos without poseData are dropped and each cell keeps this row's position; for
            // example, three photos with one lacking poseData give two cells, and none hides the
            // list.
            val photos = holder.item.checkInDetail.photos
                .filter {
                    it.poseData != null
                }.map { photo ->
                    CheckInPhotoCell(photo, holder.adapterPosition)
                }
            if (photos.isEmpty()) {
                rvImages.visibility = View.GONE
            } else {
                rvImages.visibility = View.VISIBLE
                adapter.setData(photos)
            }
            if (HomeActivity.currentParentPosition == holder.adapterPosition) {
                scrollToPosition(this)
            }

            // Unlike the photo list, the measurement grid reuses the manager and adapter passed
            // in, which are reattached on each bind.
            rvValues.layoutManager = measurementManager
            rvValues.adapter = measurementAdapter
            val measurementData = holder.item.checkInDetail.measurementValues
                .filter {
                    // Only positive values survive: [null, 0.0, 72.5] yields one cell.
                    it.value != null && (it.value ?: 0.0) > 0.0
                }.map {
                    CheckInMeasurementCell(it)
                }
            measurementAdapter.setData(measurementData)

            // Editable rows get the pencil icon and an edit click with true; others get an arrow
            // and the open handler.
            if (holder.item.checkInDetail.canEdit) {
                btnEditCheckin.setIcon(holder.context.resources.getDrawable(com.seltafen.fitness.R.drawable.ic_fd_pencil))
                viewEditCheckin.setSafeOnClickListener(EditCheckInDetailClick(listener, holder))
            } else {
                btnEditCheckin.setIcon(holder.context.resources.getDrawable(com.seltafen.fitness.ui.R.drawable.arrow_right))
                clCheckDetails.setSafeOnClickListener(CheckInDetailsOpenClick(listener, holder))
            }

            clCheckDetails.setSafeOnClickListener(CheckInDetailsClick(listener, holder))
            // The surface click opens the detail in non-edit mode.
            clickSurface.setSafeOnClickListener(CheckInSurfaceClick(listener, holder))

            // With count 10, only position 9 reports; it fires again each time that row is
            // rebound.
            if (holder.adapterPosition == count.element - 1) {
                listener.onLastItemLoaded(holder.item)
            }
        }
    }
}
