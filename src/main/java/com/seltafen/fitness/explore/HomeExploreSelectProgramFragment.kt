/*
 * Shows explore programs in a grid, loading them through a view model shared with the host
 * activity, and routes taps on entries to schedule details, meal plan details, the plan purchase
 * screen or a pending-activation dialog. viewInitialization builds the views, subscribes to the
 * view model's live data and then asks for data. The loader, cell list, title and response state
 * then drive what is visible. On success the grid's span count and span sizes are rebuilt from the
 * current cell list; on failure an error layout with a retry button replaces the content. Schedule
 * details are started for a result with request code 235, and a RESULT_OK result finishes the host
 * activity.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentExploreProgramListBinding
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.adapter.ExploreGridMultiAdapter
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.SkipCell
import com.seltafen.fitness.explore.viewmodel.HomeExploreSelectProgramViewModel
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.explore.ExploreCell
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.modules.explore.ExploreTextBelowImageCell
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.views.DialogPopup
import com.seltafen.fitness.views.FBError
import com.seltafen.fitness.views.HeaderMediaModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.PurchaseNavContext
import com.seltafen.repository.util.AnalyticsUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import kotlin.math.round

class HomeExploreSelectProgramFragment :
    BaseFragment<HomeExploreSelectProgramViewModel, FragmentExploreProgramListBinding>(), FragmentNavigation,
    ExploreAdapter.ExploreCellClickListener {

    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so its state outlives
     * this fragment's view and is shared with other fragments of that activity.
     */
    override val viewModel: HomeExploreSelectProgramViewModel by sharedViewModel()

    /**
     * Created empty in setupRecyclerView and filled by mCellListLive events; cell lists that
     * arrive while it is null are dropped.
     */
    var mListAdapter: ExploreGridMultiAdapter? = null

    override fun getBindingView(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentExploreProgramListBinding.inflate(inflater, container, false)

    /**
     * setupView must run before the observers, because it creates the adapter that the cell list
     * observer updates. The data request comes last, so its emissions find the observers
     * registered.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
        setupViewModelObserver()
        viewModel.enqueueProgramData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 235: result of the schedule details screen
        if (requestCode == 235) {
            handleScheduleRequest(resultCode)
        }
    }

    private fun handleScheduleRequest(resultCode: Int) {
        // Any other result leaves this screen showing.
        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    private fun setupViewModelObserver() {
        // Without a binding nothing is observed; the observers below capture this binding
        // instance.
        val binding = _binding ?: return

        viewModel.loader.observe(viewLifecycleOwner, EventObserver<Boolean> { isLoading ->
            Visibility(isLoading, binding.loader)
        })

        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver {
            mListAdapter?.updateItems(it)
        })
        viewModel.mTitleLive.observe(viewLifecycleOwner) {
            _binding?.fdHeader?.updateHeaderTitle(it)
        }

        viewModel.mExploreResponseLive.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is DataState.Success -> {
                    Visibility(true, binding.innerContainer)
                    Visibility(false, binding.layoutError)

                    // The span count comes from the view model and the response data, and it
                    // replaces the single column set in setupView.
                    val spanCount = viewModel.getSpanCount(it.data.data)
                    binding.rv.layoutManager = GridLayoutManager(context, spanCount)

                    // Reads the latest cell list without consuming its event. If no list has been
                    // posted yet, no span sizes are adjusted.
                    viewModel.mCellListLive.value?.peekContent()?.let { list ->

                        var skippingOffset = 0
                        list.firstOrNull { item -> item is DetailTitleCell }?.let { skippingOffset++ }
                        list.firstOrNull { item -> item is DetailDescriptionCell }?.let { skippingOffset++ }

                        // kotlin.math.round rounds ties to even, so 2.6 becomes 3.0, 2.5 becomes
                        // 2.0, and a null value becomes 2.2 and then 2.0.
                        list.forEach { item ->
                            if (item is ExploreTextBelowImageCell) {
                                // Round to whole number
                                val columns = item.gridColumns ?: 2.2f
                                item.gridColumns = round(columns)
                            }
                        }

                        // With no header cells the default lookup stays, and every item takes one
                        // span.
                        if (skippingOffset > 0) {
                            (binding.rv.layoutManager as? GridLayoutManager)?.let { manager ->
                                val fullSpanCount = manager.spanCount
                                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                    override fun getSpanSize(position: Int): Int {
                                        // Searched again on every call. It is -1 when there is no
                                        // SkipCell, so no position matches it.
                                        val ignorePosition = list.indexOfFirst { item -> item is SkipCell }

                                        // Example: spanCount 3, two header cells and a SkipCell at
                                        // position 5. Positions 0, 1 and 5 take all 3 spans, and
                                        // every other position takes 1.
                                        if (position >= skippingOffset && position != ignorePosition) {
                                            //Single span for the grid items
                                            return 1
                                        }

                                        //Leading header items and the skip cell occupy the full width.
                                        return fullSpanCount
                                    }
                                }
                            }
                        }
                    }
                }

                is DataState.Failure -> {
                    // The loader is hidden here as well, because a failure can arrive while it is
                    // still showing.
                    Visibility(false, binding.loader)
                    Visibility(false, binding.innerContainer)
                    Visibility(true, binding.layoutError)
                }

                else -> Unit
            }
        })
    }

    private fun setupView() {
        val binding = _binding ?: return

        binding.root.setBackgroundColor(Colors.bg.primary)
        // Bundle.getBoolean returns false for a missing key, so this runs whenever arguments
        // exist. Welcome mode drops the back button.
        arguments?.getBoolean(IS_WELCOME)?.also { isWelcome ->
            viewModel.mIsWelcomeMode = isWelcome
            setupHeader(!isWelcome)
        }

        // Starts with one column until a successful response sets the real span count.
        setupRecyclerView(1)
        (binding.ivError.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // Limits the error image to 45% of the parent's width.
            matchConstraintPercentWidth = 0.45f
        }

        binding.ivError.setImageResource(FBError.image(FBError.PlaceHolderImage.DEFAULT_ERROR))
        // When the error has no tint colour, the tint list is cleared to null.
        binding.ivError.imageTintList =
            FBError.tintColor(FBError.PlaceHolderImage.DEFAULT_ERROR)?.let { ColorStateList.valueOf(it) }

        binding.tvTitle.setContent(
            TextContent(
                binding.root.context.keyToString("errorTitle", R.string.errorTitle),
                Font.title.h17, Colors.fg.primary
            )
        )

        binding.tvSubtitle.setContent(
            TextContent(
                binding.root.context.keyToString("errorMessage", R.string.errorMessage),
                Font.body.regular, Colors.fg.gray
            )
        )

        Visibility(true, binding.root, binding.btnRetry)

        binding.btnRetry.apply {
            setTitle(binding.root.context.keyToString("retry", R.string.retry))
            // Retry asks for the data again, and the response observer then swaps the error layout
            // back for the content.
            setSafeOnClickListener {
                viewModel.enqueueProgramData()
            }
        }
    }

    private fun setupHeader(showBack: Boolean) {
        val binding = _binding ?: return

        binding.fdHeader.apply {
            setTopLevelViewRef(binding.rv, requireActivity())
            // The header starts with an empty title, which is filled in later by mTitleLive.
            setHeaderModel(
                HeaderMediaModel.getHeaderModel(""),
                strokeColor = Colors.strokes.regular,
                showStroke = true
            )
            if (showBack) {
                setLeftButton(R.drawable.ic_fd_back) {
                    activity?.onBackPressed()
                }
            } else {
                removeLeftButton()
            }
        }
    }

    private fun setupRecyclerView(spanCount: Int) {
        val binding = _binding ?: return

        binding.rv.layoutManager = GridLayoutManager(context, spanCount)
        mListAdapter = ExploreGridMultiAdapter(emptyList(), this, true)
        binding.rv.adapter = mListAdapter
    }

    /**
     * Only schedule entries are started for a result. Meal plan details, the purchase screen and
     * the dialog return nothing to onActivityResult.
     */
    override fun onItemClick(cell: ExploreItemCell) =
        // Must stay equal to the request code checked in onActivityResult.
        requireActivity().openExploreEntry(cell) { startActivityForResult(it, 235) }

    /**
     * The skip cell closes the host activity without setting a result.
     */
    override fun onSkipClicked() {
        activity?.finish()
    }

    private fun setupListener() {}

    override fun calorieInfoClick() {}

    override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {}

    override fun onSeeMoreClicked(exploreItemCell: ExploreCell) {}

    override fun openOnBoardingClick() {}

    override fun statusBarColor(): Int = R.color.title_view_background

    companion object {
        private const val IS_WELCOME = "iswelcome"

        fun newInstance(isWelcome: Boolean?): HomeExploreSelectProgramFragment {
            val fragment = HomeExploreSelectProgramFragment()
            val bundle = Bundle()
            // A null value is stored as false, so the arguments always hold the key.
            bundle.putBoolean(IS_WELCOME, isWelcome ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }

}

/**
 * Opens an explore entry: a schedule its details through [startSchedule] (the explore screen reads
 * its result), a meal plan its details or, locked, the purchase screen or the pending activation.
 */
fun FragmentActivity.openExploreEntry(cell: ExploreItemCell, startSchedule: (Intent) -> Unit = { startActivity(it) }) {
    // Entry types other than schedules and meal plans are ignored.
    when (cell.type) {
        ExploreEntryType.SCHEDULES.value -> {
            // The default startSchedule calls startActivity, so only callers that pass their own
            // lambda, as onItemClick does, get a result back.
            val intent = Intent(this, ProgramScheduleDetailsActivity::class.java)
            intent.putExtra("explore_item_cell", cell)
            // The whole cell is sent, while the meal plan branch sends only exploreId under
            // the same extra key.
            startSchedule(intent)
        }

        ExploreEntryType.MEAL_PLANS.value -> {
            // A locked meal plan opens the purchase screen when the current user is not
            // explore-locked; this includes the case where there is no current user, since null is
            // not true. Otherwise it opens purchase only when showExplorePurchase is true, and
            // falls back to the pending-activation dialog.
            if (cell.isLocked) {
                if (UserRepository.currentUser?.isExploreLocked() != true) {
                    openPlanPurchase(cell.packs)
                } else if (UserRepository.currentUser?.showExplorePurchase() == true) {
                    openPlanPurchase(cell.packs)
                } else {
                    // The OK button's action is empty, and the dialog can also be cancelled.
                    DialogPopup
                        .setTitle(getString(R.string.pendingActivation))
                        .setMessage(getString(R.string.exploreContentSelectMessage))
                        .isCancellable(true)
                        .setNegativeButtonText(getString(R.string.okay)) {}
                        .show(supportFragmentManager)
                }
            } else {
                val intent = Intent(this, MealPlanDetailsActivity::class.java)
                // Only the id is sent here, while the schedule branch sends the whole cell under
                // the same key.
                intent.putExtra("explore_item_cell", cell.exploreId)
                startActivity(intent)
            }
        }
    }
}

private fun FragmentActivity.openPlanPurchase(packList: List<String>?) {
    // The analytics event is logged every time a purchase screen is opened from either locked-plan
    // path.
    AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
    val intent = Intent(this, PlanPurchaseActivity::class.java)
    // A null or empty pack list sends only the planEmptyList flag, with no navigation context.
    if (packList.isNullOrEmpty()) {
        intent.putExtra("planEmptyList", true)
    } else {
        intent.putExtra("purchaseNavContext", PurchaseNavContext.EXPLORE.key)
        // A list containing "all" sends no planIdList, so the purchase screen gets only the
        // navigation context. For example, ["a", "all"] sends no ids, while ["a", "b"] sends both.
        if (!packList.contains("all")) {
            intent.putStringArrayListExtra("planIdList", ArrayList(packList))
        }
    }
    startActivity(intent)
}
