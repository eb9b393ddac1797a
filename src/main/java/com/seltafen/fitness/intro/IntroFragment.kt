/*
 * Builds the trainer's intro screen as a single RecyclerView and sends taps on its cells to other
 * screens. The fragment implements every listener IntroAdapter needs and passes itself to the
 * adapter nine times. A new adapter is made with each view and fed from the view model's cells
 * LiveData, which load() fills. Program taps open the schedule details screen, purchase taps open
 * the purchase screen with the intro's packs, a video tap opens the player and the explore-free
 * button opens the trail link. The remaining callbacks do nothing.
 */
package com.seltafen.fitness.intro

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.explore.ProgramScheduleDetailsActivity
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.chat.VIDEO_URL
import com.seltafen.fitness.ui.chat.VideoPlayerActivity
import com.seltafen.fitness.ui.home.cardView.adapter.HomeCardAdapter
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter
import com.seltafen.fitness.utils.startBrowserInternalWithUrl
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The trainer's intro: its cells, a program opening its schedule, purchases the purchase screen,
 * the video its player and the explore-free button its trail link.
 */
class IntroFragment : Fragment(), HomeCardAdapter.CellListener, OnCellClickListner, IntroAdapter.OnIntroProgramsListener,
    IntroAdapter.OnIntroConnectListener, IntroAdapter.OnIntroBannerListener, IntroAdapter.OnIntroVideoListener,
    OnCellSelectListener, PlanPurchaseAdapter.PackPurchaseInteractionListener, ExploreAdapter.ExploreCellClickListener {

    /**
     * Koin provides this view model scoped to the fragment, so cells and packs survive a
     * configuration change.
     */
    val viewModel: IntroViewModel by viewModel()

    /**
     * No layout is inflated; the return type narrows View? to the RecyclerView built below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val adapter = IntroAdapter(viewLifecycleOwner, requireActivity(), this, this, this, this, this, this, this, this, this)
        // The observer is tied to the view's lifecycle, so a recreated view gets its new adapter
        // filled and the old adapter is no longer updated.
        viewModel.cells.observe(viewLifecycleOwner) { adapter.update(it) }
        // Each new view starts a fresh Firestore load, for example on coming back from the back
        // stack, and replaces the posted cells when it ends.
        viewModel.load()
        return RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
    }

    /**
     * putStringArrayListExtra needs an ArrayList; null packs become an empty list, so the
     * "planIdList" extra is always present.
     */
    private fun openPurchase(packs: List<String>?) =
        startActivity(Intent(requireContext(), PlanPurchaseActivity::class.java).putStringArrayListExtra("planIdList", ArrayList(packs.orEmpty())))

    /**
     * ExploreItemCell implements Serializable, so the whole cell travels as the
     * "explore_item_cell" extra.
     */
    override fun onItemClick(cell: ExploreItemCell) =
        startActivity(Intent(requireContext(), ProgramScheduleDetailsActivity::class.java).putExtra("explore_item_cell", cell))

    /**
     * IntroProgramsItemCell is passed as an ExploreItemCell, so a program opens the same details
     * screen as an explore item.
     */
    override fun onProgramSelected(item: IntroProgramsItemCell) = onItemClick(item)
    /**
     * The item's own packs are not used; both purchase paths pass the intro document's packs,
     * which stay empty until load() finishes.
     */
    override fun onPurchaseNowClicked(item: IntroProgramsCell) = openPurchase(viewModel.packs)
    override fun onPackPurchaseClicked() = openPurchase(viewModel.packs)
    /**
     * If the intro has no trailLink, the tap does nothing.
     */
    override fun onExploreFreeWorkouts(item: IntroProgramsCell) { item.trailLink?.let { requireActivity().startBrowserInternalWithUrl(it) } }
    override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {}
    override fun onBookVideoCallClicked() {}
    override fun onMessageClicked() {}
    override fun onBannerButtonClicked(item: IntroHeaderCell) {}
    /**
     * The video's url goes to the player under the VIDEO_URL key as it is, even when it is null.
     */
    override fun onVideoClicked(item: IntroVideoCell) =
        startActivity(Intent(requireContext(), VideoPlayerActivity::class.java).putExtra(VIDEO_URL, item.url))
    override fun onReadMoreClicked(item: IntroVideoCell) {}
    override fun onCellSelected(cell: Cell) {}
}
