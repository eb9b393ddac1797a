/*
 * Shows six different cell types in a RecyclerView list through one shared single-text row layout.
 * isForViewType accepts an item if it is one of those six classes. onCreateViewHolder inflates the
 * binding, and onBindViewHolder picks the matching bind overload on the holder by the item's
 * runtime type. Each overload sets only the padding, margins, visibility, fonts, colours and click
 * handling it needs on the shared views. Taps are forwarded to the constructor's listener only for
 * location picker and RM info rows.
 */
package com.seltafen.fitness.common.adapterDelegates

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.CellSingleTextBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.home.DashboardStyle
import com.seltafen.fitness.home.rootMargins
import com.seltafen.fitness.modules.groupClasses.LocationPickerCell
import com.seltafen.fitness.modules.groupClasses.ServiceTrainerHeaderCell
import com.seltafen.fitness.modules.home.dashboard.DashboardDetailCell
import com.seltafen.fitness.modules.home.dashboard.DashboardInlineTagCell
import com.seltafen.fitness.modules.progress.cell.RMInfoCell
import com.seltafen.fitness.modules.workout.RMEstimateDescCell
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Font
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.setContents
import com.seltafen.fitness.theme.StatsCardAppearance
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * The listener receives the tapped cell itself, so the caller tells rows apart by the cell's type
 * and fields.
 */
