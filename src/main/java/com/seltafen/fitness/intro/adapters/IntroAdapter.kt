/*
 * Feeds the intro screen's RecyclerView from one list of Cell objects, with one delegate per cell
 * type inflating and binding each row. The init block hands the caller's listeners to the
 * delegates, so clicks raised inside a row reach the screen through these interfaces. New lists
 * arrive through update, and IntroDiffCallback decides which rows AsyncListDiffer treats as the
 * same or unchanged.
 */
package com.seltafen.fitness.intro.adapters

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil

import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.home.common.AppointmentHorizontalDelegate
import com.seltafen.fitness.home.common.AppointmentsCardDelegate
import com.seltafen.fitness.home.common.DashboardRailDelegate
import com.seltafen.fitness.intro.IntroHeaderCell
import com.seltafen.fitness.intro.IntroProgramsCell
import com.seltafen.fitness.intro.IntroProgramsItemCell
import com.seltafen.fitness.intro.IntroVideoCell
import com.seltafen.fitness.intro.delegates.IntroAboutMeDelegate
import com.seltafen.fitness.intro.delegates.IntroConnectDelegate
import com.seltafen.fitness.intro.delegates.IntroHeaderDelegate
import com.seltafen.fitness.intro.delegates.IntroItemDelegate
import com.seltafen.fitness.intro.delegates.IntroPacksDelegate
import com.seltafen.fitness.intro.delegates.IntroProgramsDelegate
import com.seltafen.fitness.intro.delegates.IntroTestimonialDelegate
import com.seltafen.fitness.intro.delegates.IntroTitleDelegate
import com.seltafen.fitness.intro.delegates.IntroTransformationsDelegate
import com.seltafen.fitness.intro.delegates.IntroVideoDelegate
import com.seltafen.fitness.modules.home.dashboard.AppointmentSessionDashCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.home.cardView.adapter.HomeCardAdapter
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

class IntroAdapter(
    val lifeCycleOwner: LifecycleOwner,
    val fragmentActivity: FragmentActivity,
    cellListener: HomeCardAdapter.CellListener,
    onCellClickListner: OnCellClickListner,
    onIntroProgramsListener: OnIntroProgramsListener,
    onIntroConnectListener: OnIntroConnectListener,
    onIntroBannerListener: OnIntroBannerListener,
    onIntroVideoListener: OnIntroVideoListener,
    onCellSelectListener: OnCellSelectListener,
    interactionListener: PlanPurchaseAdapter.PackPurchaseInteractionListener,
    exploreListener: ExploreAdapter.ExploreCellClickListener,
    diffCallback: DiffUtil.ItemCallback<Cell> = IntroDiffCallback()
) : AsyncListDifferDelegationAdapter<Cell>(diffCallback) {

    /**
     * The delegates manager assigns view types in registration order and picks the first delegate
     * whose isForViewType accepts a cell. If two delegates claim the same cell type, the one added
     * earlier here wins.
     */
    init {

        delegatesManager.addDelegate(IntroHeaderDelegate(onIntroBannerListener, fragmentActivity))
        delegatesManager.addDelegate(IntroVideoDelegate(lifeCycleOwner, onIntroVideoListener))
        delegatesManager.addDelegate(IntroAboutMeDelegate(onCellClickListner))
        delegatesManager.addDelegate(IntroPacksDelegate(interactionListener))
        // The programs delegate takes both listeners because it passes them on to the nested
        // IntroProgramsAdapter it builds for each programs row.
        delegatesManager.addDelegate(
            IntroProgramsDelegate(
                onIntroProgramsListener,
                exploreListener
            )
        )
        delegatesManager.addDelegate(IntroConnectDelegate(onIntroConnectListener))
        delegatesManager.addDelegate(IntroTitleDelegate(onCellClickListner))
        delegatesManager.addDelegate(IntroItemDelegate(onCellClickListner))
        delegatesManager.addDelegate(IntroTransformationsDelegate(onCellClickListner))
        delegatesManager.addDelegate(IntroTestimonialDelegate(onCellClickListner))
        // The appointment and rail delegates share onCellSelectListener, so dashboard cells can
        // sit in the same list as the intro cells.
        delegatesManager.addDelegate(AppointmentsCardDelegate(onCellSelectListener))
        delegatesManager.addDelegate(AppointmentHorizontalDelegate(onCellSelectListener))
        delegatesManager.addDelegate(DashboardRailDelegate(onCellSelectListener, exploreListener))

    }

    /**
     * setItems passes the list to the async differ, which diffs off the main thread.
     * notifyDataSetChanged then rebinds every visible row at once against whatever list the differ
     * holds at that moment.
     */
    fun update(cells: List<Cell>) {
        this.setItems(cells)
        this.notifyDataSetChanged()
    }

    class IntroDiffCallback : DiffUtil.ItemCallback<Cell>() {
        /**
         * Row identity rests entirely on Cell equality, so what counts as the same row depends on
         * each cell class's equals.
         */
        override fun areItemsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            // Appointment session cells count as unchanged when booking id, timer value and status
            // all match, and their other fields are ignored. For example, a cell whose timerValue
            // has moved on is rebound even if nothing else changed.
            return if (oldItem is AppointmentSessionDashCell && newItem is AppointmentSessionDashCell) {
                (oldItem.bookingId == newItem.bookingId &&
                        oldItem.timerValue == newItem.timerValue &&
                        oldItem.status == newItem.status)
            } else {
                oldItem == newItem
            }
        }
    }

    interface OnIntroVideoListener {
        fun onVideoClicked(item: IntroVideoCell)
        fun onReadMoreClicked(item: IntroVideoCell)
    }

    interface OnIntroBannerListener {
        fun onBannerButtonClicked(item: IntroHeaderCell)
    }

    interface OnIntroConnectListener {
        fun onBookVideoCallClicked()
        fun onMessageClicked()
    }

    /**
     * IntroProgramsDelegate wires the first two methods to the row's explore and purchase buttons.
     * It passes the whole IntroProgramsCell, so the handler can read the trail link. The nested
     * IntroProgramItemDelegate receives this listener as well.
     */
    interface OnIntroProgramsListener {
        fun onExploreFreeWorkouts(item: IntroProgramsCell)

        fun onPurchaseNowClicked(item: IntroProgramsCell)

        fun onProgramSelected(item: IntroProgramsItemCell)

    }
}
