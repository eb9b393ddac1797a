package com.seltafen.fitness.home.common

import android.view.ViewGroup
import com.seltafen.fitness.R
import com.seltafen.fitness.home.rootMargins
import com.seltafen.fitness.modules.home.dashboard.DashboardImageOptionCell
import com.seltafen.fitness.modules.home.dashboard.DesignType
import com.seltafen.fitness.modules.home.dashboard.LockWorkoutCardCell
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/** A workout card's label and title, then its minutes and how much of it is done. */
private fun WorkoutCardCell.contents(): Array<TextContent> = arrayOf(
    TextContent(if (topLabel.isBlank()) "" else topLabel.uppercase() + "\n", Font.title.cap11, Colors.fg.gray),
    TextContent(actualTitle + "\n", Font.body.mediumHeavy),
    TextContent("$duration min · ${completePercentage.toInt()}%", Font.body.info, Colors.fg.gray)
)

/** A workout as a full image card. */
class DashboardCardMainDelegate(private val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<WorkoutCardCell, Cell, DashCardViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) =
        item is WorkoutCardCell && item.dt == DesignType.FullCard

    override fun onCreateViewHolder(parent: ViewGroup) = DashCardViewHolder(parent)

    override fun onBindViewHolder(item: WorkoutCardCell, holder: DashCardViewHolder, payloads: MutableList<Any>) {
        holder.size(1f, item.aspect, true)
        holder.itemView.rootMargins()
        holder.bind(item, item.imageUrl, TextContent(item.contents().joinToString("") { it.text ?: "" }), onCellSelectListener)
    }
}

/** A workout as a small text card; a locked workout shows the lock line and takes no taps. */
class DashboardCardSmallDelegate(private val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<Cell, Cell, DashTextViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) =
        (item is WorkoutCardCell && item.dt == DesignType.TextSideImage) || item is LockWorkoutCardCell

    override fun onCreateViewHolder(parent: ViewGroup) = DashTextViewHolder(parent)

    override fun onBindViewHolder(item: Cell, holder: DashTextViewHolder, payloads: MutableList<Any>) {
        holder.itemView.rootMargins()
        if (item is LockWorkoutCardCell) {
            holder.itemView.minimumHeight = item.minHeight
            holder.bind(item, null,
                TextContent(item.title + "\n", Font.body.mediumHeavy),
                TextContent(holder.itemView.context.getString(R.string.workout_locked), Font.body.info, Colors.fg.gray))
        } else if (item is WorkoutCardCell) {
            holder.itemView.minimumHeight = item.minHeight
            holder.bind(item, onCellSelectListener, *item.contents())
        }
    }
}

/** An option card with an image. */
class DashboardCardImageOptionDelegate(private val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<DashboardImageOptionCell, Cell, DashCardViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) = item is DashboardImageOptionCell

    override fun onCreateViewHolder(parent: ViewGroup) = DashCardViewHolder(parent)

    override fun onBindViewHolder(item: DashboardImageOptionCell, holder: DashCardViewHolder, payloads: MutableList<Any>) {
        holder.size(1f, 0f, true)
        holder.bind(item, item.imageUrl, TextContent(item.title, Font.body.mediumHeavy), onCellSelectListener)
    }
}
