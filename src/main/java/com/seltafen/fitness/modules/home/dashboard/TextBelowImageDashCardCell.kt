package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell

/** A dashboard card with its title under the image. */
data class TextBelowImageDashCardCell(val title: String, val imageUrl: String?) : Cell
