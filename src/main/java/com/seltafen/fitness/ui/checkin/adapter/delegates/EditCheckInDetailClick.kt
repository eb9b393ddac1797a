/*
 * Edit click for editable rows, and the only handler here that passes true as the edit flag with
 * the holder's current check-in detail, read when clicked.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.view.View
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class EditCheckInDetailClick(
    private val listener: DetailCellListener,
    private val holder: AdapterDelegateLayoutContainerViewHolder<CheckInDetailCell>
) : (View) -> Unit {
    override fun invoke(view: View) {
        listener.onCellEditClicked(holder.item.checkInDetail, true)
    }
}
