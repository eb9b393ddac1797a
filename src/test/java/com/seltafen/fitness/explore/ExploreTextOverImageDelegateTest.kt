/*
 * Tests the explore tile delegates exploreTextOverImageDelegate and exploreTextBelowImageDelegate,
 * each driven by a ListDelegationAdapter in a RecyclerView inside HomeActivity. The first test
 * shows an open tile and a locked text-over-image tile side by side in a horizontal list. It
 * checks titles, the lock icon, that the locked tile's bookmark card stays hidden, and that a tap
 * on the locked tile still reaches onItemClick. The second test puts both delegates in one adapter
 * and checks that a text-below-image cell is taken by its own delegate, shows its title with no
 * subtitle, and reports its tap.
 */
package com.seltafen.fitness.explore

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.ItemExploreTextOverImageBinding
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.delegate.exploreTextBelowImageDelegate
import com.seltafen.fitness.explore.delegate.exploreTextOverImageDelegate
import com.seltafen.fitness.modules.explore.ExploreTextBelowImageCell
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.modules.explore.ExploreTextOverImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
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
class ExploreTextOverImageDelegateTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun tilesShowTheirTitlesAndReportTaps() {
        val clicked = mutableListOf<ExploreItemCell>()
        val open = ExploreTextOverImageCell("p1", "programs", ExploreSizeConfig.TileSize.md, textTitle = "Strength")
        // This tile is lockable and locked, so its lock icon must show. Bookmarks are allowed, yet
        // the locked tile is expected to keep its bookmark card hidden.
        val locked = ExploreTextOverImageCell("p2", "programs", ExploreSizeConfig.TileSize.md, textTitle = "Yoga").apply {
            isLockable = true
            isLocked = true
            isBookmarkAllowed = true
        }
        val listener = object : ExploreAdapter.ExploreCellClickListener {
            override fun onItemClick(cell: ExploreItemCell) {
                clicked.add(cell)
            }

            // Bookmark taps are not checked in this test, so this callback records nothing.
            override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {}
        }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = ListDelegationAdapter<List<Cell>>(exploreTextOverImageDelegate(listener)).also {
                // ListDelegationAdapter takes the list as is, with no diffing, and it is set
                // before the list is attached.
                it.items = listOf(open, locked)
            }
        }
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Advances the main looper clock by two seconds, so delayed posts run as well as those
        // already due, before layout.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // Bindings are rebuilt from each holder's itemView, which avoids depending on the
        // delegate's holder class.
        val rows = (0..1).map { ItemExploreTextOverImageBinding.bind(list.findViewHolderForAdapterPosition(it)!!.itemView) }

        assertEquals("Strength", rows[0].tvTitle.text.toString())
        assertEquals("Yoga", rows[1].tvTitle.text.toString())
        assertEquals(View.GONE, rows[0].ivLock.visibility)
        assertEquals(View.VISIBLE, rows[1].ivLock.visibility)
        assertEquals(View.GONE, rows[1].cardLayoutBookmark.visibility)

        rows[1].root.performClick()
        // A locked tile's tap still reaches onItemClick, with the same cell object.
        assertEquals(listOf<ExploreItemCell>(locked), clicked)
    }

    @Test
    fun textBelowImageTileShowsItsTitleAndReportsTaps() {
        val clicked = mutableListOf<ExploreItemCell>()
        val cell = ExploreTextBelowImageCell("r1", "resources", ExploreSizeConfig.TileSize.sm, textTitle = "Sleep guide")
        val listener = object : ExploreAdapter.ExploreCellClickListener {
            override fun onItemClick(cell: ExploreItemCell) {
                clicked.add(cell)
            }

            override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {}
        }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // The over-image delegate comes first, so the below-image cell must be declined by it
            // and taken by the second one.
            adapter = ListDelegationAdapter<List<Cell>>(
                exploreTextOverImageDelegate(listener), exploreTextBelowImageDelegate(listener, true)
            ).also { it.items = listOf(cell) }
        }
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView

        assertEquals("Sleep guide", row.findViewById<TextView>(R.id.tv_title).text.toString())
        // With only textTitle given, the subtitle view is expected to be hidden.
        assertEquals(View.GONE, row.findViewById<TextView>(R.id.tv_sub_title).visibility)
        row.performClick()
        assertEquals(listOf<ExploreItemCell>(cell), clicked)
    }
}
