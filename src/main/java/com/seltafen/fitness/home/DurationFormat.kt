package com.seltafen.fitness.home

import android.content.Context
import com.seltafen.fitness.R

/** Seconds as hours and minutes ("1h 5m"); dropZeroHours shows "45m" rather than "0h 45m". */
fun formatDuration(context: Context, seconds: Int, dropZeroHours: Boolean): String {
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    return if (hours == 0 && dropZeroHours) context.getString(R.string.durationMinutes, minutes)
    else context.getString(R.string.durationHoursMinutes, hours, minutes)
}
