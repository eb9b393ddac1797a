package com.seltafen.fitness.ui.cell

/** A cell that carries its place in the list it belongs to. */
abstract class OrderedCell(val order: Int) : Cell
