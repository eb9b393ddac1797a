package com.seltafen.repository.platform.data.domain.checkin

import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.platform.data.common.StateWrap

/**
 * A check-in document with what an edit adds to it before it is saved: the upload identifier,
 * the photos taken per pose and the measurements entered.
 */
data class FDCheckInWrap(
    override val id: String,
    override val path: String,
    val checkIn: FDCheckIn
) : StateWrap<FDCheckIn> {
    override val state: FDCheckIn get() = checkIn

    var identifier: String? = checkIn.photos?.identifier
    var photos: List<FDCheckInPhotoWrap> = checkIn.photos?.poses?.map { (key, pose) ->
        FDCheckInPhotoWrap(key, pose, checkIn.photos?.identifier)
    }.orEmpty()
    var measurements: Map<String, Double?> = checkIn.measurementsMap.orEmpty()
}

/**
 * The photo of one pose (poseType is the pose key in the user's poses config).
 */
data class FDCheckInPhotoWrap(val poseType: String, val poseData: FDCheckInPose, val identifier: String?)

/**
 * The poses a check-in photographs, by pose key: the three standard poses (the user document
 * carries no poses of its own).
 */
val UserWrap.posesConfig: Map<String, String>
    get() = mapOf("front" to "Front", "side" to "Side", "back" to "Back")
