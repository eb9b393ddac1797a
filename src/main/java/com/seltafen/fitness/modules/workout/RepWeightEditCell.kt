package com.seltafen.fitness.modules.workout

import com.seltafen.fitness.ui.cell.Cell

/** A set's row of reps and weight in the exercise log form. */
class RepWeightEditCell : Cell
