/*
 * A cell that carries one progression comparison image model and an optional showActions flag,
 * which defaults to null.
 */
package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.modules.progress.model.ProgressionComparisonSingleImageModel
import com.seltafen.fitness.ui.cell.Cell

class HomeProgressionLeftImageCell(
    val imageModel: ProgressionComparisonSingleImageModel,
    val showActions:Boolean? = null
) : Cell
