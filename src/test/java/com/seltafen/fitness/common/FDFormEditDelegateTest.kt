/*
 * Tests the form-row delegates (edit text, spinner and static), rendered through
 * FDRecyclerListAdapter in a RecyclerView added to HomeActivity's container. One listener stands
 * in for both OnCellUpdateListener and OnCellSelectListener and records what each row reports into
 * updates and selected. showRows lays the list out at a fixed size so each cell has a bound
 * holder. Typing is simulated by replacing the field's Editable contents. The cases cover binding,
 * edit reporting, rebinding a reused holder, digit limits per input type, and spinner and tap
 * callbacks.
 */
package com.seltafen.fitness.common

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.common.adapter.FDRecyclerListAdapter
import com.seltafen.fitness.common.adapterDelegates.FDFormEditDelegate
import com.seltafen.fitness.common.adapterDelegates.FDFormSpinnerDelegate
import com.seltafen.fitness.common.adapterDelegates.FDFormStaticDelegate
import com.seltafen.fitness.databinding.CellFormEditBinding
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FDInputType
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.FormSpinnerCell
import com.seltafen.fitness.ui.cell.FormStaticCell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.cell.OnCellUpdateListener
import com.seltafen.fitness.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class FDFormEditDelegateTest {

    /**
     * JUnit builds a new test instance per test, so both lists start empty in each test.
     */
    private val updates = mutableListOf<Cell>()
    private val selected = mutableListOf<Cell>()
    private val listener = object : OnCellUpdateListener, OnCellSelectListener {
        override fun onCellUpdated(cell: Cell) {
            // Edit cells are copied when reported, so later changes to the same cell object leave
            // the recorded entry as it was.
            updates.add(if (cell is FormEditCell) cell.copy() else cell)
        }

        override fun onCellSelected(cell: Cell) {
            selected.add(cell)
        }
    }

    @After
    fun tearDown() = stopKoin()

    /** Shows the cells in a form list on screen and returns each row's view holder. */
    private fun showRows(vararg cells: Cell): List<RecyclerView.ViewHolder> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = FDRecyclerListAdapter(
                FDFormEditDelegate(listener), FDFormSpinnerDelegate(listener), FDFormStaticDelegate(listener)
            ).also { it.update(cells.toList()) }
        }
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shadowOf(Looper.getMainLooper()).idle()
        // Measuring and laying out at 1080×1920 gives each position a holder. A row that did not
        // fit would have no holder, and the !! would throw.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return cells.indices.map { list.findViewHolderForAdapterPosition(it)!! }
    }

    /**
     * Valid only when every cell is an edit cell; any other row fails the cast.
     */
    private fun show(vararg cells: Cell) = showRows(*cells).map { (it as FDFormEditDelegate.FormEditViewHolder).binding }

    /** Replaces the field's text as typing does, through its filters. */
    private fun CellFormEditBinding.type(text: String) {
        // A value that a filter rejects leaves the old text in place, which the digit-rule test
        // checks.
        etValue.text!!.replace(0, etValue.length(), text)
    }

    @Test
    fun formShowsTheCellAndHandsEditsToTheListener() {
        val row = show(FormEditCell("weight", "Weight", "72.5", "0", FDInputType.Decimal(3, 2), "kg")).single()

        assertEquals("Weight", row.tvKey.text.toString())
        assertEquals("72.5", row.etValue.text.toString())
        assertEquals("kg", row.tvNotation.text.toString())

        // Binding the starting value reports nothing; only the edit does.
        assertEquals(emptyList<Cell>(), updates)
        row.type("80.25")
        assertEquals("weight", (updates.last() as FormEditCell).id)
        assertEquals("80.25", (updates.last() as FormEditCell).value)
    }

    @Test
    fun aRowBoundAgainToAnotherCellReportsEachEditOnce() {
        // The second update replaces the only cell with one of the same row type, so the
        // RecyclerView rebinds the same holder, as assertSame checks. One typed edit must then
        // give exactly one update, so a hook left from the first binding would show up as a second
        // entry.
        val holder = showRows(FormEditCell("reps", "Reps", "5", null)).single()
        val list = holder.itemView.parent as RecyclerView
        (list.adapter as FDRecyclerListAdapter).update(listOf(FormEditCell("weight", "Weight", "72.5", null)))
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0) as FDFormEditDelegate.FormEditViewHolder
        assertSame(holder, row)

        updates.clear()
        row.binding.type("80")
        assertEquals(listOf("80"), updates.map { (it as FormEditCell).value })
    }

    @Test
    fun inputTypesKeepTheirDigitRules() {
        val (whole, decimal, text) = show(
            FormEditCell("reps", "Reps", "5", null, FDInputType.WholeNumber(2)),
            FormEditCell("weight", "Weight", "72.5", null, FDInputType.Decimal(3, 2)),
            FormEditCell("name", "Name", "", null, FDInputType.AlphaNumerical)
        )

        // WholeNumber(2): "123" has three digits and is rejected, leaving "5"; "12" fits.
        whole.type("123")
        assertEquals("5", whole.etValue.text.toString())
        whole.type("12")
        assertEquals("12", whole.etValue.text.toString())

        // Decimal(3, 2): "1000" has four whole digits, "12.345" has three decimals and "abc" is no
        // number, so each leaves "72.5"; "123.45" fits both limits.
        decimal.type("1000")
        assertEquals("72.5", decimal.etValue.text.toString())
        decimal.type("12.345")
        assertEquals("72.5", decimal.etValue.text.toString())
        decimal.type("abc")
        assertEquals("72.5", decimal.etValue.text.toString())
        decimal.type("123.45")
        assertEquals("123.45", decimal.etValue.text.toString())

        text.type("Bench 2")
        assertEquals("Bench 2", text.etValue.text.toString())
    }

    @Test
    fun spinnerHandsAPickedOptionAndStaticRowReportsTaps() {
        val mode = FormSpinnerCell("mode", "Mode", "m" to "Manual", listOf("m" to "Manual", "c" to "Estimate"))
        val unit = FormStaticCell("unit", "Unit", "kg", showArrow = true)
        val (spinnerRow, staticRow) = showRows(mode, unit)
        val spinner = (spinnerRow as FDFormSpinnerDelegate.FormSpinnerViewHolder).binding.spinner
        val static = (staticRow as FDFormStaticDelegate.FormStaticViewHolder).binding

        assertEquals("Manual", spinner.selectedItem)
        assertEquals("kg", static.tvValue.text.toString())

        // Idling lets the queued selection callback run. The starting selection reported nothing,
        // so exactly one update is expected.
        spinner.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("c" to "Estimate", (updates.single() as FormSpinnerCell).value)

        static.root.performClick()
        assertEquals(listOf(unit), selected)
    }
}
