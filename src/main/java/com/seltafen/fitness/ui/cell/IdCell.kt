/*
 * Adds a string id to Cell, and each form cell type supplies one.
 */
package com.seltafen.fitness.ui.cell

interface IdCell : Cell {
    val id: String
}
