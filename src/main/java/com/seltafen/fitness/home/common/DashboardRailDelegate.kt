/*
 * Renders a dashboard rail cell as a horizontally scrolling nested list inside the home list. The
 * delegate claims only DashRailCell items and inflates a row holding a RecyclerView with a
 * horizontal LinearLayoutManager. On each bind it hands the cell's child cells and layout settings
 * to a fresh DashboardRailAdapter, passing both listeners through to it.
 */
package com.seltafen.fitness.home.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.databinding.CellDashRailBinding
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.home.dashboard.DashboardRailAdapter
import com.seltafen.fitness.home.rootMargins
import com.seltafen.fitness.modules.home.dashboard.DashRailCell
import com.seltafen.fitness.modules.home.dashboard.ProgramProgressCell
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.platform.data.domain.config.dashboard.SectionType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class DashboardRailDelegate(val onCellSelectListener: OnCellSelectListener, val exploreListener: ExploreAdapter.ExploreCellClickListener) :
    AbsListItemAdapterDelegate<Cell, Cell, DashboardRailDelegate.DashboardRailViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is DashRailCell
    }

    /**
     * The layout manager is set once here because the holder is recycled; only the adapter,
     * margins and padding change on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup): DashboardRailViewHolder {
        val binding = CellDashRailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.recyclerView.layoutManager =
            LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        return DashboardRailViewHolder(binding)
    }

    override fun onBindViewHolder(
        item: Cell,
        holder: DashboardRailViewHolder,
        payloads: MutableList<Any>
    ) {
        // The type check provides the smart cast to DashRailCell; payloads are ignored, so every
        // bind is a full rebind.
        if (item is DashRailCell) {
            holder.bind(item)
        }
    }


    inner class DashboardRailViewHolder(private val binding: CellDashRailBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * A new adapter is built on every bind, so a recycled holder never shows or diffs against
         * the previous rail's cells, and a null cell list becomes an empty rail.
         */
        fun bind(cell: DashRailCell) {
            val adapter = DashboardRailAdapter(onCellSelectListener, exploreListener)
            val isProgramCard = cell.cells?.any { it is ProgramProgressCell } == true
            binding.recyclerView.adapter = adapter

            binding.root.rootMargins(cell.lastInSection, false)

            adapter.update(cell.cols, cell.aspect, cell.tileSize, cell.cells ?: emptyList())

            val padding = 15f.dpToPixels()

            // Rails whose section type equals ForYou or Services start flush at the left edge, and
            // every other rail gets the 15f.dpToPixels() inset; the other three sides are always
            // zero.
            val paddingLeft =
                if (cell.sectionType == SectionType.ForYou.type || cell.sectionType == SectionType.Services.type) 0 else padding

            binding.recyclerView.setPadding(paddingLeft, 0, 0, 0)
        }
    }
}
