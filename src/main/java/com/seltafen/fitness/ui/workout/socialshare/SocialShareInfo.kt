/*
 * Carries an optional share title and message between screens as a Parcelable.
 */
package com.seltafen.fitness.ui.workout.socialshare

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SocialShareInfo(
    val title: String? = null,
    val message: String? = null,
) : Parcelable
