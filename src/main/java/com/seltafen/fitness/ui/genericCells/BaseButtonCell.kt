package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

/** A full-width button with its title. */
data class BaseButtonCell(val title: String) : Cell
