package com.seltafen.fitness.modules.groupClasses

import com.seltafen.fitness.modules.home.dashboard.AppointmentStatus
import com.seltafen.fitness.ui.cell.Cell

/** A class booking in a horizontal row: its title and status. */
data class GcBookingHorizontalCell(val title: String, val status: AppointmentStatus) : Cell

/** A class booking in a vertical list: its title and status. */
data class GcBookingVerticalCell(val title: String, val status: AppointmentStatus) : Cell
