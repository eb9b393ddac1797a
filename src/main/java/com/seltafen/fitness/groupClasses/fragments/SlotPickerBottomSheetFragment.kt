/*
 * Builds the sheet as a heading plus one tappable TextView per cell from the activity-shared
 * GroupClassViewModel's slotCells, and sends the tapped cell to onSlotSelected. The rows are built
 * once in onCreateView, so slots that change while the sheet is open are not redrawn.
 */
package com.seltafen.fitness.groupClasses.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.groupClasses.GroupClassViewModel
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Lists the chosen group class's slots, earliest first; a tap picks that slot. */
class SlotPickerBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        fun instance() = SlotPickerBottomSheetFragment()

        /**
         * ServicesDetailFragment uses this too. It gives weekday, day, month and 24-hour time in
         * the device locale, or an empty string for a null date.
         */
        fun format(date: Date?): String = date?.let { SimpleDateFormat("EEE, dd MMM HH:mm", Locale.getDefault()).format(it) }.orEmpty()
    }

    private val viewModel: GroupClassViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = 16.dpToPixels()
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { setContent(TextContent(getString(R.string.gc_pick_slot), Font.title.bh18)) })
            viewModel.slotCells().forEach { cell ->
                addView(TextView(context).apply {
                    setContent(TextContent(format(cell.time), Font.body.regular))
                    // Each slot row gets 16 dp of padding above and below, which spaces the rows
                    // apart.
                    setPadding(0, padding, 0, padding)
                    setSafeOnClickListener { viewModel.onSlotSelected(cell) }
                })
            }
        }
}
