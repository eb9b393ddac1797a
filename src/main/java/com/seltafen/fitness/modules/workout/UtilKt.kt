/*
 * Gives each OneRMManualModes value a display label through keyToString, passing a string key and
 * the matching R.string resource; the when is exhaustive, so a new mode must get its own branch.
 */
@file:JvmName("UtilKt")

package com.seltafen.fitness.modules.workout

import android.content.Context
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.ui.R

fun OneRMManualModes.name(context: Context): String {
    return when(this) {
        OneRMManualModes.Defined -> context.keyToString("rmModeManual", R.string.rmModeManual)
        OneRMManualModes.Calculated -> context.keyToString("rmModeEstimate",
            R.string.rmModeEstimate)
    }
}
