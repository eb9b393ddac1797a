package com.seltafen.fitness.modules.groupClasses

import com.seltafen.fitness.ui.cell.Cell

/** One selectable location; the last one of the list draws no divider. */
data class LocationPickerCell(val location: String, val isLast: Boolean = false) : Cell
