package com.seltafen.repository.data

import java.io.Serializable

/** The explore tabs; [localEnable] and the other flags say what this app build supports. */
enum class ExploreTabType(
    val value: String,
    val localEnable: Boolean,
    val localBookmarkEnabled: Boolean,
    val localSearchEnabled: Boolean
) {
    WORKOUT("workout", true, true, true),
    NUTRITION("nutrition", true, true, true),
    RESOURCES("resources", true, true, true)
}

enum class ExploreNavigationType {
    DEFAULT,
    RECIPES
}

enum class ExploreGridDirection {
    HORIZONTAL,
    VERTICAL
}

enum class ExploreCarousalItemKind {
    EDGE_TO_EDGE,
    WITH_PEEK,
    WITH_SPACE
}

enum class ExploreImageShapeType {
    CIRCLE,
    RECTANGLE,
    ROUNDED
}

enum class ExploreGridItemType {
    TEXT_OVER_IMAGE,
    TEXT_BELOW_IMAGE
}

/** Where a purchase screen was opened from. */
enum class PurchaseNavContext(val key: String) {
    EXPLORE("explore"),
    Services("services")
}

/** An explore section's settings; [parentKey] names its tab. */
data class ExploreConfig(var parentKey: String? = null, var title: String? = null) : Serializable

/** How an explore row lays out its items. */
data class ExploreDataItem(
    var direction: String? = null,
    var kind: String? = null,
    var columns: Map<String, Float?>? = null,
    var common_item_config: CommonItemConfig? = null
)

data class CommonItemConfig(
    var image_aspect: Map<String, Float?>? = null,
    var image_shape: String? = null,
    var alignment: String? = null,
    var stroke: Boolean? = null
)

/** An item of a dashboard section: its id, type and fields. */
data class ExploreDataItemItems(val id: String, val type: String, val data: Map<String, Any>) {
    companion object {
        fun parse(id: String, type: String, data: Map<String, Any>) = ExploreDataItemItems(id, type, data)
    }
}
