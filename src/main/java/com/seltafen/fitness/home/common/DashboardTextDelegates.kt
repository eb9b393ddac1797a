/*
 * Text-row dashboard cells. DashTextViewHolder renders several TextContent pieces in one TextView
 * and switches the row's tap on or off. DashTextDelegate matches cells by class, asks a subclass
 * for the pieces, and hands the holder a click only when it has a listener and clickable agrees.
 * Most subclasses override just contents and sometimes clickable. The appointment-style rows share
 * appointmentContents: a bold title line over a gray info line. AppDividerDelegate uses its own
 * empty holder.
 */
package com.seltafen.fitness.home.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.home.DashboardStyle
import com.seltafen.fitness.home.rootMargins
import com.seltafen.fitness.modules.groupClasses.GcBookingHorizontalCell
import com.seltafen.fitness.modules.groupClasses.GcBookingVerticalCell
import com.seltafen.fitness.modules.home.dashboard.AppDividerCell
import com.seltafen.fitness.modules.home.dashboard.AppointmentSessionDashCell
import com.seltafen.fitness.modules.home.dashboard.AppointmentStatus
import com.seltafen.fitness.modules.home.dashboard.DashboardActionCardCell
import com.seltafen.fitness.modules.home.dashboard.DashboardOptionCardCell
import com.seltafen.fitness.modules.home.dashboard.FloatingCalendarDashCell
import com.seltafen.fitness.modules.home.dashboard.SalutationCell
import com.seltafen.fitness.modules.home.dashboard.SectionHeaderCell
import com.seltafen.fitness.modules.home.dashboard.WorkoutDayState
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContents
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/** A dashboard row of text; a tap runs onClick when one is given. */
class DashTextViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_dash_text, parent, false)) {
    private val title: TextView = itemView.findViewById(R.id.tv_title)

    /**
     * Holders are recycled, so every bind sets the click state afresh rather than only adding a
     * listener.
     */
    fun bind(onClick: (() -> Unit)?, vararg contents: TextContent) {
        title.setContents(*contents)
        if (onClick == null) itemView.setOnClickListener(null) else itemView.setSafeOnClickListener { onClick() }
        // Clearing the listener alone does not reset isClickable, so it is set here. Without this,
        // a row once bound with a click stays clickable after being rebound without one.
        itemView.isClickable = onClick != null
    }
}

/** Draws cells of type [C] as a text row made by [contents]; taps go to the listener when [clickable] says so. */
abstract class DashTextDelegate<C : Cell>(
    private val type: Class<C>,
    private val onCellSelectListener: OnCellSelectListener?
) : AbsListItemAdapterDelegate<C, Cell, DashTextViewHolder>() {

    /**
     * view is the row's itemView, passed so a subclass can read its context for strings or adjust
     * its layout, as DashboardCardActionDelegate does.
     */
    abstract fun contents(item: C, view: View): Array<TextContent>

    /**
     * This is only consulted when a listener was given; a null listener leaves every row
     * untappable.
     */
    open fun clickable(item: C) = true

    /**
     * isInstance also accepts subclasses of type.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = type.isInstance(item)

    override fun onCreateViewHolder(parent: ViewGroup) = DashTextViewHolder(parent)

    override fun onBindViewHolder(item: C, holder: DashTextViewHolder, payloads: MutableList<Any>) {
        val listener = onCellSelectListener?.takeIf { clickable(item) }
        // The lambda captures this item, so the listener receives the cell bound at this position.
        holder.bind(listener?.let { { it.onCellSelected(item) } }, *contents(item, holder.itemView))
    }
}

class SalutationDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<SalutationCell>(SalutationCell::class.java, onCellSelectListener) {
    /**
     * The greeting row never takes taps, although a listener is passed in.
     */
    override fun clickable(item: SalutationCell) = false
    override fun contents(item: SalutationCell, view: View) = arrayOf(TextContent(item.text, Font.title.bh30))
}

class SectionHeaderDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<SectionHeaderCell>(SectionHeaderCell::class.java, onCellSelectListener) {
    override fun clickable(item: SectionHeaderCell) = false
    override fun contents(item: SectionHeaderCell, view: View) = arrayOf(TextContent(item.title, DashboardStyle.sectionTitleFont))
}

