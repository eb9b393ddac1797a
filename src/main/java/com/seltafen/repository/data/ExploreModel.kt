/*
 * Derives Explore screen settings from navigation types, tab configs and data items. String fields
 * are matched case-insensitively, with a fixed default for missing or unknown text. Size-dependent
 * values are looked up in per-key maps using the keys from DeviceUtil.idealSizeOpts() in order.
 * ExploreDataItem.tileSize() combines the resolved aspect and column count and passes them to the
 * top-level tileSize, which asks the current trainer's exploreSize config.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.utils.DeviceUtil
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig
import java.util.Locale

fun ExploreNavigationType.apiParamsRecipeValue(): Int? {
    return when(this) {
        ExploreNavigationType.RECIPES -> 1
        else -> null
    }
}

fun ExploreNavigationType.hidePurchaseButton(): Boolean {
    return when(this) {
        ExploreNavigationType.RECIPES -> true
        else -> false
    }
}

fun ExploreNavigationType.canShowMacrosCard(): Boolean {
    return when(this) {
        ExploreNavigationType.RECIPES -> false
        else -> true
    }
}

fun ExploreNavigationType.needsBackNavigation(): Boolean {
    return when(this) {
        ExploreNavigationType.RECIPES -> true
        else -> false
    }
}

/**
 * parentKey is matched against each tab's value and that tab's local flag is returned; a key
 * matching no tab gives false, as in the two functions below.
 */
fun ExploreConfig.shouldParseExploreType(): Boolean {
    return when (parentKey) {
        ExploreTabType.NUTRITION.value -> ExploreTabType.NUTRITION.localEnable
        ExploreTabType.WORKOUT.value -> ExploreTabType.WORKOUT.localEnable
        ExploreTabType.RESOURCES.value -> ExploreTabType.RESOURCES.localEnable
        else -> false
    }
}

fun ExploreConfig.shouldBookmarkExploreType(): Boolean {
    return when (parentKey) {
        ExploreTabType.NUTRITION.value -> ExploreTabType.NUTRITION.localBookmarkEnabled
        ExploreTabType.WORKOUT.value -> ExploreTabType.WORKOUT.localBookmarkEnabled
        ExploreTabType.RESOURCES.value -> ExploreTabType.RESOURCES.localBookmarkEnabled
        else -> false
    }
}

fun ExploreConfig.shouldSearchExploreType(): Boolean {
    return when (parentKey) {
        ExploreTabType.NUTRITION.value -> ExploreTabType.NUTRITION.localSearchEnabled
        ExploreTabType.WORKOUT.value -> ExploreTabType.WORKOUT.localSearchEnabled
        ExploreTabType.RESOURCES.value -> ExploreTabType.RESOURCES.localSearchEnabled
        else -> false
    }
}


/**
 * Any value other than "VERTICAL", in any letter case, yields HORIZONTAL.
 */
val ExploreDataItem.directionType: ExploreGridDirection
    get() = if (direction.equals("VERTICAL", true)) ExploreGridDirection.VERTICAL else ExploreGridDirection.HORIZONTAL

val ExploreDataItem.itemKind: ExploreCarousalItemKind
    get() = kind.let {
        // Both sides are lowercased with the same default locale, so matching ignores case; null
        // or unknown kinds become WITH_SPACE.
        when(it?.lowercase(Locale.getDefault())) {
            "EDGE_TO_EDGE".lowercase(Locale.getDefault()) -> ExploreCarousalItemKind.EDGE_TO_EDGE
            "WITH_PEEK".lowercase(Locale.getDefault()) -> ExploreCarousalItemKind.WITH_PEEK
            else -> ExploreCarousalItemKind.WITH_SPACE
        }
    }

/**
 * The first key in idealSizeOpts order that the map contains decides the result, even if it maps
 * to null, which then gives default without trying later keys; a null key list or no match also
 * gives default.
 */
fun ExploreDataItem.getImageAspect(default: Float): Float {
    DeviceUtil.idealSizeOpts()?.forEach { key ->
        if (common_item_config?.image_aspect?.containsKey(key) == true) {
            return common_item_config?.image_aspect?.get(key) ?: default
        }
    }
    return default
}

fun ExploreDataItem.tileSize(): ExploreSizeConfig.TileSize {
    // Unlike getColumns, the loop keeps overwriting col, so the last matching key wins. With keys
    // [a, b] both present, getColumns returns a's value but this uses b's.
    var col = 2.2f
    DeviceUtil.idealSizeOpts()?.forEach { key ->
        if (columns?.containsKey(key) == true) {
            col = columns?.get(key) ?: 2.2f
        }
    }
    return tileSize(getImageAspect(0.64f).toDouble(), col.toDouble())
}

fun ExploreDataItem.getColumns(default: Float): Float {
    DeviceUtil.idealSizeOpts()?.forEach { key ->
        if (columns?.containsKey(key) == true) {
            return columns?.get(key) ?: default
        }
    }
    return default
}

fun ExploreDataItem.getStroke(default: Boolean): Boolean {
    return common_item_config?.stroke ?: default
}

fun ExploreDataItem.getImageType(): ExploreImageShapeType {
    return common_item_config?.image_shape.let {
        // The inner return leaves the function directly; null or unrecognised shapes give ROUNDED.
        return when (it?.lowercase(Locale.getDefault())) {
            "CIRCLE".lowercase(Locale.getDefault()) -> ExploreImageShapeType.CIRCLE
            "RECTANGLE".lowercase(Locale.getDefault()) -> ExploreImageShapeType.RECTANGLE
            else -> ExploreImageShapeType.ROUNDED
        }
    }
}

fun ExploreDataItem.getTextAlignment(): String {
    return common_item_config?.alignment ?: "center"
}

fun tileSize(aspect: Double?, cols: Double?): ExploreSizeConfig.TileSize {
    // A missing trainer or exploreSize config gives TileSize.md.
    return TrainerRepository.trainer?.exploreSize?.tileSize(aspect, cols) ?: ExploreSizeConfig.TileSize.md
}
