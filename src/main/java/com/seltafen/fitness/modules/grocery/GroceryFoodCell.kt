package com.seltafen.fitness.modules.grocery

import com.seltafen.fitness.ui.cell.Cell

/** One ingredient of the grocery list; checked once it is bought for every selected date. */
data class GroceryFoodCell(
    val id: String,
    val typeId: String?,
    val name: String?,
    var imageUrl: String? = null,
    var isChecked: Boolean = false
) : Cell
