package com.seltafen.fitness.modules.checkin.models

import com.seltafen.repository.platform.data.domain.checkin.FDCheckInPose
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInWrap

/** What one check-in row shows: its week, date (dd MMM yyyy), photos and measurements. */
data class CheckInDetailModel(
    val week: String,
    val date: String?,
    val photos: List<CheckInPhotoModel>,
    val measurementValues: List<CheckInMeasurementModel>,
    var showBottomConnector: Boolean,
    val showTopConnector: Boolean,
    val checkIn: FDCheckInWrap,
    val canEdit: Boolean
)

/** The photo of one pose of the check-in dated [date] (yyyyMMdd). */
data class CheckInPhotoModel(val date: String?, val poseType: String, val poseData: FDCheckInPose?)

/** One measurement of a check-in, by its key. */
data class CheckInMeasurementModel(val key: String, val value: Double?)
