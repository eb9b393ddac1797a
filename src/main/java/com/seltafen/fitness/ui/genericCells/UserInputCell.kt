package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

/** A titled input field; dataType is the field's android.text.InputType. */
data class UserInputCell(
    val key: String,
    val title: String,
    var value: String,
    val unit: String? = null,
    val placeholder: String? = null,
    val dataType: Int
) : Cell
