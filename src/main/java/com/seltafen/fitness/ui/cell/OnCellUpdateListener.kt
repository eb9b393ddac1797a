/*
 * Receives a cell after its content has been updated.
 */
package com.seltafen.fitness.ui.cell

interface OnCellUpdateListener {
    fun onCellUpdated(cell: Cell)
}
