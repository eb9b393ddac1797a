package com.seltafen.fitness.modules.checkin.models

import com.seltafen.fitness.modules.checkin.utils.CheckInCard

/** The check-in card: its week and start date when known, and whether any check-in exists. */
data class CheckInHeaderModel(
    val week: String?,
    val from: String?,
    val card: CheckInCard,
    val hasCheckIns: Boolean
)
