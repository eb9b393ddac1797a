/*
 * Renders explore cells as an image with a title and subtitle laid over it, as one delegate of a
 * list adapter. The delegate's match check records the size of the list it is checking in a shared
 * variable, which is later used to give the last tile an end margin. On each bind, adjustView
 * first sets tile width, margins, stroke, aspect ratio, corner shape, text gravity and click
 * handling; bind then fills the text, lock, bookmark and tag. setupActions redraws the bookmark
 * icon from the cell's state and runs again after every toggle. For schedule and meal-schedule
 * entries, the tag text from the cell is replaced by an active or scheduled label taken from
 * PlanRepository's active plan.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.ItemExploreTextOverImageBinding
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.home.configureBBTag
import com.seltafen.fitness.modules.explore.ExploreTextOverImageCell
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.PageStyle
import com.seltafen.fitness.theme.Shadows
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.theme.getNumberStringTextContent
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.setContents
import com.seltafen.fitness.theme.titleFont
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.PlaceHolderVariant
import com.seltafen.fitness.ui.extension.loadImage
import com.seltafen.fitness.ui.extension.setSafeOnClickListener
import com.seltafen.fitness.views.configureForOnCardDarkPlaceholder
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreGridItemType
import com.seltafen.repository.data.ExploreImageShapeType
import com.seltafen.repository.data.ExploreTextAlignment
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import com.google.android.material.shape.CornerFamily
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

import java.util.Locale
import kotlin.math.min

/**
 * isVerticalList adds top and bottom margins to each tile; the listener receives both tile clicks
 * and bookmark toggles.
 */
