package com.seltafen.repository.model.explorehome

import com.seltafen.repository.extension.localized
import com.squareup.moshi.Json
import java.util.Locale

/** A workout of a schedule day, with its alternates. */
data class ExploreScheduleWorkout(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "duration")
    val duration: Int? = null,
    @Json(name = "thumbnail")
    val thumbnail: String? = null,
    @Json(name = "intro")
    val intro: Boolean? = null,
    @Json(name = "alternates")
    val alternates: List<ExploreScheduleWorkout>? = null
)

/** Who made a schedule. */
data class ExploreMadeBy(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "image")
    val image: String? = null
)

fun ExploreSchedule.titleLocalized(): String? = title?.localized(title_locales)

/** The title of week [weekKey] ("w1", ..) in the device language, else its "default". */
fun weekTitleLocalized(schedule: ExploreSchedule?, weekKey: String): String? =
    schedule?.week_titles?.get(weekKey)?.let { it[Locale.getDefault().language] ?: it["default"] }
