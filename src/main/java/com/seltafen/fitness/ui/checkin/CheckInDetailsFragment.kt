/*
 * Shows the user's check-ins as a list under an app header. Loading waits for the signed-in user's
 * document and, if there is an active plan, for that plan's first emission. It then asks the view
 * model once for the check-in data, and the view model's live list fills the rows. The list's size
 * is kept in a shared int holder that the row delegate reads. The open row is tracked in
 * HomeActivity.currentParentPosition, which a tap toggles before the whole list is rebound.
 */
package com.seltafen.fitness.ui.checkin

import com.google.firebase.auth.FirebaseAuth
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.seltafen.fitness.R
import com.seltafen.fitness.common.fragments.FDAppHeaderFragment
import com.seltafen.fitness.databinding.FragmentAppHeaderBinding
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.modules.checkin.viewmodel.CheckInDetailsViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.checkInDetailDelegate
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.domain.FBCollection
import kotlin.jvm.internal.Ref
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's check-ins, newest first; tapping a row opens it, tapping it again closes it. */
class CheckInDetailsFragment : FDAppHeaderFragment<CheckInDetailsViewModel>(), DetailCellListener {

    override val viewModel: CheckInDetailsViewModel by viewModel()
    /**
     * Shared by reference with the row delegate, so rows bound later read the size set by the
     * observer; it holds 0 until the first list arrives.
     */
    private val count = Ref.IntRef()

    override fun FragmentAppHeaderBinding.setup() {
        setupHeader(getString(R.string.check_ins), true)
        viewModel.getCheckInLiveData().observe(viewLifecycleOwner) {
            // Set before onCellsLoaded, so rows bound for this list already read its new size.
            count.element = it.size
            onCellsLoaded(it)
        }
        loadWhenAccountReady()
    }

    /** The list needs the user's document, and their active plan for week numbers, loaded first. */
    private fun loadWhenAccountReady() {
        // With no signed-in user nothing is requested and the list stays empty.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // The user document and the plan can each emit many times; this flag keeps the request to
        // the first of them.
        var started = false
        fun start() {
            if (!started) viewModel.getCheckInLimitData()
            started = true
        }
        UserRepository.get(FBCollection.User.getDocPath(uid)).observe(viewLifecycleOwner) {
            // A snapshot without data is skipped, and a later snapshot that has data goes on.
            if (it.data() == null) return@observe
            // With no active plan the request starts at once; otherwise it waits for the plan's
            // first emission. Each user emission adds another plan observer, but the flag still
            // allows only one request.
            PlanRepository.activePlan()?.observe(viewLifecycleOwner) { start() } ?: start()
        }
    }

    override suspend fun FragmentAppHeaderBinding.flowsOnStarted() {}

    override fun adapterDelegates(): List<AdapterDelegate<List<Cell>>> = listOf(checkInDetailDelegate(this, count))

    override fun onCellEditClicked(checkInDetail: CheckInDetailModel, isEdit: Boolean) {
        // Returns without change when there is no adapter; a check-in not in the list gives -1,
        // and the open row then ends at -1 either way.
        val position = adapter?.items?.indexOfFirst { (it as? CheckInDetailCell)?.checkInDetail == checkInDetail } ?: return
        // A tap on the open row closes it, and a tap on another row opens that one: with 2 open,
        // tapping 5 gives 5, and tapping 5 again gives -1.
        HomeActivity.currentParentPosition = if (HomeActivity.currentParentPosition == position) -1 else position
        // Rebinds every row, since both the old open row and the new one change.
        adapter?.notifyDataSetChanged()
    }

    /** Every check-in comes at once, so there is nothing more to load. */
    override fun onLastItemLoaded(cell: CheckInDetailCell) {}
}
