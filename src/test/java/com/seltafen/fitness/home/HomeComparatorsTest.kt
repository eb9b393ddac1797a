/*
 * Plain JUnit tests, with no Robolectric runner, for two comparators used by home screens.
 */
package com.seltafen.fitness.home

import com.seltafen.fitness.modules.explore.ExploreSortComparator
import com.seltafen.fitness.modules.groupClasses.GroupClassSlotCell
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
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
        // A null time sorts before any date; the rest go earliest first.
        val sorted = listOf(late, none, early).sortedWith(GroupClassSlotTimeComparator())
        assertEquals(listOf(none, early, late), sorted)
    }

    @Test
    fun progressionsSortNewestFirstOrByNameReversed() {
        // Both of the first two model arguments take the name; the compared date is the second
        // pair of the weight value.
        fun cell(name: String, date: String) = ProgressionExerciseCell(
            ProgressionExerciseModel(name, name, "weight", hashMapOf("weight" to ProgressionExerciseValueModel(Pair("20250101", null), Pair(date, null))), false)
        )
        val squat = cell("Squat", "20250301")
        val bench = cell("Bench", "20250501")
        val row = cell("Row", "20250301")

        // With true, bench (newest) comes first and the tie between squat and row on the same date
        // is broken by name descending. With false, dates are ignored and names sort descending:
        // Squat, Row, Bench.
        assertEquals(listOf(bench, squat, row), listOf(squat, row, bench).sortedWith(ExploreSortComparator(true)))
        assertEquals(listOf(squat, row, bench), listOf(bench, row, squat).sortedWith(ExploreSortComparator(false)))
    }
}
