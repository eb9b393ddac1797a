package com.seltafen.repository.data

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import com.seltafen.repository.core.TrainerRepository

/** A plan week (plans/{planId}/weeks/{weekId}): its days' data "d1".."d7" and the built days. */
data class Week(
    @get:PropertyName("data") @set:PropertyName("data")
    var dayDataMap: HashMap<String, DayData>? = null,
    var activity: Activity? = null,
    @get:Exclude @set:Exclude
    var days: MutableList<Day>? = null
) {
    @get:Exclude @set:Exclude
    var id: String? = null

    fun withId(id: String): Week = also { it.id = id }
}

/** The same week document read for its meals. */
data class MealWeek(
    @get:PropertyName("data") @set:PropertyName("data")
    var dayDataMap: HashMap<String, MealDayData>? = null
)

data class MealDayData(var copy: HashMap<String, Meals>? = null)

/** A day's meal choice: one meal, or one for workout days and one for rest days. */
data class MealConfig(
    var onoff: Boolean? = null,
    var on: String? = null,
    var off: String? = null,
    var single: String? = null
)

/** A meal plan of a day. */
data class Meals(
    var id: String? = null,
    var name: String? = null,
    var thumbnail: String? = null
) {
    /** An empty thumbnail takes the trainer's fallback meal image. */
    fun updateThumbnail() {
        if (thumbnail.isNullOrEmpty()) thumbnail = TrainerRepository.trainer?.trainer?.appConfig?.fallbackImages?.mealImage
    }
}

/** The week's activity target. */
data class Activity(var steps: Int? = null)
