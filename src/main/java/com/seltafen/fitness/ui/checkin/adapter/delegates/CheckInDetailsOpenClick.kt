/*
 * Open click for rows that cannot be edited: sends the holder's current check-in detail to the
 * listener with the edit flag false, read at click time.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.view.View
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class CheckInDetailsOpenClick(
    private val listener: DetailCellListener,
    private val holder: AdapterDelegateLayoutContainerViewHolder<CheckInDetailCell>
) : (View) -> Unit {
    override fun invoke(view: View) {
        listener.onCellEditClicked(holder.item.checkInDetail, false)
    }
}
