/*
 * Receives the cell that the user selected in a list.
 */
package com.seltafen.fitness.ui.cell

interface OnCellSelectListener {
    fun onCellSelected(cell: Cell)
}
