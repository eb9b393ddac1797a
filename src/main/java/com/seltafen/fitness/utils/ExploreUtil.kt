package com.seltafen.fitness.utils

import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell

/** Shared helpers of the explore and progression lists. */
object ExploreUtil {

    /** The latest record date of the exercise: the greatest last (or only) entry date over its record types. */
    private fun latestDate(cell: ProgressionExerciseCell): String? =
        cell.exercise.valuesMap.values.mapNotNull { (it.endValue ?: it.startValue)?.first }.maxOrNull()

    /** Ascending by latest record date (none first), then by name, then by record type. */
    fun sortOnDateThenNameThenType(o1: ProgressionExerciseCell, o2: ProgressionExerciseCell): Int {
        val byDate = compareValues(latestDate(o1), latestDate(o2))
        return if (byDate != 0) byDate else sortOnNameThenType(o1, o2)
    }

    /** Ascending by name, ignoring case, then by record type. */
    fun sortOnNameThenType(o1: ProgressionExerciseCell, o2: ProgressionExerciseCell): Int {
        val byName = o1.exercise.exName.compareTo(o2.exercise.exName, ignoreCase = true)
        return if (byName != 0) byName else o1.exercise.exerciseTypeId.compareTo(o2.exercise.exerciseTypeId)
    }
}
