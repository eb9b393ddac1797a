/*
 * Renders a GroupClassErrorCell as a single red info-font text row through DashTextDelegate. No
 * select listener is passed, so the row never takes taps.
 */
package com.seltafen.fitness.groupClasses.delegate

import android.view.View
import com.seltafen.fitness.home.common.DashTextDelegate
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.ui.cell.Cell

/** A row telling why the classes or bookings could not be shown. */
data class GroupClassErrorCell(val message: String) : Cell

class GroupClassErrorDelegate :
    DashTextDelegate<GroupClassErrorCell>(GroupClassErrorCell::class.java, null) {
    override fun contents(item: GroupClassErrorCell, view: View) = arrayOf(TextContent(item.message, Font.body.info, Colors.red))
}
