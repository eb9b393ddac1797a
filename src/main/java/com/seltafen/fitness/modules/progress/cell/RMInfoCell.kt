/*
 * A data cell that pairs a mode string with a nullable weight.
 */
package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell

data class RMInfoCell(
    val mode: String,
    val weight: Double?
) : Cell
