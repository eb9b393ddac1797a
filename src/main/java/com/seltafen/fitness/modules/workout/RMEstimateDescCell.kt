/*
 * A data cell holding a description string alongside the id that IdCell requires.
 */
package com.seltafen.fitness.modules.workout

import com.seltafen.fitness.ui.cell.IdCell

data class RMEstimateDescCell(override val id: String, val desc: String) : IdCell
