/*
 * A cell holding one title string, compared by value as a data class.
 */
package com.seltafen.fitness.modules.groupClasses

import com.seltafen.fitness.ui.cell.Cell

data class ServiceTrainerHeaderCell(val title: String) : Cell
