package com.seltafen.fitness.modules.profile.cell.trackmeasurementcells

import com.seltafen.fitness.ui.cell.Cell

/** The save button closing a logging form; disabled while a row is marked for deletion. */
data class SaveTracksCell(val isDisabled: Boolean) : Cell
