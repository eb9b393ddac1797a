package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

/** Told when the user asks for one more set. */
interface OnAddSetClickListener {
    fun onAddSet()
}
