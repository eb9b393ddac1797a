package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.ui.cell.Cell

/** One check-in row of the check-in details list. */
class CheckInDetailCell(val checkInDetail: CheckInDetailModel) : Cell
