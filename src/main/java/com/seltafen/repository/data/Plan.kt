/*
 * Extension functions that derive a plan's length and its end date. preferredPlanDuration picks
 * the grace period for an expired plan, otherwise a positive subs_duration, otherwise
 * planDuration. The end-date functions count the start date as day one. isSubscriptionOverdue
 * compares the day after the renewal date with the current time.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.extension.convertISODate
import java.util.Calendar
import java.util.Date

const val maxOpenDuration = 1000000

fun Plan.pageableDuration(): Int {
    // For example, a null or zero preferred duration with four weeks gives 4 * 7 = 28.
    return (preferredPlanDuration() ?: 0).takeIf { it > 0 } ?: (this.weeks?.run {
        size * 7
    } ?: 0)
}

fun Plan.preferredPlanDuration(): Int? {
    var duration: Int?
    if (planState.equals(PlanState.Expired.value, true) && graceDuration > 0) {
        duration = graceDuration
    } else {
        duration = subs_duration?.let {
            if (it > 0) it else null
        } ?: planDuration
    }
    return duration
}

fun Plan.planEndDateCal(): Calendar {
    val calendar = Calendar.getInstance()
    val startDate = DateHelper.parse("yyyyMMdd", startDate)
    calendar.time = startDate
    // A 7-day plan ends 6 days after its start. A null duration yields the start date itself.
    calendar.add(Calendar.DAY_OF_YEAR, (this.preferredPlanDuration() ?: 1) - 1)
    return calendar
}

fun Plan.planEndDate(): String? {
    val calendar = this.planEndDateCal()
    val endDate = calendar.timeInMillis.run {
        Date(this)
    }
    return DateHelper.format("yyyyMMdd", endDate)
}

@Deprecated("Use planEndDate()")
fun Plan.planLoggableEndDate(): String? {
    return this.planEndDate()
}

fun Plan.isSubscriptionOverdue(user: User?): Boolean {
    val now = Calendar.getInstance()
    val overdueCal = Calendar.getInstance()

    // Without a renewal date, overdueCal keeps the moment it was created, which is not before now,
    // so the result is false.
    user?.subscription?.renewsOn?.convertISODate()?.let {
        overdueCal.time = it
        DateHelper.setToMidnight(overdueCal)
        // The plan is overdue only after midnight of the day that follows renewsOn.
        overdueCal.add(Calendar.DAY_OF_YEAR, 1)
    }

    return overdueCal.before(now)
}
