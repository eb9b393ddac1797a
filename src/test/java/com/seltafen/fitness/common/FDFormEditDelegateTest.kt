package com.seltafen.fitness.common

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.common.adapter.FDRecyclerListAdapter
import com.seltafen.fitness.common.adapterDelegates.FDFormEditDelegate
import com.seltafen.fitness.databinding.CellFormEditBinding
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FDInputType
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.OnCellUpdateListener
import com.seltafen.fitness.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class FDFormEditDelegateTest {

    private val updates = mutableListOf<FormEditCell>()
    private val listener = object : OnCellUpdateListener {
        override fun onCellUpdated(cell: Cell) {
            updates.add((cell as FormEditCell).copy())
        }
    }

    @After
    fun tearDown() = stopKoin()

    /** Shows the cells in a list on screen and returns each row's binding. */
    private fun show(vararg cells: Cell): List<CellFormEditBinding> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = FDRecyclerListAdapter(FDFormEditDelegate(listener)).also { it.update(cells.toList()) }
        }
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return cells.indices.map {
            (list.findViewHolderForAdapterPosition(it) as FDFormEditDelegate.FormEditViewHolder).binding
        }
    }

    /** Replaces the field's text as typing does, through its filters. */
    private fun CellFormEditBinding.type(text: String) {
        etValue.text!!.replace(0, etValue.length(), text)
    }

    @Test
    fun formShowsTheCellAndHandsEditsToTheListener() {
        val row = show(FormEditCell("weight", "Weight", "72.5", "0", FDInputType.Decimal(3, 2), "kg")).single()

        assertEquals("Weight", row.tvKey.text.toString())
        assertEquals("72.5", row.etValue.text.toString())
        assertEquals("kg", row.tvNotation.text.toString())

        updates.clear()
        row.type("80.25")
        assertEquals("weight", updates.last().id)
        assertEquals("80.25", updates.last().value)
    }

    @Test
    fun inputTypesKeepTheirDigitRules() {
        val (whole, decimal, text) = show(
            FormEditCell("reps", "Reps", "5", null, FDInputType.WholeNumber(2)),
            FormEditCell("weight", "Weight", "72.5", null, FDInputType.Decimal(3, 2)),
            FormEditCell("name", "Name", "", null, FDInputType.AlphaNumerical)
        )

        whole.type("123")
        assertEquals("5", whole.etValue.text.toString())
        whole.type("12")
        assertEquals("12", whole.etValue.text.toString())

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
}
