/*
 * Holds the dashboard layout settings: section order, salutations, quick actions, display flags,
 * aspect ratios and column counts. One constructor fills built-in defaults, which differ between
 * the today and schedule views. The other reads a map and falls back to those defaults for each
 * key that is missing or can't be converted. The helper methods turn a type string into a
 * SectionType and find a section's position or title in the configured order.
 */
package com.seltafen.repository.platform.data.domain.config.dashboard

import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.doublify
import com.seltafen.repository.platform.data.common.intify

class DashboardConfig {
    val largeNutrition: Boolean
    val largeWorkout: Boolean
    val showsProgressBar: Boolean
    val activityCount: Int
    val waterInMl: Boolean
    val woAspect: Double
    val mlAspect: Double
    val smallMinHeight: Double
    val smallAspect: Double
    val activityCardFactor: Double
    val bannerAspect: Double
    val servicesAspect: Double
    val textBelowImageAspect: Double
    val moreImageAspect: Double
    val bannerColumns: Double
    val servicesColumns: Double
    val textBelowImageColumns: Double
    val salutations: List<SalutationDetail>
    val sections: List<DashboardSection>
    val inAppActions: List<DashboardQuickAction>

    /**
     * Built-in defaults: today shows one activity and the today sections, while the schedule shows
     * four activities and the schedule sections. The minimum height here assumes no progress bar.
     */
    constructor(today: Boolean) {
        sections = if (today) DashboardSection.defaultTodaySections else DashboardSection.defaultScheduleSections
        salutations = listOf()
        inAppActions = DashboardQuickAction.default()
        activityCount = if (today) 1 else 4
        waterInMl = false
        largeWorkout = true
        largeNutrition = true
        showsProgressBar = true
        woAspect = 1.0
        mlAspect = 1.0
        smallAspect = 3.2
        smallMinHeight = smallMinHeightWithoutBar
        activityCardFactor = 0.9
        bannerAspect = 1.5
        textBelowImageAspect = 1.0
        servicesAspect = 1.5
        moreImageAspect = 4.5
        bannerColumns = 1.08
        servicesColumns = 1.92
        textBelowImageColumns = 2.2
    }

    /**
     * A full default config is built first so that each key can fall back on its own. A null or
     * non-map input gives the defaults for every field except smallMinHeight.
     */
    constructor(any: Any?, today: Boolean) {
        val defaults = DashboardConfig(today)
        val map = any as? Map<*, *>
        largeNutrition = boolify(map?.get("large_ml"), null) ?: defaults.largeNutrition
        largeWorkout = boolify(map?.get("large_wo"), null) ?: defaults.largeWorkout
        // showBar is kept in a local so that smallMinHeight below uses the resolved flag. With no
        // keys at all it resolves to true, giving 125.0 rather than the default config's 110.0.
        val showBar = boolify(map?.get("show_bar"), null) ?: defaults.showsProgressBar
        showsProgressBar = showBar
        activityCount = intify(map?.get("act_count"), null) ?: defaults.activityCount
        waterInMl = boolify(map?.get("water_in_ml"), null) ?: defaults.waterInMl
        woAspect = doublify(map?.get("wo_aspect"), null) ?: defaults.woAspect
        mlAspect = doublify(map?.get("ml_aspect"), null) ?: defaults.mlAspect

        // Without a configured value, the minimum height depends on whether the progress bar is shown
        smallMinHeight = doublify(map?.get("sm_min_h"), null) ?: if (showBar) smallMinHeightWithBar else smallMinHeightWithoutBar
        smallAspect = doublify(map?.get("sm_aspect"), null) ?: defaults.smallAspect
        activityCardFactor = doublify(map?.get("sm_act_mult"), null) ?: defaults.activityCardFactor
        bannerAspect = doublify(map?.get("ban_aspect"), null) ?: defaults.bannerAspect
        servicesAspect = doublify(map?.get("services_aspect"), null) ?: defaults.servicesAspect
        textBelowImageAspect = doublify(map?.get("fory_aspect"), null) ?: defaults.textBelowImageAspect
        moreImageAspect = doublify(map?.get("more_aspect"), null) ?: defaults.moreImageAspect

        bannerColumns = doublify(map?.get("ban_cols"), null) ?: defaults.bannerColumns
        servicesColumns = doublify(map?.get("services_cols"), null) ?: defaults.servicesColumns
        textBelowImageColumns = doublify(map?.get("fory_cols"), null) ?: defaults.textBelowImageColumns

        // Each list must be an ArrayList and non-empty to replace the defaults. An empty list, or
        // a list of another type, keeps the defaults.
        val list = map?.get("salutations") as? ArrayList<*>
        salutations = list?.takeIf { it.isNotEmpty() }?.map { SalutationDetail(it) } ?: defaults.salutations

        val sectionsList = map?.get("sections") as? ArrayList<*>
        sections = sectionsList?.takeIf { it.isNotEmpty() }?.map { DashboardSection(it) } ?: defaults.sections

        val actions = map?.get("inapp_actions") as? ArrayList<*>
        inAppActions = actions?.takeIf { it.isNotEmpty() }?.let { DashboardQuickAction.inAppActions(it) } ?: defaults.inAppActions
    }

    /**
     * Blank and unmatched type strings both resolve to SectionType.Unknown, so this never returns
     * null.
     */
    fun type(type: String?): SectionType {
        if (type.isNullOrBlank()) {
            return SectionType.Unknown
        }
        return SectionType.find(type) ?: SectionType.Unknown
    }

    /**
     * Returns the position of the first section whose type string equals the given type's, or -1
     * when none matches.
     */
    fun indexOf(type: SectionType): Int {
        sections.forEachIndexed { index, it -> if (it.type == type.type) return index }
        return -1
    }

    /**
     * Takes the title of the first matching section, or null when no section has that type.
     */
    fun nameOf(type: SectionType): String? = sections.firstOrNull { it.type == type.type }?.title

    /**
     * Fallback minimum heights for small cards: 125.0 when the progress bar is shown, 110.0 when
     * it is not.
     */
    companion object {
        const val smallMinHeightWithoutBar = 110.0
        const val smallMinHeightWithBar = 125.0
    }
}
