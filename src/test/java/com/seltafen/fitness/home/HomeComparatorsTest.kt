package com.seltafen.fitness.home

import com.seltafen.fitness.modules.groupClasses.GroupClassSlotCell
import com.seltafen.fitness.modules.groupClasses.GroupClassSlotTimeComparator
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class HomeComparatorsTest {

    @Test
    fun groupClassSlotsSortByTimeWithNullFirst() {
        val late = GroupClassSlotCell(Date(2000))
        val early = GroupClassSlotCell(Date(1000))
        val none = GroupClassSlotCell(null)
        val sorted = listOf(late, none, early).sortedWith(GroupClassSlotTimeComparator())
        assertEquals(listOf(none, early, late), sorted)
    }
}
