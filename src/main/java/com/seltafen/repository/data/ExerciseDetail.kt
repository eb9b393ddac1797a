package com.seltafen.repository.data

/** An exercise document of the library. */
data class ExerciseDetail(var name: String? = null) {
    /** The exercise's name as shown to the user. */
    val nameLocalized: String?
        get() = name
}
