package com.seltafen.repository.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A check-in's photos by side. */
@Parcelize
data class Photo(
    var front: String? = null,
    var side: String? = null,
    var back: String? = null
) : Parcelable
