package com.seltafen.fitness.ui.cell

/** Any item of a cell list; each adapter delegate picks the cell types it draws. */
interface Cell
