package com.seltafen.repository.data

/** The kinds of explore entries, by their stored type value. */
enum class ExploreEntryType(val value: String) {
    SCHEDULES("schedules"),
    MEAL_PLANS("mealPlans"),
    MEAL_SCHEDULE("mealSchedule")
}

enum class ExploreTextAlignment {
    LEFT,
    CENTER,
    RIGHT
}

/** A plan master as it stands today. */
data class ActiveMaster(val master: MasterInfo)

/** One slot's masters: those running today ([current]) and those still to come ([next]). */
data class SlotMasters(val slot: String, val current: List<ActiveMaster>?, val next: List<ActiveMaster>?)