/** Today's date and how far its workouts are done. */
class FloatingCalendarCardDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<FloatingCalendarDashCell>(FloatingCalendarDashCell::class.java, onCellSelectListener) {
    /**
     * dayId is a yyyyMMdd string, shown again as weekday, day and month, followed by a line break
     * before the state line. The when is an expression, so it must cover every WorkoutDayState; a
     * new state needs a string here.
     */
    override fun contents(item: FloatingCalendarDashCell, view: View) = arrayOf(
        TextContent(DateHelper.formatDate("yyyyMMdd", "EEE, dd MMM", item.dayId) + "\n", Font.body.regularHeavy),
        TextContent(view.context.getString(when (item.state) {
            WorkoutDayState.NO_WORKOUT -> R.string.day_state_no_workout
            WorkoutDayState.WORKOUT_PENDING -> R.string.day_state_pending
            WorkoutDayState.WORKOUT_PARTIAL -> R.string.day_state_partial
            WorkoutDayState.WORKOUT_COMPLETE -> R.string.day_state_complete
        }), Font.body.info, Colors.fg.gray)
    )
}

/** A booked session: its title, then its time line or status. */
class AppointmentsCardDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<AppointmentSessionDashCell>(AppointmentSessionDashCell::class.java, onCellSelectListener) {
    /**
     * A timer value, when present, replaces the status line.
     */
    override fun contents(item: AppointmentSessionDashCell, view: View) =
        appointmentContents(item.title, item.timerValue ?: item.status.label())
}

class AppointmentHorizontalDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<GcBookingHorizontalCell>(GcBookingHorizontalCell::class.java, onCellSelectListener) {
    override fun contents(item: GcBookingHorizontalCell, view: View) = appointmentContents(item.title, item.status.label())
}

class AppointmentVerticalDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<GcBookingVerticalCell>(GcBookingVerticalCell::class.java, onCellSelectListener) {
    override fun contents(item: GcBookingVerticalCell, view: View) = appointmentContents(item.title, item.status.label())
}

/**
 * The label is built from the enum constant's name, not from string resources, so it is not
 * localized: a constant named NO_SHOW would read "no show".
 */
private fun AppointmentStatus.label() = name.lowercase().replace('_', ' ')

/**
 * The newline after the title puts the second piece on its own line; an empty second piece still
 * leaves that break.
 */
private fun appointmentContents(title: String, line: String) =
    arrayOf(TextContent(title + "\n", Font.body.regularHeavy), TextContent(line, Font.body.info, Colors.fg.gray))

/** A card with a title and a line under it; only a clickable cell takes taps. */
class DashboardCardActionDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<DashboardActionCardCell>(DashboardActionCardCell::class.java, onCellSelectListener) {
    // This is a per-cell tap switch; the listener still has to be non-null.
    override fun clickable(item: DashboardActionCardCell) = item.clickable
    override fun contents(item: DashboardActionCardCell, view: View): Array<TextContent> {
        // contents is the one per-bind hook that sees the view, so the margins (15 dp sides, 10 dp
        // top and bottom) are reapplied on every bind.
        view.rootMargins()
        // A null subtitle becomes an empty second line.
        return appointmentContents(item.title, item.subtitle ?: "")
    }
}

class DashboardOptionCardDelegate(onCellSelectListener: OnCellSelectListener) :
    DashTextDelegate<DashboardOptionCardCell>(DashboardOptionCardCell::class.java, onCellSelectListener) {
    override fun contents(item: DashboardOptionCardCell, view: View) = arrayOf(TextContent(item.title, Font.body.mediumHeavy))
}

/** A thin separator line. */
class AppDividerDelegate : AbsListItemAdapterDelegate<AppDividerCell, Cell, RecyclerView.ViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is AppDividerCell

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_dash_divider, parent, false)) {}

    override fun onBindViewHolder(item: AppDividerCell, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        // The divider is just the view's background, recoloured on each bind.
        holder.itemView.setBackgroundColor(Colors.bg.separator)
    }
}
