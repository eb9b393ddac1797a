/*
 * Shows a form screen for logging RM values of one exercise, identified by a path string passed in
 * the fragment arguments. Koin builds the view model with that path. While the screen is started,
 * three flows feed it: one for the header title, one for the whole cell list and one for single
 * edit-cell refreshes. Cell edits go back to the view model through onCellUpdated, and the button
 * cell calls saveState. Closing also tells a hosting LiveWorkoutFragment.
 */
package com.seltafen.fitness.ui.workout

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.seltafen.fitness.common.adapterDelegates.BaseButtonDelegate
import com.seltafen.fitness.common.adapterDelegates.FDFormEditDelegate
import com.seltafen.fitness.common.adapterDelegates.FDFormSpinnerDelegate
import com.seltafen.fitness.common.adapterDelegates.FDFormStaticDelegate
import com.seltafen.fitness.common.adapterDelegates.SeparatorDelegate
import com.seltafen.fitness.common.adapterDelegates.SingleTextDelegate
import com.seltafen.fitness.common.fragments.FDAppHeaderFragment
import com.seltafen.fitness.databinding.FragmentAppHeaderBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.viewmodel.ExerciseRMViewModel
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.cell.OnCellUpdateListener
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LogRMFragment : FDAppHeaderFragment<ExerciseRMViewModel>(), OnCellSelectListener, OnCellUpdateListener {
    /**
     * Lazy, so the bundle is read only on first use, after instance() has set it; requireArguments
     * throws if the fragment was built without arguments.
     */
    private val exPath by lazy { requireArguments().getString(KEY_EX_PATH) }
    override val viewModel: ExerciseRMViewModel by viewModel { parametersOf(exPath) }

    /**
     * The three collectors run side by side and are cancelled when the lifecycle drops below
     * STARTED, then relaunched when it returns.
     */
    override suspend fun FragmentAppHeaderBinding.flowsOnStarted() = repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch {
            viewModel.flowHeader.collect {
                // A null header falls back to the localized exerciseTitle text.
                setupHeader(it ?: requireContext().keyToString("exerciseTitle", R.string.exerciseTitle), true) { close() }
            }
        }
        launch {
            viewModel.flowRMLogCells.collect {
                // The label selects the binding receiver, because inside launch the implicit
                // receiver is the coroutine scope.
                this@flowsOnStarted.onCellsLoaded(it)
            }
        }
        launch {
            viewModel.flowRMCell.collect {
                onRMUpdate(it)
            }
        }
    }

    override fun FragmentAppHeaderBinding.setup() {
        root.setBackgroundColor(Colors.bg.secondary)
    }

    override fun adapterDelegates(): List<AdapterDelegate<List<Cell>>> {
        return listOf(
            SeparatorDelegate(),
            FDFormStaticDelegate(this),
            FDFormEditDelegate(this),
            FDFormSpinnerDelegate(this),
            SingleTextDelegate(this),
            BaseButtonDelegate {
                viewModel.saveState()
            }
        )
    }

    override fun onCellUpdated(cell: Cell) {
        viewModel.onCellUpdate(cell)
    }

    fun FragmentAppHeaderBinding.onRMUpdate(cell: FormEditCell?) {
        cell ?: return
        // RecyclerView throws if items change while it computes layout, so this update is dropped,
        // not retried.
        if (recyclerView.isComputingLayout) return
        adapter?.updateItem(cell)
    }
    override fun close() {
        super.close()
        // Let the hosting live workout screen refresh its RM values
        if (parentFragment is LiveWorkoutFragment) {
            (parentFragment as LiveWorkoutFragment).onRmUpdate()
        }
    }

    override fun onCellSelected(cell: Cell) {

    }

    companion object{
        const val KEY_EX_PATH = "key_ex_path"
        /**
         * Keeping the path in the arguments lets it survive fragment recreation, where exPath
         * reads it back.
         */
        fun instance(exPath:String): LogRMFragment {
            val fragment = LogRMFragment()
            val bundle = Bundle()
            bundle.putString(KEY_EX_PATH, exPath)
            fragment.arguments = bundle
            return fragment
        }
    }
}
