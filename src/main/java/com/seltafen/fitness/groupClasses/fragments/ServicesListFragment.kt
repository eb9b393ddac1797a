/*
 * Shows a grid of gym services passed in as fragment arguments. Each ServiceMetaCell is turned
 * into an explore cell by the activity-shared GroupClassViewModel and drawn by GcLandingAdapter. A
 * tapped item is handed to the view model's initServiceBooking. The fragment then reacts to four
 * view-model flows, collected while its view exists: opening a service's detail screen, showing or
 * dismissing the slot picker sheet, showing a dialog, and starting plan purchase. Create it
 * through instance so the arguments are present.
 */
package com.seltafen.fitness.groupClasses.fragments

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager

import com.seltafen.fitness.R
import com.seltafen.fitness.common.cell.FDDialogCell
import com.seltafen.fitness.databinding.FragmentServicesListBinding
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.groupClasses.adapter.GcLandingAdapter
import com.seltafen.fitness.modules.explore.ExploreCell
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.modules.groupClasses.GroupClassViewModel
import com.seltafen.fitness.modules.groupClasses.ServiceMetaCell
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.views.DialogPopup
import com.seltafen.fitness.views.HeaderMediaModel
import com.seltafen.repository.data.PurchaseNavContext

import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import kotlin.math.round

