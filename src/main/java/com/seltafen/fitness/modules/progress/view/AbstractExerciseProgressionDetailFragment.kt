/*
 * Base fragment for exercise progression detail screens. It gets its
 * ExerciseProgressionDetailViewModel through Koin and, after view preparation finishes, subscribes
 * to the view model's streams. Each payload goes to an abstract callback that a subclass
 * implements. Observers are bound to viewLifecycleOwner, so they follow the view's lifecycle
 * rather than the fragment's.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View

import androidx.viewbinding.ViewBinding

import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.model.GraphMultiEntryModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractExerciseProgressionDetailFragment<T : ViewBinding?> : BaseFragment<ExerciseProgressionDetailViewModel, T>() {

    override val viewModel: ExerciseProgressionDetailViewModel by viewModel()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        viewModel.mPlanLive.observe(viewLifecycleOwner) {

        }
        viewModel.mExerciseLogListLive.observe(viewLifecycleOwner, EventObserver { onLogLoaded(it) })
        // The pair is unpacked into the graph entries and the goal value.
        viewModel.mExerciseGraphModelLive.observe(
            viewLifecycleOwner,
            EventObserver { onGraphLoaded(it.first, it.second) })
        viewModel.mTabList.observe(viewLifecycleOwner, EventObserver { onTabLoaded(it) })
        // Header pairs carry the header model and a nullable positivity flag.
        viewModel.mGraphHeader.observe(viewLifecycleOwner, EventObserver { onHeaderInfoLoaded(it.first, it.second) })
    }

    abstract fun onGraphLoaded(graph: List<GraphMultiEntryModel>, goal: Int)

    abstract fun onHeaderInfoLoaded(headerModel: GraphHeaderModel, isPositive: Boolean?)

    abstract fun onLogLoaded(logs: List<Cell>)

    abstract fun onTabLoaded(tabList: List<String>)
}