class SingleTextDelegate(val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<Cell, Cell, SingleTextDelegate.SingleTextViewHolder>() {

    /**
     * This list must match the branches in onBindViewHolder. An item accepted here but missing a
     * branch there would reach the screen with whatever the recycled views last showed.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ServiceTrainerHeaderCell || item is LocationPickerCell || item is DashboardDetailCell
                || item is DashboardInlineTagCell || item is RMInfoCell || item is RMEstimateDescCell
    }

    /**
     * The binding is inflated with attachToRoot false because RecyclerView attaches the item view
     * itself. The parent is passed so the root's layout params get resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup): SingleTextViewHolder {
        return SingleTextViewHolder(
            CellSingleTextBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    /**
     * Payloads are ignored, so every bind, including a partial change notification, redraws the
     * whole row.
     */
    override fun onBindViewHolder(
        item: Cell,
        holder: SingleTextViewHolder,
        payloads: MutableList<Any>
    ) {

        // Each type check smart-casts item, so the compiler picks the bind overload for that exact
        // class.
        when {
            item is ServiceTrainerHeaderCell -> {
                holder.bind(item)
            }

            item is LocationPickerCell -> {
                holder.bind(item)
            }

            item is DashboardDetailCell -> {
                holder.bind(item)
            }

            item is DashboardInlineTagCell -> {
                holder.bind(item)
            }

            item is RMInfoCell -> {
                holder.bind(item)
            }
            item is RMEstimateDescCell -> {
                holder.bind(item)
            }
        }
    }

    inner class SingleTextViewHolder(val binding: CellSingleTextBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Sets 15dp side padding and zero vertical padding on the root. Only the trainer header
         * and location picker bindings call this.
         */
        private fun configure() {
            binding.root.setPadding(15.dpToPixels(), 0, 15.dpToPixels(), 0)
        }

        /**
         * Section header row: no icon or divider. The 40dp top margin on the title opens a gap
         * above the section.
         */
        fun bind(cell: ServiceTrainerHeaderCell) {
            configure()
            Visibility(false, binding.ivIconRight, binding.divider)
            binding.tvTitle.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = 40.dpToPixels()
            }
            binding.tvTitle.setContent(
                TextContent(
                    text = cell.title,
                    fdFont = DashboardStyle.sectionTitleFont,
                    textColor = Colors.fg.primary
                )
            )
        }

        /**
         * Location option row: the right icon is always shown. The divider is hidden on the last
         * row, so the list ends without a trailing line.
         */
        fun bind(cell: LocationPickerCell) {
            configure()
            Visibility(true, binding.ivIconRight)
            Visibility(!cell.isLast, binding.divider)
            // The divider's height is set straight on its existing params. The margin update that
            // follows calls updateLayoutParams, which reapplies the params and so also applies
            // this height.
            binding.divider.layoutParams.height = Theme.sepWidth
            binding.divider.setBackgroundColor(Colors.bg.separator)
            binding.divider.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = 15.dpToPixels()
            }
            binding.tvTitle.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = 15.dpToPixels()
            }
            binding.tvTitle.setContent(
                TextContent(
                    text = cell.location,
                    fdFont = Font.body.medium.font,
                    textColor = Colors.fg.primary
                )
            )

            binding.root.setOnClickListener {
                onCellSelectListener.onCellSelected(cell)
            }
        }

        /**
         * The bottom margin is dropped when an inline tag row follows, so the tag sits directly
         * under this detail line. The top margin is always dropped.
         */
        fun bind(cell: DashboardDetailCell) {
            rootMargins(binding.root, top = false, bottom = !cell.isInlineTagAvailable)
            Visibility(false, binding.ivIconRight, binding.divider)
            binding.tvTitle.maxLines = 1
            binding.tvTitle.ellipsize = TextUtils.TruncateAt.END

            val weekTitle = binding.root.context.keyToString("weekTitle", R.string.weekTitle)
            val dayTitle = binding.root.context.keyToString("dayTitle", R.string.dayTitle)

            // The label is built from a zero-based dayIndex. Division by 7 plus 1 gives the week
            // and the remainder plus 1 gives the day. For example, dayIndex 9 gives week 2 and day
            // 3, and dayIndex 0 gives week 1 and day 1. Each number is prefixed with the first
            // character of the localized title, and the parts are joined by bullets before the
            // name.
            binding.tvTitle.setContents(
                TextContent(
                    text = weekTitle.take(1) + ((cell.dayIndex / 7)
                        .plus(1)), fdFont = Appearance.explore.itemSubtitle, textColor = Colors.fg.gray
                ),
                TextContent(
                    text = binding.root.context.getString(R.string.bullet),
                    fdFont = Appearance.explore.itemDescription.font, textColor = Colors.fg.gray
                ),
                TextContent(
                    text = dayTitle.take(1) + ((cell.dayIndex % 7)
                        .plus(1)), fdFont = Appearance.explore.itemSubtitle, textColor = Colors.fg.gray
                ),
                TextContent(
                    text = binding.root.context.getString(R.string.bullet),
                    fdFont = Appearance.explore.itemDescription.font, textColor = Colors.fg.gray
                ),
                TextContent(
                    text = cell.name, fdFont = Appearance.explore.itemDescription.font, textColor = Colors.fg.gray
                )
            )
        }

        /**
         * Tag row: one ellipsized line in the heavy title font and icon tint colour. Its bottom
         * margin is dropped and the top margin is left to rootMargins' default.
         */
        fun bind(cell: DashboardInlineTagCell) {
            rootMargins(binding.root, bottom = false)
            Visibility(false, binding.ivIconRight, binding.divider)
            binding.tvTitle.maxLines = 1
            binding.tvTitle.ellipsize = TextUtils.TruncateAt.END
            binding.tvTitle.setContent(
                TextContent(
                    text = cell.tagValue, fdFont = Appearance.explore.itemTitleHeavy, textColor = Colors.iconTint
                )
            )
        }

        /**
         * One-rep-max row: a centred, wrap-content title with 15dp padding all round on the
         * offPrimary background. A tap is always forwarded, whether or not a weight is set.
         */
        fun bind(cell: RMInfoCell) {
            Visibility(false, binding.ivIconRight, binding.divider)
            binding.tvTitle.updateLayoutParams<ConstraintLayout.LayoutParams> {
                width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                horizontalBias = 0.5f
            }
            binding.tvTitle.maxLines = 1
            binding.tvTitle.ellipsize = TextUtils.TruncateAt.END
            val padding = 15.dpToPixels()
            binding.root.setBackgroundColor(Colors.bg.offPrimary)
            binding.tvTitle.setPadding(padding, padding, padding, padding)
            binding.tvTitle.gravity = Gravity.CENTER
            val context = binding.root.context
            val weight = cell.weight
            // Both null and exactly 0.0 count as no recorded value, and the set prompt is shown
            // instead of a number.
            if (weight == null || weight == 0.0) {
                binding.tvTitle.setContent(
                    TextContent(
                        text = context?.keyToString("set1RMTitle", R.string.set1RMTitle),
                        fdFont = Appearance.form.label, textColor = Colors.fg.dark
                    )
                )
                // Clearing the compound drawables matters because a recycled holder may still
                // carry the pencil from an earlier bind with a weight.
                binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                val list: MutableList<TextContent> = ArrayList()
                list.add(
                    TextContent(
                        text = context?.keyToString("oneRMTitle", R.string.oneRMTitle),
                        fdFont = Appearance.form.label, textColor = Colors.fg.dark
                    )
                )
                list.add(
                    TextContent(
                        text = context.getString(R.string.bullet),
                        fdFont = Appearance.form.label, textColor = Colors.fg.dark
                    )
                )
                // The value passes through localUnit("weight"), then roundToDecimalForth, then
                // format(2). A space and the unit label from "weight".localUnit() follow, and
                // StatsCardAppearance.logsValueAtts styles the result.
                list.add(
                    StatsCardAppearance.logsValueAtts(
                        "${
                            weight.localUnit("weight").roundToDecimalForth()
                                .format(2)
                        } ${"weight".localUnit()}"
                    )
                )
                // The 10dp padding separates the text from the pencil drawable set below.
                binding.tvTitle.compoundDrawablePadding = 10.dpToPixels()
                binding.tvTitle.setContents(
                    *list.toTypedArray()
                )
                // getDrawable can return null, and the safe call then skips tinting. The row then
                // shows no end icon. SRC_IN keeps the icon's shape and paints it in the toolbar
                // colour.
                val pencil = ContextCompat.getDrawable(binding.root.context, R.drawable.ic_edit_pencil_white)
                pencil?.colorFilter = PorterDuffColorFilter(Colors.toolbar, PorterDuff.Mode.SRC_IN)
                binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null)
            }

            binding.root.setOnClickListener {
                onCellSelectListener.onCellSelected(cell)
            }
        }

        /**
         * Description row: 16dp sides, 6dp top and no bottom padding. Only the right icon is
         * hidden; the divider's visibility is not set here.
         */
        fun bind(cell: RMEstimateDescCell) {
            Visibility(false, binding.ivIconRight)
            val padding = 16.dpToPixels()
            binding.tvTitle.setPadding(padding, 6.dpToPixels(), padding, 0)
            binding.tvTitle.setContent(
                TextContent(
                    text = cell.desc,
                    fdFont = Font.body.info, textColor = Colors.fg.gray
                )
            )
        }
    }
}
