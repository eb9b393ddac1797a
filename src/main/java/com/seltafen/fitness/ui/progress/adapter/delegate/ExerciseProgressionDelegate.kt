/*
 * Provides a RecyclerView adapter delegate that shows each ProgressionExerciseCell as an exercise
 * card, either in a horizontal carousel or in a vertical list, chosen when the delegate is
 * created. The view-type check saves the list size into a variable that every view holder from
 * this delegate shares. Binding later reads that size together with the holder's adapter position
 * to choose edge margins and card width. Each bind re-applies theme colors, layout, the bookmark
 * icon, the title and a click listener that passes the card's exercise to the interaction
 * listener.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.CellHomeProgressExerciseBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.ExerciseType
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Shadows
import com.seltafen.fitness.theme.StatsCardAppearance
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionAdapter
import com.seltafen.fitness.views.setShadow
import com.seltafen.repository.data.ExerciseMax
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

/**
 * isHorizontal and interactionListener are fixed for the delegate's whole lifetime, so every card
 * this delegate produces uses the same orientation and reports clicks to the same listener.
 */
fun exerciseProgressionDelegate(isHorizontal: Boolean  ,interactionListener: ExerciseProgressionAdapter.ExerciseInteractionListener): AdapterDelegate<List<Cell>> {
    // Size of the list, refreshed on every view type check and used for edge margins
    var itemCount = 0
    // The on lambda is the delegate's type check. Besides matching ProgressionExerciseCell, it
    // overwrites itemCount, so a bind that follows a check sees the current list size rather than
    // the size at creation. The trailing block runs once per created view holder, while its bind
    // block runs on every bind and rebind.
    return adapterDelegateLayoutContainer<ProgressionExerciseCell, Cell>(
        R.layout.cell_home_progress_exercise,
        on = { item: Cell, items: List<Cell>, _: Int ->
            itemCount = items.size
            item is ProgressionExerciseCell
        }) {
        // This is read once, when the holder is created, and every later bind of this holder sizes
        // the card from the stored value.
        val width = getScreenWidth()
        // The binding attaches to the view the delegate has already inflated from the layout,
        // rather than inflating a second copy.
        val binding = CellHomeProgressExerciseBinding.bind(itemView)

        // Margins and size are recomputed on every bind because recycled holders move between
        // positions. Each margin is set explicitly, including zeros, so a card reused away from
        // the end drops the trailing margin it had as the last item.
        fun adjustView() {
            // The background color, shadow and add-icon tint are read from the Colors and Shadows
            // objects again on every bind, not cached in the holder.
            binding.root.setCardBackgroundColor(Colors.bg.card)
            binding.root.setShadow(Shadows.large)
            binding.ivAdd.setTint(Colors.toolbar)
            // Margins are given as left, top, right, bottom. In the horizontal layout every card
            // gets 8dp on the left, which also acts as the gap after the previous card, and only
            // the last card adds 8dp on the right. With three cards, position 0 gets (8dp, 0, 0,
            // 0) and position 2 gets (8dp, 0, 8dp, 0). The cast requires cvExercise's layout
            // params to be RecyclerView.LayoutParams, otherwise it throws ClassCastException.
            if(isHorizontal){
                (binding.cvExercise.layoutParams as RecyclerView.LayoutParams).setMargins(
                    dipToPixels(context, 8.toFloat()),
                    0,
                    if (itemCount - 1 == adapterPosition) dipToPixels(
                        context,
                        8.toFloat()
                    ) else 0,
                    0
                )
                // With more than one card, each is 85% of the screen width so the next card peeks
                // in. For example, a 1080px screen gives 918px. A single card gets its layout
                // width back.
                if(itemCount > 1){
                    binding.root.layoutParams.width = (width*0.85).toInt()
                } else binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.tvTitle.ellipsize = TextUtils.TruncateAt.END
                Visibility(false, binding.ivBookmark)
            } else {
                (binding.cvExercise.layoutParams as RecyclerView.LayoutParams).setMargins(
                    dipToPixels(context, 8.toFloat()),
                    if (adapterPosition == 0) dipToPixels(
                        context,
                        8.toFloat()
                    ) else 0,
                    dipToPixels(context, 8.toFloat()),
                    if (adapterPosition == itemCount - 1) dipToPixels(
                        context,
                        8.toFloat()
                    ) else 0
                )
                (binding.cvExercise.layoutParams as RecyclerView.LayoutParams).height =
                    ViewGroup.LayoutParams.WRAP_CONTENT

                // In the vertical layout the margins set above give 8dp on both sides, 8dp on top
                // only at position 0, and 8dp below only at the last position. With three items,
                // position 1 gets (8dp, 0, 8dp, 0), and a single item gets top and bottom margins
                // because 0 equals itemCount - 1. Height is reset to wrap content there, and the
                // title is truncated at the end as in the horizontal branch.
                binding.tvTitle.ellipsize = TextUtils.TruncateAt.END
            }
        }

        // The checked or unchecked icon is chosen from the exercise's bookmark flag. Setting it in
        // both branches means a recycled card never keeps the previous exercise's icon, and the
        // tint is applied again after every icon change.
        fun setupBookmark() {
            if (item.exercise.bookmark) {
                binding.ivBookmark.setIcon(R.drawable.ic_fd_bookmark_checked)
            } else {
                binding.ivBookmark.setIcon(R.drawable.ic_fd_bookmark_unchecked)

            }
            binding.ivBookmark.setTint(Colors.toolbar)

        }

        fun getValueSpan(pair: Pair<String, ProgressionExerciseValueModel>): Pair<List<TextContent>, List<TextContent>> {
            val exerciseMax =
                if (pair.second.endValue != null) pair.second.endValue?.second as ExerciseMax else pair.second.startValue?.second
            if (exerciseMax == null)
                return listOf(StatsCardAppearance.current.numberAtts("--")) to emptyList()

            val progressInfo = listOf(
                StatsCardAppearance.current.infoAtts(
                    DateHelper.formatDate(
                        "yyyyMMdd",
                        "dd MMM yyyy",
                        if (pair.second.endValue != null) pair.second.endValue?.first else pair.second.startValue?.first
                    ) ?: ""
                )
            )
            //Value
            val trackerType =
                ExTracker.getTrackerType(context, pair.first, null)
            val triple = trackerType.getTrackerValueSpanForExProgression(exerciseMax)
            val span = triple.third


            val maxValSpan: List<TextContent> = ArrayList<TextContent>().apply {
                if (pair.first == ExerciseType.DURATION.value) {
                    val split = span.split(" ")
                    for (s in split) {
                        if (s.equals(keyToString(context, "min"),ignoreCase = true) || s.equals("m",ignoreCase = true) || s.equals(
                                keyToString(context, "sec"),ignoreCase = true) || s.equals("s",ignoreCase = true))
                            add(StatsCardAppearance.current.unitAtts(s.trim()))
                        else
                            add(StatsCardAppearance.current.numberAtts(s.trim()))
                    }
                } else {
                    if (span.contains(" ")) {
                        add(
                            StatsCardAppearance.current.numberAtts(
                                span.subSequence(
                                    0,
                                    span.indexOf(" ")
                                ).toString().trim()
                            )
                        )
                        add(
                            StatsCardAppearance.current.unitAtts(
                                span.subSequence(
                                    span.indexOf(" "),
                                    span.length
                                ).toString().trim()
                            )
                        )
                    } else {
                        add(StatsCardAppearance.current.numberAtts(span.trim()))
                    }
                }
            }
            return Pair(maxValSpan, progressInfo)
        }

        //secondary goes here
        fun getChangeInValueSpan(pair: Pair<String, ProgressionExerciseValueModel>): Triple<List<TextContent>, List<TextContent>, Boolean?> {
            return if (pair.second.startValue != null && pair.second.endValue != null) {
                val startVal =
                    pair.second.startValue!!.second as ExerciseMax
                val endVal = pair.second.endValue?.second!!
                val exerciseType = pair.first
                val trackerType = ExTracker.getTrackerType(context, exerciseType, null)
                val triple = trackerType.getTrackerChangeInValueSpanForExProgression(
                    startVal,
                    endVal
                )
                val secondaryLabels: List<TextContent> = ArrayList<TextContent>().apply {
                    if (pair.first == ExerciseType.DURATION.value) {
                        val split = triple.third.split(" ")
                        for (s in split) {
                            if (s.equals("m",ignoreCase = true) || s.equals("s",ignoreCase = true))
                                add(StatsCardAppearance.current.unitAtts(s.trim()))
                            else
                                add(StatsCardAppearance.current.numberSmallAtts(s.trim()))
                        }
                    } else {
                        if (triple.third.contains(" ")) {
                            add(
                                StatsCardAppearance.current.numberSmallAtts(
                                    triple.third.subSequence(
                                        0,
                                        triple.third.indexOf(" ")
                                    ).toString().trim()
                                )
                            )
                            add(
                                StatsCardAppearance.current.unitAtts(
                                    triple.third.subSequence(
                                        triple.third.indexOf(" "),
                                        triple.third.length
                                    ).toString().trim()
                                )
                            )
                        } else {
                            add(StatsCardAppearance.current.numberSmallAtts(triple.third))
                        }
                    }
                }
                val daysDiff = DateHelper.getDaysDifference(pair.second.endValue!!.first, pair.second.startValue!!.first, "yyyyMMdd")
                val diffSpan = listOf(StatsCardAppearance.current.infoAtts(ProgressUtils.getProgressionDayDurationValue(daysDiff)))
                Triple(
                    secondaryLabels,
                    diffSpan,
                    if(triple.first == triple.second) null else triple.second > triple.first
                )

            } else {
                Triple(
                    listOf(StatsCardAppearance.current.numberSmallAtts("")),
                    listOf(StatsCardAppearance.current.infoAtts("")),
                    null
                )
            }
        }

        // Layout is adjusted first, using the current adapterPosition and itemCount. The bookmark,
        // title and click handler are then refreshed for the newly bound item.
        bind {
            adjustView()
            setupBookmark()
            binding.tvTitle.text = item.exercise.exName

            // Each bind replaces the previous listener. The lambda reads item when the click
            // happens, so it reports the exercise currently bound to this holder, not one bound
            // earlier.
            binding.root.setOnClickListener {
                interactionListener.onExerciseCardClick(item.exercise)
            }
        }
    }
}
