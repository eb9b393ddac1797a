package com.seltafen.repository.platform.data.domain.program

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A challenge a workout counts for: its id, its type, the workout master it is bound to (blank
 * for any workout) and the challenge day index.
 */
@Parcelize
data class ChallengeMeta(
    val id: String,
    val type: String,
    val womId: String,
    val dayIndex: Int
) : Parcelable
