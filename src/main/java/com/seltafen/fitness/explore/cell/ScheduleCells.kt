package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkoutData
import com.seltafen.repository.platform.data.domain.program.ProgramMeta

/** A week's header in a program's schedule; the flags say whether title and overview show. */
data class ScheduleDetailHeaderCell(
    val title: String,
    val overview: String?,
    val showTitle: Boolean?,
    val showOverview: Boolean
) : Cell

/** A day of a program's schedule: its workout, tags, lock and completion, and where it sits. */
data class ScheduleWorkoutInfoCell(
    val dayTitle: String,
    val workoutTitle: String?,
    val time: String,
    val image: String?,
    val isLocked: Boolean,
    val isCompleted: Boolean,
    val data: ExploreScheduleWorkoutData?,
    val weekNo: Int,
    val meta: ProgramMeta,
    val tags: String,
    val agg: Map<String, Any?>?
) : Cell
