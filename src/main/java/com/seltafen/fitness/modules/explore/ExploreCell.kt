package com.seltafen.fitness.modules.explore

import com.seltafen.fitness.ui.cell.Cell

/** An explore section: its title and the explore items it lists. */
class ExploreCell(val title: String?, val items: List<ExploreItemCell>) : Cell
