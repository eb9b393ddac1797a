/*
 * Base screen that pairs a header bar with a vertical RecyclerView and leaves the content to
 * subclasses. On view creation it starts the subclass's suspend flow work in a coroutine, builds
 * the adapter from the subclass's delegates, then runs the subclass setup, each against the shared
 * binding. Subclasses pass loaded cells to onCellsLoaded, which switches between the list and the
 * empty-state view and feeds the adapter.
 */
package com.seltafen.fitness.common.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.common.adapter.FDRecyclerListAdapter
import com.seltafen.fitness.databinding.FragmentAppHeaderBinding
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.fitness.views.HeaderMediaModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import kotlinx.coroutines.launch

abstract class FDAppHeaderFragment<VM : BaseViewModel> : BaseFragment<VM, FragmentAppHeaderBinding>() {

    /**
     * Stays null until setupRecycler runs, so updates sent before then are dropped by the safe
     * call.
     */
    protected var adapter: FDRecyclerListAdapter? = null

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?): FragmentAppHeaderBinding {
        return FragmentAppHeaderBinding.inflate(inflater, container, false)
    }

    /**
     * Returns at once if the binding is gone. When canGoBack is true, the back arrow runs onBack
     * if one is given and otherwise the activity's back handling. Each right button is added only
     * when its override returns a drawable and click handler pair.
     */
    fun setupHeader(title: String, canGoBack: Boolean, onBack: (() -> Unit)? = null) {
        with(_binding ?: return) {
            fdHeader.setTopLevelViewRef(recyclerView, requireActivity())
            fdHeader.setHeaderModel(
                HeaderMediaModel.getHeaderModel(
                    headerText = title
                ), bgColor = Colors.bg.secondary, isTransparent = false
            )
            if (canGoBack) {
                onBack?.let { fdHeader.setLeftButton(R.drawable.ic_fd_back, it) }
                    ?: fdHeader.setLeftButton(R.drawable.ic_fd_back) { activity?.onBackPressed() }
            }
            toolbarIcon1()?.let { fdHeader.setRightButton(it.first, it.second) }
            toolbarIcon2()?.let { fdHeader.setSecondRightButton(it.first, it.second) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Running the flows in a launched coroutine keeps their suspension from holding up
        // setupRecycler and setup, which follow.
        lifecycleScope.launch {
            _binding?.apply {
                flowsOnStarted()
            }
        }
        _binding?.apply {
            setupRecycler()
        }
        _binding?.apply {
            setup()
        }
    }

    open fun toolbarIcon1(): Pair<Int, () -> Unit>? = null
    open fun toolbarIcon2(): Pair<Int, () -> Unit>? = null

    abstract fun FragmentAppHeaderBinding.setup()

    protected abstract suspend fun FragmentAppHeaderBinding.flowsOnStarted()

    abstract fun adapterDelegates(): List<AdapterDelegate<List<Cell>>>

    protected open fun FragmentAppHeaderBinding.setupRecycler() {
        // With no item animator, adapter updates are not animated.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = FDRecyclerListAdapter(
            delegates = *adapterDelegates().toTypedArray()
        ).also {
            recyclerView.adapter = it
        }
    }

    /**
     * A null list is ignored and leaves the screen unchanged. Zero cells pass true for clNoData
     * and false for recyclerView, and three cells pass the reverse, before the adapter receives
     * the list.
     */
    open fun FragmentAppHeaderBinding.onCellsLoaded(cells: List<Cell>?) {
        if (cells == null) return
        Visibility(cells.isEmpty(), clNoData)
        Visibility(cells.isNotEmpty(), recyclerView)
        adapter?.update(cells)
    }
}
