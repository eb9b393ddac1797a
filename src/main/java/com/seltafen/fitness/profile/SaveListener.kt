package com.seltafen.fitness.profile

/** Told when the user saves a form. */
interface SaveListener {
    fun onSave()
}