class ServicesListFragment : BaseFragment<GroupClassViewModel, FragmentServicesListBinding>(),
  OnCellSelectListener, ExploreAdapter.ExploreCellClickListener {

  companion object {
    /**
     * The same key writes the list in instance and reads it in viewInitialization, so both must
     * keep matching.
     */
    const val KeyServicesAppointmentCells = "KeyServicesAppointmentCells"

    /**
     * The list is stored as parcelables, which is why ServiceMetaCell must be Parcelable.
     */
    fun instance(cells: ArrayList<ServiceMetaCell>): ServicesListFragment {
      val bundle = Bundle()
      bundle.putParcelableArrayList(KeyServicesAppointmentCells, cells)

      val fragment = ServicesListFragment()
      fragment.arguments = bundle
      return fragment
    }
  }

  /**
   * Because sharedViewModel scopes the view model to the host activity, other fragments in that
   * activity see the same service state and flows.
   */
  override val viewModel: GroupClassViewModel by sharedViewModel()

  override fun getBindingView(
    inflater: LayoutInflater,
    container: ViewGroup?
  ): FragmentServicesListBinding {
    return FragmentServicesListBinding.inflate(inflater, container, false)
  }

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)

    // API 33 and later use the typed overload and older versions use the untyped one. Either gives
    // null when the arguments or the key are missing, and the grid is then built from an empty
    // list.
    val cells = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      arguments?.getParcelableArrayList(KeyServicesAppointmentCells, ServiceMetaCell::class.java)
    } else {
      arguments?.getParcelableArrayList<ServiceMetaCell>(KeyServicesAppointmentCells)
    }

    // When the binding is already gone, setup is skipped entirely, and that includes starting the
    // flow collectors.
    _binding?.setup(cells ?: emptyList())
  }

  private fun FragmentServicesListBinding.setup(cells: List<ServiceMetaCell>) {
    val context = requireContext()
    setupHeader(context.keyToString("gymServicesTitle", R.string.gymServicesTitle), true)

    root.setBackgroundColor(Colors.bg.primary)
    // kotlin.math.round sends ties to the even integer, so 2.5 gives 2 and 3.5 gives 4.
    // GridLayoutManager needs a span count of at least 1.
    val columnCount = round(viewModel.getDashboardConfig().servicesColumns).toInt()

    recyclerView.apply {
      itemAnimator = null
      layoutManager = GridLayoutManager(context, columnCount)
      // Adds a 30 dp top inset, converted to pixels, above the first row.
      setPadding(0, 30f.dpToPixels(), 0, 0)

      // This fragment acts as both listeners, so item taps arrive at onItemClick and
      // onCellSelected below.
      val adapter = GcLandingAdapter(this@ServicesListFragment, this@ServicesListFragment, isVerticalList = true)
      // Maps the cells one to one and keeps their order.
      val cellList = cells.map {
        viewModel.serviceCellToExploreCell(it, true)
      }
      adapter.update(cellList)
      this.adapter = adapter
    }

    // Tying this to the view lifecycle owner stops the collectors when the view is destroyed, so
    // they never touch a stale binding.
    viewLifecycleOwner.lifecycleScope.launch {
      flowsOnCreated()
    }
  }

  private fun setupHeader(title: String, canGoBack: Boolean) {
    // After the view is torn down the header is left alone.
    val binding = _binding ?: return
    binding.apply {
      fdHeader.setTopLevelViewRef(recyclerView, requireActivity())
      fdHeader.setHeaderModel(
        HeaderMediaModel.getHeaderModel(title),
        Colors.bg.primary,
        Colors.bg.default,
        isTransparent = false
      )

      if (canGoBack) {
        // Back goes to the activity, which pops this screen off the back stack if it was added
        // there.
        fdHeader.setLeftButton(R.drawable.ic_fd_back) {
          activity?.onBackPressed()
        }
      }
    }
  }

  /**
   * Collectors run while the list's view exists and the lifecycle is at least CREATED. They are
   * cancelled with the view or when the lifecycle drops below that, and a new view starts them again.
   */
  private suspend fun FragmentServicesListBinding.flowsOnCreated() = repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Each collector runs in its own coroutine, because collect suspends and would otherwise block
    // the collectors after it.
    launch {
      viewModel.flowLaunchService.collect {
        onServiceSelected(it)
      }
    }

    launch {
      viewModel.flowOpenSlotPicker.collect {
        onSlotPicker(it)
      }
    }

    launch {
      viewModel.flowDialog.collect {
        showFDDialog(it)
      }
    }

    launch {
      viewModel.flowLaunchPurchase.collect {
        onLaunchPurchase(it)
      }
    }
  }

  /**
   * A null cell shows nothing. A blank title, message or detail is left out, and the negative
   * button is added only when ctaRight is present. Neither button runs extra code.
   */
  private fun showFDDialog(cell: FDDialogCell?) {
    if (cell == null) return
    val builder = DialogPopup.builder()
    cell.title?.takeIf { it.isNotBlank() }?.let { builder.setTitle(it) }
    cell.message.takeIf { it.isNotBlank() }?.let { builder.setMessage(it) }
    cell.detail?.takeIf { it.isNotBlank() }?.let { builder.setDetail(it) }

    builder.setPositiveButtonText(cell.ctaLeft) {
        // no-op
    }

    cell.ctaRight?.let {
      builder.setNegativeButtonText(it) {
        // no-op
      }
    }

    // The dialog is not shown if the fragment is no longer attached to an activity.
    activity?.supportFragmentManager?.let { builder.show(it) }
  }

  /**
   * true shows a new sheet on the child fragment manager, tagged with the class name. false
   * dismisses the first such sheet found, and does nothing if there is none.
   */
  private fun FragmentServicesListBinding.onSlotPicker(show: Boolean) {
    if (show) {
      val slotPickerBottomSheet = SlotPickerBottomSheetFragment.instance()
      slotPickerBottomSheet.show(
        childFragmentManager,
        SlotPickerBottomSheetFragment::class.java.name,
      )
    } else {
      childFragmentManager.fragments.filterIsInstance<SlotPickerBottomSheetFragment>()
        .firstOrNull()?.dismiss()
    }
  }

  private fun FragmentServicesListBinding.onServiceSelected(serviceKey: String) {
    // A blank key is logged and ignored, so no detail screen opens.
    if (serviceKey.isBlank()) {
      dump("No service found")
      return
    }

    // The detail screen replaces this one in the host's container. Because it goes on the back
    // stack, Back returns to the list.
    this@ServicesListFragment.addFragments(
      requireActivity(),
      ServicesDetailFragment.instance(serviceKey),
      R.id.container,
      addToBackStack = true,
      allowStateLoss = true,
      withAnimation = false,
      replace = true
    )
  }

  /**
   * Only true opens purchase. Example: with packs [a, b] and no excluded ids, planIdList carries
   * [a, b]. With no packs, only planEmptyList is set.
   */
  private fun FragmentServicesListBinding.onLaunchPurchase(open: Boolean) {
    if (!open) return

    val intent = Intent(requireContext(), PlanPurchaseActivity::class.java)
    val pendingList: ArrayList<String?>

    if (viewModel.getServicePackList().isEmpty()) {
      intent.putExtra("planEmptyList", true)
    } else if (viewModel.getServiceExceptPackList().isNotEmpty()) {
      pendingList = ArrayList(viewModel.getServiceExceptPackList())
      intent.putStringArrayListExtra(
        "planExceptList",
        pendingList
      )
    } else {
      pendingList = ArrayList(viewModel.getServicePackList())
      intent.putStringArrayListExtra("planIdList", pendingList)
    }

    // These extras are sent in all three cases above.
    intent.putExtra("purchaseNavContext", PurchaseNavContext.Services.key)
    intent.putExtra("bundleInstanceId", viewModel.getServiceId())
    intent.putExtra("bundleGcMode", viewModel.getServiceMode())
    intent.putExtra(
      "purchaseServiceDropIn",
      viewModel.getServiceDropInRate()
    )
    intent.putExtra("bundleGcName", viewModel.getServiceTitle())
    startActivity(intent)
    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
  }

  override fun onCellSelected(cell: Cell) {
    // no-op
  }

  override fun onItemClick(cell: ExploreItemCell) {
    // Looks up the service cell whose id matches the tapped item's exploreId. If there is no
    // match, it returns without booking. Any follow-up arrives through the flows collected above.
    viewModel.initServiceBooking(viewModel.serviceCells.firstOrNull { it.id == cell.exploreId } ?: return)
  }

  override fun onSeeMoreClicked(exploreItemCell: ExploreCell) {
    // Intentional no-op
  }

  override fun openOnBoardingClick() {
    // Intentional no-op
  }

  override fun calorieInfoClick() {
    // Intentional no-op
  }

  override fun onSkipClicked() {
    // Intentional no-op
  }

  override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {
    // Intentional no-op
  }
}
