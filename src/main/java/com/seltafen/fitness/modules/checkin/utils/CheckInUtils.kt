package com.seltafen.fitness.modules.checkin.utils

import android.app.Application
import com.google.firebase.firestore.FieldValue
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.models.CheckInMeasurementModel
import com.seltafen.fitness.modules.checkin.models.CheckInPhotoModel
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.Plan
import com.seltafen.repository.platform.data.domain.checkin.FDCheckIn
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInPhotos
import java.util.Calendar

enum class CheckInState { CHECK_IN_NOW, CURRENT_OVERDUE, UPCOMING }

/** The check-in card: its state, the date (yyyyMMdd) the next check-in is for, and its title. */
data class CheckInCard(val status: CheckInState, val targetTag: String, val clickable: Boolean, val title: String)

object CheckInUtils {

    /** Weeks between check-ins, from the user's check-in config; 0 when none is set. */
    private val frequency: Int get() = UserRepository.currentUser?.user?.overrides?.checkin_config?.frequency ?: 0

    /** Check-ins are on when the user has a check-in schedule. */
    val isCheckInAllowed: Boolean get() = frequency > 0

    val isCheckInEditAllowed: Boolean get() = isCheckInAllowed

    /**
     * The card for the next check-in, due [frequency] weeks after the last one; the first check-in
     * ("00000000") is due at once. Null without a plan.
     */
    fun getCheckInCard(app: Application, plan: Plan?, last: FDCheckIn?): CheckInCard? {
        plan ?: return null
        val lastDate = last?.date
        val today = DateHelper.getCurrentDate("yyyyMMdd")
        val target = if (lastDate == null) "00000000" else {
            val cal = Calendar.getInstance().apply { time = DateHelper.parse("yyyyMMdd", lastDate) }
            cal.add(Calendar.DAY_OF_YEAR, frequency * 7)
            DateHelper.format("yyyyMMdd", cal.time)
        }
        val status = when {
            target == "00000000" || target == today -> CheckInState.CHECK_IN_NOW
            target < today -> CheckInState.CURRENT_OVERDUE
            else -> CheckInState.UPCOMING
        }
        val title = when (status) {
            CheckInState.CHECK_IN_NOW -> app.getString(R.string.check_in_now)
            CheckInState.CURRENT_OVERDUE -> app.getString(R.string.check_in_overdue)
            CheckInState.UPCOMING -> app.getString(R.string.check_in_due_on, DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", target))
        }
        return CheckInCard(status, target, status != CheckInState.UPCOMING, title)
    }

    /** "Week n" of the plan begun on [startDate] that [tag] falls in; "" without either date. */
    fun getWeekNumber(startDate: String?, tag: String?): String {
        if (startDate == null || tag == null) return ""
        val date = if (tag == "00000000") DateHelper.getCurrentDate("yyyyMMdd") else tag
        return "Week ${DateHelper.getDaysDifference(date, startDate, "yyyyMMdd") / 7 + 1}"
    }

    fun getPhotos(date: String?, photos: FDCheckInPhotos?): List<CheckInPhotoModel> =
        photos?.poses?.map { (poseType, pose) -> CheckInPhotoModel(date, poseType, pose) }.orEmpty()

    fun getMeasurements(measurements: Map<String, Double>?): List<CheckInMeasurementModel> =
        measurements?.map { (key, value) -> CheckInMeasurementModel(key, value) }.orEmpty()

    /**
     * A new check-in document for [targetTag] (yyyyMMdd): the measurements that read as numbers,
     * one completed photo per pose in [images] (pose to image data) under [identifier], the user's
     * active plan.
     */
    fun createCheckInMap(
        targetTag: String,
        images: HashMap<String, String>?,
        identifier: String,
        measurements: Map<String, String?>
    ): HashMap<String, Any?> {
        val photos = hashMapOf<String, Any?>("aspect" to 2.0 / 3.0, "identifier" to identifier)
        images?.forEach { (pose, image) ->
            photos[pose] = hashMapOf("completed" to true, "image_data" to image, "identifier" to identifier)
        }
        return hashMapOf(
            "date" to targetTag,
            "tag" to targetTag,
            "measurements" to measurements.mapNotNull { (key, value) -> value?.toDoubleOrNull()?.let { key to it } }.toMap(),
            "photos" to photos,
            "plan_id" to UserRepository.currentUser?.user?.aplan,
            "deleted" to false,
            "_uat" to FieldValue.serverTimestamp()
        )
    }
}
