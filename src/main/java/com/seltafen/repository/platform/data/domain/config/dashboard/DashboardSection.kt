/*
 * Describes one dashboard section, built either from a config map or from the fixed default lists.
 */
package com.seltafen.repository.platform.data.domain.config.dashboard

import com.seltafen.repository.platform.data.common.stringify

/**
 * One dashboard section: its type string and an optional title.
 */
class DashboardSection(val type: String, val title: String?) {

    /**
     * A missing or non-string type becomes "unknown". For example {"title": "Hi"} gives type
     * "unknown" with title "Hi". A type string is stored as given, even if SectionType has no
     * match for it.
     */
    constructor(any: Any?) : this(
        stringify((any as? Map<*, *>)?.get("type"), null) ?: SectionType.Unknown.type,
        stringify((any as? Map<*, *>)?.get("title"), null)
    )

    companion object {
        val defaultTodaySections = listOf(
            DashboardSection(SectionType.Workouts.type, null),
            DashboardSection(SectionType.Nutrition.type, null),
            DashboardSection(SectionType.Activity.type, null)
        )
        val defaultScheduleSections = listOf(DashboardSection(SectionType.Workouts.type, null))
    }
}
