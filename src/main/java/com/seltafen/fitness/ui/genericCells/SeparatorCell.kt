package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

/** Empty space of the given height in dp between rows. */
data class SeparatorCell(val height: Int) : Cell
