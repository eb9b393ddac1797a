package com.seltafen.repository.data

import com.seltafen.fitness.support.helper.DateHelper
import java.util.Calendar
import java.util.Date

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

/** A plan master as it stands today, on a plan that started on [planStart] (yyyyMMdd). */
data class ActiveMaster(val master: MasterInfo, val planStart: String? = null) {
    /** The date of the master's day [dayIndex] (0 is its first day). */
    fun dateForIndex(dayIndex: Int): Date = Calendar.getInstance().apply {
        time = DateHelper.parse("yyyyMMdd", planStart)
        add(Calendar.DATE, master.getStartWithOffset() + dayIndex)
    }.time
}

/** One slot's masters: those running today ([current]) and those still to come ([next]). */
data class SlotMasters(val slot: String, val current: List<ActiveMaster>?, val next: List<ActiveMaster>?) {
    /** The running master of schedule [scheduleId]. */
    fun futureAdjustedCurrentMaster(scheduleId: String): ActiveMaster? = current?.firstOrNull { it.master.id == scheduleId }

    /** The master of schedule [scheduleId] still to come. */
    fun scheduledWorkoutMaster(scheduleId: String): ActiveMaster? = next?.firstOrNull { it.master.id == scheduleId }
}
