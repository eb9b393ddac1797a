/*
 * Click handler that passes the bound row's check-in detail to the listener with the edit flag
 * false, reading holder.item when clicked, so a recycled holder reports its current item.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.view.View
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class CheckInDetailsClick(
    private val listener: DetailCellListener,
    private val holder: AdapterDelegateLayoutContainerViewHolder<CheckInDetailCell>
) : (View) -> Unit {
    override fun invoke(view: View) {
        listener.onCellEditClicked(holder.item.checkInDetail, false)
    }
}
