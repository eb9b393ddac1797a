package com.seltafen.fitness.ui.interfaces

/** Receives the clicks of the intro screen's cells. */
interface OnCellClickListner
