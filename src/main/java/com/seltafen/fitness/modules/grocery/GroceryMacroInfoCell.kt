package com.seltafen.fitness.modules.grocery

import com.seltafen.fitness.ui.cell.Cell

/** The note on top of a macro-based meal plan's grocery list. */
data class GroceryMacroInfoCell(val text: String) : Cell
