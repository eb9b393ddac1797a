package com.seltafen.fitness.ui.checkin.adapter.delegates

import androidx.recyclerview.widget.GridLayoutManager
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.ItemCheckInDetailBinding
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInPhotosAdapter
import com.seltafen.fitness.ui.checkin.adapter.MeasurementGridAdapter
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import kotlin.jvm.internal.Ref

/** Where a check-in photo strip is shown. */
enum class CheckInImageSource { CHECK_IN_DETAILS }

/** One check-in row per CheckInDetailCell; [count] must hold the list's size before it binds. */
fun checkInDetailDelegate(listener: DetailCellListener, count: Ref.IntRef): AdapterDelegate<List<Cell>> =
    adapterDelegateLayoutContainer<CheckInDetailCell, Cell>(R.layout.item_check_in_detail) {
        val binding = ItemCheckInDetailBinding.bind(itemView)
        bind(
            CheckInDetailBinder(
                binding, this, listener, getScreenWidth(),
                GridLayoutManager(context, 3), MeasurementGridAdapter(), count
            )
        )
    }

/** Expands the open row (the one at HomeActivity.currentParentPosition): its photos shown large. */
internal fun scrollToPosition(binding: ItemCheckInDetailBinding) {
    (binding.rvImages.adapter as? CheckInPhotosAdapter)?.expanded = true
    binding.rvImages.scrollToPosition(0)
}
