package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.CheckInPhotoModel
import com.seltafen.fitness.ui.cell.Cell

/** One photo in a check-in row's strip; [parentPosition] is the row's adapter position. */
data class CheckInPhotoCell(val photo: CheckInPhotoModel, val parentPosition: Int) : Cell
