package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell

/** The calendar card: the day shown (yyyyMMdd) and where its workouts stand. */
data class FloatingCalendarDashCell(val dayId: String, val state: WorkoutDayState) : Cell
