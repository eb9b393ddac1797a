package com.seltafen.fitness.support.helper

import java.util.Calendar
import java.util.Date

/** The day's id, such as "20240131". */
fun Date.dayId(): String = DateHelper.format("yyyyMMdd", this)

/** Today at midnight. */
fun startOfDayCal(): Calendar = Calendar.getInstance().also { DateHelper.setToMidnight(it) }
