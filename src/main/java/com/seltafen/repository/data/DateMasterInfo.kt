package com.seltafen.repository.data

import com.seltafen.fitness.support.extension.inferWeeks
import com.seltafen.fitness.support.helper.DateHelper
import kotlin.math.max

data class DateMasterInfo(
    val id: String,
    val info: MasterInfo,
    val dayIndex: Int,
    val slot: String,
    val restricted: String? = null,
    val hidden: String? = null
) {
    fun isHidden(programDayCount: Int): Boolean {
        if(DateHelper.isDateAfter(hidden)) return true
        val showDaysBeforeStart = (info.showDaysBeforeStart ?: 0)
        val masterStart = info.start - info.offset
        // programDay minus masterStart reduces to dayIndex. For example, start 10, offset 2
        // and dayIndex 5 give 13 - 8 = 5.
        val programDay = info.start + (dayIndex - info.offset)
        val from = inferWeeks(programDay - masterStart)
        // Hidden while the current day is still before the early-visibility window
        if(showDaysBeforeStart != 0 && programDayCount < masterStart - showDaysBeforeStart) return true
        val futureVisibleDays = info.futureVisibleDays
        if(futureVisibleDays != null) {
            // max keeps the window at futureVisibleDays until masterStart is reached. After
            // that it widens by one day per program day.
            val until = inferWeeks(futureVisibleDays + max(0, programDayCount - masterStart))
            return from > until
        }
        return false
    }
}
