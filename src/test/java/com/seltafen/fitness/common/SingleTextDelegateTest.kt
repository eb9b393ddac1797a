/*
 * Checks that SingleTextDelegate renders four different cell types in one list, each with a title
 * it derives from that cell, and that it passes taps only for some of them. An RMInfoCell with id
 * manual is expected to read Set 1RM. The last LocationPickerCell is expected to hide its divider.
 * A DashboardDetailCell with dayIndex 9 and name Legs is expected to read W2•D3•Legs.
 */
package com.seltafen.fitness.common

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.common.adapter.FDRecyclerListAdapter
import com.seltafen.fitness.common.adapterDelegates.SingleTextDelegate
import com.seltafen.fitness.databinding.CellSingleTextBinding
import com.seltafen.fitness.modules.groupClasses.LocationPickerCell
import com.seltafen.fitness.modules.home.dashboard.DashboardDetailCell
import com.seltafen.fitness.modules.progress.cell.RMInfoCell
import com.seltafen.fitness.modules.workout.RMEstimateDescCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SingleTextDelegateTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun singleTextCellsShowTheirTextAndReportTaps() {
        val selected = mutableListOf<Cell>()
        val cells = listOf(
            RMInfoCell("manual", null),
            RMEstimateDescCell("estimateDesc", "Estimated from reps and weight"),
            LocationPickerCell("Main gym", isLast = true),
            DashboardDetailCell("workouts", 0, 0, dayIndex = 9, name = "Legs")
        )
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // One delegate serves every cell here, so each cell type must be accepted by it, or
            // the adapter has no delegate for that row.
            adapter = FDRecyclerListAdapter(SingleTextDelegate(object : OnCellSelectListener {
                override fun onCellSelected(cell: Cell) {
                    selected.add(cell)
                }
            })).also { it.update(cells) }
        }
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shadowOf(Looper.getMainLooper()).idle()
        // Explicit measure and layout at 1080×1920 give all four rows a holder before the casts.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val rows = cells.indices.map {
            (list.findViewHolderForAdapterPosition(it) as SingleTextDelegate.SingleTextViewHolder).binding
        }

        assertEquals("Set 1RM", rows[0].tvTitle.text.toString())
        assertEquals("Estimated from reps and weight", rows[1].tvTitle.text.toString())
        assertEquals("Main gym", rows[2].tvTitle.text.toString())
        assertEquals(View.GONE, rows[2].divider.visibility)
        assertEquals("W2•D3•Legs", rows[3].tvTitle.text.toString())

        rows.forEach(CellSingleTextBinding::clickRoot)
        // Only the RMInfoCell and LocationPickerCell rows report taps, passing the same cell
        // instances given to the adapter, in list order; the other two rows report nothing.
        assertEquals(listOf(cells[0], cells[2]), selected)
    }
}

/**
 * Top-level extension so forEach can take it as a function reference.
 */
private fun CellSingleTextBinding.clickRoot() = root.performClick()
