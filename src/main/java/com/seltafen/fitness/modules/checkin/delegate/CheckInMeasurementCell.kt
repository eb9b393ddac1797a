package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.CheckInMeasurementModel
import com.seltafen.fitness.ui.cell.Cell

/** One measurement in a check-in row's grid. */
data class CheckInMeasurementCell(val measurement: CheckInMeasurementModel) : Cell
