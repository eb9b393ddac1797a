package com.seltafen.fitness.modules.progress

import android.content.Context
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.ui.R

object ProgressUtils {

    /** Seconds as "m:ss", or with units ("1 min 30 sec") when the value stands alone. */
    fun getProgressMinSecString(context: Context, seconds: Int, withUnits: Boolean = false): String {
        val min = seconds / 60
        val sec = seconds % 60
        return if (withUnits) {
            "$min ${context.keyToString("minShort", R.string.minShort)} $sec ${context.keyToString("secShort", R.string.secShort)}"
        } else {
            "$min:${sec.toString().padStart(2, '0')}"
        }
    }

    /** The span between two records: "1 day", "12 days". */
    fun getProgressionDayDurationValue(days: Int): String = if (days == 1) "1 day" else "$days days"
}
