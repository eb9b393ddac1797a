/*
 * Checks how a plan picks out schedule masters for one slot when the plan starts today: the range
 * that covers today goes to the current list and a later range goes to the next list.
 */
package com.seltafen.repository.components

import com.seltafen.fitness.support.helper.todayId
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.Plan
import com.seltafen.repository.data.Range
import org.junit.Assert.assertEquals
import org.junit.Test

class PlanActiveMastersTest {

    @Test
    fun schedulesSplitIntoRunningTodayAndStillToCome() {
        // Counted from the plan start, week1 covers days 0 to 6, which includes today, while week3
        // only begins on day 14.
        val wom = hashMapOf("a" to hashMapOf("week1" to listOf(Range(s = 0, d = 7)), "week3" to listOf(Range(s = 14, d = 7))))
        val plan = PlanWrap("p1", "plans/p1", Plan(startDate = todayId(), wom = wom))

        val slot = plan.getActiveMasters(ExploreEntryType.SCHEDULES)!!.single()

        assertEquals("a", slot.slot)
        assertEquals(listOf("week1"), slot.current!!.map { it.master.id })
        assertEquals(listOf("week3"), slot.next!!.map { it.master.id })
    }
}
