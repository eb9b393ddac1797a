/*
 * Maps each placeholder kind to a drawable and a tint colour with when expressions that have no
 * else branch, so adding a kind stops compiling until both get a branch.
 */
package com.seltafen.fitness.views

import com.seltafen.fitness.R
import com.seltafen.fitness.theme.Colors

/** The picture and tint of an error placeholder. */
object FBError {
    enum class PlaceHolderImage { DEFAULT_ERROR }

    fun image(type: PlaceHolderImage): Int = when (type) {
        PlaceHolderImage.DEFAULT_ERROR -> R.drawable.ic_error_placeholder
    }

    fun tintColor(type: PlaceHolderImage): Int? = when (type) {
        PlaceHolderImage.DEFAULT_ERROR -> Colors.fg.gray
    }
}
