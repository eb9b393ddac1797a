package com.seltafen.fitness.ui.progress.adapter

import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel

/** Hears a check-in row's clicks (isEdit true from its edit button) and the binding of the last row. */
interface DetailCellListener {
    fun onCellEditClicked(checkInDetail: CheckInDetailModel, isEdit: Boolean)
    fun onLastItemLoaded(cell: CheckInDetailCell)
}
