package com.seltafen.repository.components

/** Kinds of progress cards. */
object ProgressCardWrap {
    const val TYPE_EXERCISE_DATUM = "exercise"
}
