/*
 * Intro cell holding nested program cells and an optional trial link and title, placed by order.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OrderedCell

class IntroProgramsCell(
    order: Int, val programs: List<Cell>,
    val trailLink: String?, val trailTitle: String?
) : OrderedCell(order)