fun exploreTextOverImageDelegate(
    listener: ExploreAdapter.ExploreCellClickListener,
    isVerticalList: Boolean = false,
): AdapterDelegate<List<Cell>> {
    // Shared by every view holder this delegate creates; it keeps the size of the last list
    // checked and decides which adapter position counts as the last tile.
    var size = 0

    return adapterDelegateLayoutContainer<ExploreTextOverImageCell, Cell>(
        R.layout.item_explore_text_over_image,
        on = { item, items, _ ->
            size = items.size
            item is ExploreTextOverImageCell
        }
    ) {
        // Passed to adjustView as the start margin of the tile at adapter position 0.
        val space = context.resources.getDimensionPixelSize(R.dimen.dimen_15)
        context.resources.getDimensionPixelSize(R.dimen.dimen_12)
        // Read once per view holder and reused for every later bind of that holder.
        val screenWidth = screenWidth

        val binding = ItemExploreTextOverImageBinding.bind(itemView)

        bind {
            // Runs first because it replaces the root layout params and sets the image shape that
            // the later posted blocks measure against.
            binding.adjustView(this, space, isVerticalList, size, screenWidth, listener)
            val tagIconColor = binding.cardLayoutScheduleTag.configureBBTag()
            // Dark-style primary colour used to tint the bookmark icon in setupActions.
            val iconColor = Colors.fg.primary(Theme.Style.Dark)
            binding.cardLayoutBookmark.configureBBTag(false, 6f, 0f)
            binding.cardLayoutBookmark.setCardBackgroundColor(
                Colors.blurringOpacityColor
            )
            binding.ivImage.loadImage(item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
            binding.tvTitle.setContent(
                TextContent(
                    item.textTitle,
                    item.tileSize.titleFont(ExploreGridItemType.TEXT_OVER_IMAGE),
                    PageStyle.current.homeItemTextOverImageTitleColor
                )
            )
            // The subtitle is hidden when blank, but setContents still runs, with an empty string,
            // so a recycled view shows no old text.
            Visibility(!item.textSubTitle.isNullOrBlank(), binding.tvSubTitle)
            binding.tvSubTitle.setContents(
                *item.textSubTitle.orEmpty().getNumberStringTextContent(
                    PageStyle.current.homeItemTextOverImageDescColor,
                    PageStyle.current.homeItemTextOverImageDescColor,
                    PageStyle.homeItemDescFontSemiBold,
                    PageStyle.homeItemTextOverImageDescFont
                ).toTypedArray()
            )

            // The nested posts run after layout so both heights are measured. If title plus
            // subtitle is taller than the image, the title height is set to 0, which
            // ConstraintLayout treats as match-constraint, so the title is limited to its
            // constraints. Example: title 120, subtitle 60, image 150 gives 180 > 150, so the
            // height becomes 0.
            binding.tvTitle.post {
                binding.tvSubTitle.post {
                    val titleHeight = binding.tvTitle.height
                    val subHeight = binding.tvSubTitle.height
                    val lp = binding.tvTitle.layoutParams
                    lp.height = if (titleHeight + subHeight > binding.ivImage.height) {
                        0
                    } else {
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    }
                    binding.tvTitle.layoutParams = lp
                }
            }
            // Hidden first so that a recycled view does not keep the previous item's tag.
            Visibility(false, binding.cardLayoutScheduleTag)
            if (!item.schTag.isNullOrEmpty()) {
                Visibility(true, binding.cardLayoutScheduleTag)
                binding.tvScheduleTag.setContent(
                    TextContent(
                        item.schTag,
                        Appearance.explore.tag,
                        tagIconColor
                    )
                )
            } else {
                Visibility(false, binding.cardLayoutScheduleTag)
            }

            // The lock shows only for a lockable cell that is locked.
            if (item.isLockable) {
                Visibility(item.isLocked, binding.ivLock)
            } else {
                Visibility(false, binding.ivLock)
            }

            // The bookmark card is shown only when bookmarking is allowed and the cell is not
            // locked.
            Visibility(item.isBookmarkAllowed && !item.isLocked, binding.cardLayoutBookmark)
            // Draws the icon from the current bookmark flag before any click can change it.
            binding.setupActions(this@adapterDelegateLayoutContainer, iconColor)
            if (!item.isLocked) {
                // A click flips the flag on the cell object itself, redraws the icon and then
                // notifies the listener with the updated cell.
                binding.ivBookmark.setSafeOnClickListener {
                    item.isBookmarked = !item.isBookmarked
                    binding.setupActions(this@adapterDelegateLayoutContainer, iconColor)
                    listener.onItemBookmarkClicked(item)
                }
            }
            // A schedule entry is active when any active master lists it under current, and gets
            // the active label. Otherwise, the first master listing it under next gives the
            // scheduled label. With no active plan, the tag set from schTag stays as it is.
            if (item.type == ExploreEntryType.SCHEDULES.value) {
                val activeMasters = PlanRepository.activePlan?.getActiveMasters(
                    ExploreEntryType.SCHEDULES
                )
                activeMasters?.let {
                    val isActive = it.any {
                        it.current?.any {
                            it.master.id == item.exploreId
                        } ?: false
                    }
                    if (!isActive) {
                        val scheduledMaster = it.firstOrNull { mas ->
                            mas.next?.any {
                                it.master.id == item.exploreId
                            } ?: false
                        }

                        if (scheduledMaster != null) {
                            Visibility(true, binding.cardLayoutScheduleTag)
                            binding.tvScheduleTag.setContent(
                                TextContent(
                                    getString(R.string.scheduledTag),
                                    Appearance.explore.tag,
                                    tagIconColor
                                )
                            )
                        }
                    } else {
                        Visibility(true, binding.cardLayoutScheduleTag)
                        binding.tvScheduleTag.setContent(
                            TextContent(
                                getString(R.string.activeTag),
                                Appearance.explore.tag,
                                tagIconColor
                            )
                        )
                    }
                }
            }
            // Compared against the lowercased enum value using the default locale. Only the first
            // active meal master is checked, and for current only its first entry.
            if (item.type == ExploreEntryType.MEAL_SCHEDULE.value.lowercase(Locale.getDefault())) {
                val nutritionMaster = PlanRepository.activePlan?.getActiveMasters(
                    ExploreEntryType.MEAL_SCHEDULE
                )
                nutritionMaster?.firstOrNull()?.let {
                    if (item.exploreId == it.current?.firstOrNull()?.master?.id) {
                        Visibility(true, binding.cardLayoutScheduleTag)
                        binding.tvScheduleTag.setContent(
                            TextContent(
                                getString(R.string.activeTag),
                                Appearance.explore.tag,
                                tagIconColor
                            )
                        )
                    } else {
                        it.next?.firstOrNull {
                            it.master.id == item.exploreId
                        }?.let {
                            Visibility(true, binding.cardLayoutScheduleTag)
                            binding.tvScheduleTag.setContent(
                                TextContent(
                                    getString(R.string.scheduledTag),
                                    Appearance.explore.tag,
                                    tagIconColor
                                )
                            )
                        }
                    }
                }
            }
        }


    }
}

/**
 * Tile width in pixels. A null gridColumns falls back to 2.2 and takes the fractional branch. For
 * a whole column count in a horizontal grid, both side paddings and the gaps between columns are
 * subtracted. Example: screen 1080, padding and spacing 60, columns 2 gives (1080 - 120 - 60) / 2
 * = 450.
 */
private fun getContainerWidth(screenWidth: Int, item: ExploreTextOverImageCell): Int {
    val gridColumns = item.gridColumns ?: 2.2f
    var containerWidth = 0
    val reducedSpacing = ExploreSizeConfig.TileSize.reducedSpacing(item.tileSize)
    // Padding and spacing are both 15dp for reduced-spacing tile sizes and 20dp otherwise.
    val padding = (if (reducedSpacing) 15f else 20f).dpToPixels()
    val spacing = (if (reducedSpacing) 15f else 20f).dpToPixels()


    // With a fractional count, only the leading padding is subtracted and ceil(columns) - 1 gaps
    // are counted, so a partial tile peeks at the edge. Example: 2.2 columns gives (1080 - 60 -
    // 120) / 2.2, which is about 409.
    containerWidth = if (item.gridDirection == ExploreGridDirection.HORIZONTAL) {
        // if gridColumns is whole number
        if (item.gridColumns?.rem(1) == 0f) {

            ((screenWidth - padding * 2 - (gridColumns - 1) * spacing) / gridColumns).toInt()
        } else {
            ((screenWidth - padding - (Math.ceil(gridColumns.toDouble())
                .toInt() - 1) * spacing) / gridColumns).toInt()
        }

    } else {
        // A vertical grid truncates the columns to an integer (2.2 becomes 2) and uses integer
        // division: (1080 - 180) / 2 = 450.
        val availableWidth = screenWidth - (padding * 2 + (gridColumns.toInt() - 1) * spacing)
        (availableWidth / gridColumns.toInt())
    }
    return containerWidth
}

/**
 * padding is the dimen_15 value from the delegate and is used only for the first tile's start
 * margin.
 */
private fun ItemExploreTextOverImageBinding.adjustView(
    holder: AdapterDelegateLayoutContainerViewHolder<ExploreTextOverImageCell>,
    padding: Int,
    isVerticalList: Boolean,
    size: Int,
    screenWidth: Int,
    listener: ExploreAdapter.ExploreCellClickListener,
) {
    val containerWidth = getContainerWidth(screenWidth, holder.item)


    // Fresh params on every bind drop any margins left from a previous item, so items without
    // allowItemMargin get none.
    val params = ConstraintLayout.LayoutParams(containerWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT)

    layoutParent.layoutParams = params


    val reducedSpacing = ExploreSizeConfig.TileSize.reducedSpacing(holder.item.tileSize)

    val itemPadding = (if (reducedSpacing) 15f else 20f).dpToPixels()
    val smallerPadding = (if (reducedSpacing) 15f else 20f).dpToPixels()
    val verticalPadding = (if (reducedSpacing) 5f else 8f).dpToPixels()

    // Start margin is padding at position 0 and itemPadding elsewhere. End margin is itemPadding
    // only when the position equals size - 1; for example, with size 5 only position 4 gets it.
    // Top and bottom margins apply only to vertical lists.
    if (holder.item.allowItemMargin) {
        (layoutParent.layoutParams as ConstraintLayout.LayoutParams).setMargins(
            if (holder.adapterPosition == 0) padding else itemPadding,
            if (isVerticalList) verticalPadding else 0,
            if (size - 1 == holder.adapterPosition) itemPadding else 0,
            if (isVerticalList) verticalPadding else 0
        )
    }

    // A null stroke flag also draws the border, using the border_1 width and the blackalpha25
    // colour. Only an explicit true removes it.
    if (holder.item.stroke != true) {
        ivImage.strokeWidth = holder.context.resources.getDimensionPixelSize(R.dimen.border_1)
            .toFloat()
        ivImage.strokeColor =
            ColorStateList.valueOf(holder.getColor(R.color.blackalpha25))
    } else ivImage.strokeWidth = 0f
    holder.item.imageAspect.let {

        val lp = ivImage.layoutParams as ConstraintLayout.LayoutParams
        // imageAspect is passed through its string form as the ConstraintLayout dimension ratio of
        // the image; without one the layout's square ratio is set again.
        lp.dimensionRatio = it?.toString() ?: "1"
    }


    // Posted so the image has measured width and height. CIRCLE uses half the smaller side as the
    // radius, so 300 by 200 gives 100. ROUNDED uses the small shadow corner size, and any other
    // type gets square corners.
    ivImage.post {
        val model = when (holder.item.imageType) {
            ExploreImageShapeType.ROUNDED -> {
                ivImage.shapeAppearanceModel.toBuilder()
                    .setAllCorners(
                        CornerFamily.ROUNDED,
                        Shadows.small.corner.dpToPixels().toFloat()
                    )
                    .build()

            }

            ExploreImageShapeType.CIRCLE -> {
                ivImage.shapeAppearanceModel.toBuilder()
                    .setAllCorners(
                        CornerFamily.ROUNDED,
                        (min(ivImage.width, ivImage.height) / 2).toFloat()
                    ).build()
            }

            else -> ivImage.shapeAppearanceModel.toBuilder().setAllCornerSizes(0f).build()
        }
        ivImage.shapeAppearanceModel = model
        // The overlay gets the same shape so that it covers exactly the image area.
        ivOverlay.shapeAppearanceModel = model
    }

    ivImage.configureForOnCardDarkPlaceholder()
    // Matched case-insensitively against enum names. RIGHT maps to END, and null or unknown values
    // fall back to START.
    val gravity = when (holder.item.textAlignment?.lowercase(Locale.getDefault())) {
        ExploreTextAlignment.CENTER.name.lowercase(Locale.getDefault()) -> Gravity.CENTER
        ExploreTextAlignment.RIGHT.name.lowercase(Locale.getDefault()) -> {
            Gravity.END
        }

        else -> {
            Gravity.START
        }
    }
    // Both texts share the gravity. In the margins below, the title's bottom margin is the smaller
    // vertical padding when a subtitle follows, and the full padding when the title is the last
    // text.
    tvTitle.gravity = gravity
    tvSubTitle.gravity = gravity

    (tvTitle.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
        itemPadding,
        0,
        itemPadding,
        if (holder.item.textSubTitle.isNullOrBlank()) smallerPadding else verticalPadding
    )
    (tvSubTitle.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
        itemPadding,
        0,
        itemPadding,
        smallerPadding
    )
    // Shown only when showOverlay is exactly true; null hides it.
    Visibility(holder.item.showOverlay == true, ivOverlay)

    // The listener receives the holder's item at the time of the click, which is the item
    // currently bound.
    holder.itemView.setSafeOnClickListener {
        listener.onItemClick(
            holder.item
        )
    }
}

/**
 * Picks the checked or unchecked drawable from the cell's bookmark flag and tints it with the
 * given colour. bind passes the dark-style primary colour here, not the tag colour.
 */
private fun ItemExploreTextOverImageBinding.setupActions(
    holder: AdapterDelegateLayoutContainerViewHolder<ExploreTextOverImageCell>,
    tagIconColor: Int,
) {
    ivBookmark.setImageDrawable(
        if (holder.item.isBookmarked) ContextCompat.getDrawable(
            holder.context, R.drawable.ic_fd_bookmark_checked
        ) else ContextCompat.getDrawable(
            holder.context, R.drawable.ic_fd_bookmark_unchecked
        )
    )

    ivBookmark.imageTintList = ColorStateList.valueOf(tagIconColor)
}
