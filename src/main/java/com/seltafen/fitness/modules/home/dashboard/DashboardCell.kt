package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell

/**
 * A dashboard cell, built with its section type, the section's order and its order inside it;
 * the last cell of a section keeps its bottom margin.
 */
@Suppress("UNUSED_PARAMETER")
abstract class DashboardCell(sectionType: String, sectionOrder: Int, iSectionOrder: Int) : Cell {
    var lastInSection: Boolean = false
}
