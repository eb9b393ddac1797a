package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell

/** A program's card on the dashboard: its title and cover image. */
data class ProgramProgressCell(val title: String, val imageUrl: String?) : Cell
