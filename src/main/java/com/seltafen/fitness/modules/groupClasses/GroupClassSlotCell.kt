package com.seltafen.fitness.modules.groupClasses

import com.seltafen.fitness.ui.cell.Cell
import java.util.Date

/** One bookable slot of a group class, starting at [time]. */
data class GroupClassSlotCell(val time: Date?) : Cell
