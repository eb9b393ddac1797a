/*
 * Describes one explore schedule as decoded from JSON by Moshi, with each property bound to its
 * JSON key by @Json. Nearly every field is nullable with a null default, so absent keys leave
 * nulls. The required data property holds a two-level map from outer key to inner key to
 * ExploreScheduleWorkoutData. The one computed property derives a workout count from tot_wos and
 * opt_wos, or from the entries of data when tot_wos is absent.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.data.Media
import com.squareup.moshi.Json
import kotlin.math.max

/**
 * Only data and extra lack defaults, so direct construction must pass both, and data can never be
 * null.
 */
data class ExploreSchedule(
    @Json(name = "_id")
    var id: String? = null,

    @Json(name = "title")
    val title: String? = null,

    @Json(name = "title_locales")
    val title_locales: Map<String, String>? = null,

    @Json(name = "ref_name")
    val ref_name: String? = null,

    @Json(name = "desc")
    val description: String? = null,

    @Json(name = "desc_locales")
    val description_locales: Map<String, String>? = null,

    @Json(name = "thumbnail")
    val thumbnail: String? = null,

    @Json(name = "durationType")
    val durationType: String? = null,

    @Json(name = "duration")
    val duration: Int? = null,

    @Json(name = "duration_text")
    val duration_text: String? = null,

    @Json(name = "duration_text_locales")
    val duration_text_locales: Map<String, String>? = null,

    @Json(name = "min_wo_week")
    val min_wo_week: Int? = null,

    @Json(name = "max_wo_week")
    val max_wo_week: Int? = null,

    @Json(name = "min_wo_duration")
    val min_wo_duration: Int? = null,

    @Json(name = "max_wo_duration")
    val max_wo_duration: Int? = null,

    @Json(name = "restricted")
    var restricted: String? = null,

    @Json(name = "hidden")
    var hidden: String? = null,

    @Json(name = "min_start")
    var min_start: String? = null,

    @Json(name = "fixed_start")
    var fixed_start: String? = null,

    @Json(name = "weekday_start")
    var weekday_start: Int? = null,

    @Json(name = "weekday_align")
    var weekday_align: Int? = null,

    @Json(name = "tot_wos")
    var tot_wos: Int? = null,

    @Json(name = "tot_days")
    var tot_days: Int? = null,

    @Json(name = "opt_days")
    var opt_days: Int? = null,

    @Json(name = "opt_wos")
    var opt_wos: Int? = null,

    @Json(name = "tags")
    val tags: List<String>? = null,

    @Json(name = "madeby")
    val madeby: ExploreMadeBy? = null,

    @Json(name = "media")
    val media: List<Media>? = null,

    @Json(name = "data")
    val data: Map<String, Map<String, ExploreScheduleWorkoutData>>,

    @Json(name = "extra")
    val extra: Map<String, Map<String, Any>>?,

    @Json(name = "week_titles")
    val week_titles: Map<String, Map<String, String>>? = null,

    @Json(name = "wk_show_w_title")
    val wk_show_w_title: Boolean? = null,

    @Json(name = "fixed_slot")
    val slot: String? = null,

    @Json(name = "showNxtWeekInDays")
    val showNxtWeekInDays: Int? = null
) {

    // Total minus optional workouts, or the sum over all scheduled days when no total is given.
    val workoutCountForProgress: Int
        get() {
            // A local copy is needed because tot_wos is a var, and Kotlin cannot smart-cast a
            // mutable property after the null check.
            val totWos = tot_wos
            if (totWos != null) {
                // A missing opt_wos counts as 0. For example, tot_wos 20 and opt_wos 4 give 16,
                // while opt_wos 25 would give -5 and is clamped to 0.
                return max(0, totWos - (opt_wos ?: 0))
            }
            // This fallback ignores opt_wos, and an empty data map yields 0.
            var count = 0
            data.entries.forEach { weekEntry ->
                count += weekEntry.value.entries.sumBy {
                    // Each inner entry adds its own count. Outer entries holding counts {1, 2} and
                    // {3} give 6.
                    it.value.workoutCountForProgress
                }
            }
            // Reached only when tot_wos is null.
            return count
        }
}
