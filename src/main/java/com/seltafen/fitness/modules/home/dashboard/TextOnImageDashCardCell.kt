package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell

/** A dashboard card with its title over the image. */
data class TextOnImageDashCardCell(val title: String, val imageUrl: String?) : Cell
