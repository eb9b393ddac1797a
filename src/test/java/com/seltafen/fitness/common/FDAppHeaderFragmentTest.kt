/*
 * Tests FDAppHeaderFragment through FormScreen, a minimal subclass hosted in HomeActivity's
 * container. FormScreen sets a title, a back action and one toolbar icon that record their taps,
 * and it lists cells with a form-edit delegate. The test checks the title, which callback each
 * header button fires, and that the second right button stays hidden when only one icon is given.
 * It also checks how empty and non-empty lists switch between the no-data view and the recycler.
 */
package com.seltafen.fitness.common

import android.os.Looper
import android.view.View
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.seltafen.fitness.R
import com.seltafen.fitness.common.adapterDelegates.FDFormEditDelegate
import com.seltafen.fitness.common.fragments.FDAppHeaderFragment
import com.seltafen.fitness.databinding.FragmentAppHeaderBinding
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.OnCellUpdateListener
import com.seltafen.fitness.ui.core.BaseViewModel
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
class FDAppHeaderFragmentTest {

    /** A header screen with a back action, one toolbar icon and a form list. */
    class FormScreen : FDAppHeaderFragment<BaseViewModel>(), OnCellUpdateListener {
        /**
         * Lazy, so requireActivity runs only after the fragment is attached; earlier it would
         * throw.
         */
        override val viewModel: BaseViewModel by lazy { object : BaseViewModel(requireActivity().application) {} }
        val taps = mutableListOf<String>()

        override fun toolbarIcon1(): Pair<Int, () -> Unit> = R.drawable.ic_edit_pencil_white to { taps.add("edit") }
        override fun FragmentAppHeaderBinding.setup() = setupHeader("Exercise", true) { taps.add("back") }
        override suspend fun FragmentAppHeaderBinding.flowsOnStarted() {}
        override fun adapterDelegates(): List<AdapterDelegate<List<Cell>>> = listOf(FDFormEditDelegate(this))
        override fun onCellUpdated(cell: Cell) {}

        /**
         * Both helpers use _binding!!, so they throw while _binding is null, as before the view is
         * created.
         */
        fun load(cells: List<Cell>) = _binding!!.onCellsLoaded(cells)
        fun binding() = _binding!!
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun headerShowsTitleButtonsAndTheLoadedList() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val screen = FormScreen()
        activity.supportFragmentManager.beginTransaction().add(R.id.container, screen).commitNow()
        // Runs what the attach posted to the main looper before the header is read.
        shadowOf(Looper.getMainLooper()).idle()
        val header = screen.binding().fdHeader

        assertEquals("Exercise", header.titleView.text.toString())
        header.leftButton.performClick()
        header.rightButton.performClick()
        // The left button maps to the back action and the right button to toolbarIcon1, in tap
        // order.
        assertEquals(listOf("back", "edit"), screen.taps)
        assertEquals(View.GONE, header.secondRightButton.visibility)

        screen.load(emptyList())
        assertEquals(View.VISIBLE, screen.binding().clNoData.visibility)
        assertEquals(View.GONE, screen.binding().recyclerView.visibility)

        screen.load(listOf(FormEditCell("reps", "Reps", "5", null)))
        assertEquals(View.GONE, screen.binding().clNoData.visibility)
        assertEquals(1, screen.binding().recyclerView.adapter!!.itemCount)
    }
}
