package com.seltafen.fitness.utils

import android.app.Application
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout
import org.koin.java.KoinJavaComponent

/** Shared helpers of the explore and progression lists. */
object ExploreUtil {

    val app: Application get() = KoinJavaComponent.get(Application::class.java)

    /** A schedule workout's duration in minutes ("30 min"), after its title when [withTitle]. */
    fun getSubTitleTextWorkout(workout: ExploreScheduleWorkout, withTitle: Boolean): String {
        val time = "${(workout.duration ?: 0) / 60} ${app.getString(R.string.minShort)}"
        return if (withTitle && !workout.title.isNullOrBlank()) "${workout.title} ${app.getString(R.string.bullet)} $time" else time
    }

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
