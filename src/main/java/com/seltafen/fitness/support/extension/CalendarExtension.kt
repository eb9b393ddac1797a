package com.seltafen.fitness.support.extension

import java.util.Calendar

object CalendarExtension {
    /** Adds amount of the calendar field (such as Calendar.MINUTE) to the calendar. */
    fun Calendar.addField(field: Int, amount: Int) = add(field, amount)
}
