package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

/** The explore grid's leading title, across the full width. */
data class DetailTitleCell(val title: String) : Cell

/** The explore grid's leading description, under the title. */
data class DetailDescriptionCell(val description: String) : Cell

/** The grid's closing action that skips choosing (welcome mode). */
data class SkipCell(val title: String) : Cell
