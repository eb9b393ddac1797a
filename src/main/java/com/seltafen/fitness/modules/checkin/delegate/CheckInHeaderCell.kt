package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.ui.cell.Cell

/** The check-in card heading the check-in details list. */
class CheckInHeaderCell(val checkInHeader: CheckInHeaderModel) : Cell
