/*
 * Renders one DashRailCell through DashboardRailDelegate inside a ListDelegationAdapter and checks
 * that the rail's row is itself a RecyclerView with one card per child cell. The test attaches the
 * list to HomeActivity's container, lets two seconds pass, then measures and lays it out so both
 * the outer and the nested holders are bound. Tapping a card must reach the OnCellSelectListener
 * with that card's cell; the explore listener is required by the delegate but does nothing here.
 */
package com.seltafen.fitness.home

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.home.common.DashboardRailDelegate
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.modules.home.dashboard.DashRailCell
import com.seltafen.fitness.modules.home.dashboard.ProgramProgressCell
import com.seltafen.fitness.modules.home.dashboard.TextBelowImageDashCardCell
import com.seltafen.fitness.modules.home.dashboard.TextOnImageDashCardCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.platform.data.domain.config.dashboard.SectionType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DashboardRailDelegateTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun railShowsItsCardsAndReportsTaps() {
        // Collects every cell the rail reports, in tap order.
        val selected = mutableListOf<Cell>()
        val onImage = TextOnImageDashCardCell("Strength", null)
        // Three different card cell types, each expected to show its title in tv_title.
        val cards = listOf(onImage, TextBelowImageDashCardCell("Yoga", null), ProgramProgressCell("Run 5K", null))
        val listener = object : OnCellSelectListener {
            override fun onCellSelected(cell: Cell) {
                selected.add(cell)
            }
        }
        val exploreListener = object : ExploreAdapter.ExploreCellClickListener {
            override fun onItemClick(cell: ExploreItemCell) {}
            override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {}
        }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ListDelegationAdapter<List<Cell>>(DashboardRailDelegate(listener, exploreListener)).also {
                // A single row holding all three cards.
                it.items = listOf(DashRailCell(SectionType.ForYou.type, 1, 3f, 1.5f, cards))
            }
        }
        // Attaching to the activity's container gives the list a window, which layout and clicks
        // need.
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // Position 0 is the rail, whose item view is the nested list.
        val rail = list.findViewHolderForAdapterPosition(0)!!.itemView as RecyclerView
        val titles = (0..2).map { rail.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString() }

        assertEquals(listOf("Strength", "Yoga", "Run 5K"), titles)
        rail.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Only the tapped card is reported, and only once.
        assertEquals(listOf<Cell>(onImage), selected)
    }
}
