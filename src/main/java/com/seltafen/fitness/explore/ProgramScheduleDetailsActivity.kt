/*
 * Shows a program schedule as a list of week headers and day rows. The view model loads the
 * schedule from the explore tile passed in the intent. Each emitted cell list replaces the
 * adapter's items and refreshes the title from the view model's loaded schedule. The choose button
 * depends on the tile's lock, and tapping it ends the activity with RESULT_OK and no data.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ScheduleDetailHeaderCell
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailsViewModel
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A program's weeks and days from the explore tile in "explore_item_cell". Choosing the program
 * returns RESULT_OK; a locked program cannot be chosen.
 */
class ProgramScheduleDetailsActivity : AppCompatActivity() {

    private val viewModel: ProgramScheduleDetailsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_details)
        // The extra is required: the cast to a non-null ExploreItemCell throws when it is absent
        // or of another type.
        val cell = intent.getSerializableExtra("explore_item_cell") as ExploreItemCell
        val adapter = ListDelegationAdapter<List<Cell>>(
            adapterDelegateLayoutContainer<ScheduleDetailHeaderCell, Cell>(android.R.layout.simple_list_item_2) {
                bind {
                    itemView.findViewById<TextView>(android.R.id.text1).text = item.title
                    // takeIf leaves the second line empty when showOverview is false.
                    itemView.findViewById<TextView>(android.R.id.text2).text = item.overview.takeIf { item.showOverview }
                }
            },
            adapterDelegateLayoutContainer<ScheduleWorkoutInfoCell, Cell>(android.R.layout.simple_list_item_2) {
                bind {
                    // Blank parts are dropped before joining, so a dayTitle of Day 1 with blank
                    // tags shows just Day 1.
                    itemView.findViewById<TextView>(android.R.id.text1).text =
                        listOf(item.dayTitle, item.tags).filter { it.isNotBlank() }.joinToString(" · ")
                    // A null workoutTitle and unset flags are left out, while time is kept even
                    // when blank.
                    itemView.findViewById<TextView>(android.R.id.text2).text = listOfNotNull(
                        item.workoutTitle, item.time, getString(R.string.locked).takeIf { item.isLocked },
                        getString(R.string.completed).takeIf { item.isCompleted }
                    ).joinToString(" · ")
                }
            })
        findViewById<RecyclerView>(R.id.rv_details).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val choose = findViewById<Button>(R.id.btn_choose)
        Visibility(!cell.isLocked, choose)
        choose.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
        // The title is read from programSchedule on each emission, so it appears once cells
        // arrive. The whole list is replaced and redrawn each time.
        viewModel.cells.observe(this) {
            findViewById<TextView>(R.id.tv_title).text = viewModel.programSchedule?.title
            adapter.items = it
            adapter.notifyDataSetChanged()
        }
        viewModel.load(cell)
    }
}
