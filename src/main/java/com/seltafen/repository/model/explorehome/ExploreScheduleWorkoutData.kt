/*
 * Holds one Moshi-parsed schedule day: a main workout, other workouts, an optional-day flag and
 * untyped tags. The flag and tags build a WoDayInfo once, and its day type decides how many
 * workouts count toward progress. Equality and hashing consider only the workouts.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.data.WoDayInfo
import com.squareup.moshi.Json
import kotlin.math.min

data class ExploreScheduleWorkoutData(
    @Json(name = "main")
    val main: ExploreScheduleWorkout? = null,

    @Json(name = "other")
    val other: List<ExploreScheduleWorkout>? = null,

    @Json(name = "w_opt")
    val w_opt: Boolean? = null,

    @Json(name = "rest")
    val rest: Boolean? = null,

    @Json(name = "tags")
    val tags: Any? = null
)
{
    /**
     * A tags value that is not a List becomes null, and a missing w_opt counts as false.
     */
    private val woDayInfo = WoDayInfo(w_opt ?: false, tags as? List<String>?)

    val workoutCountForProgress: Int
        get() {
            return when (woDayInfo.dayType) {
                WoDayInfo.DayType.REGULAR -> {
                    nonOptionalWorkoutCount
                }
                WoDayInfo.DayType.OPTIONAL -> {
                    0
                }
                // A choose-one day counts at most one workout, so three eligible workouts give 1
                // and none gives 0.
                WoDayInfo.DayType.CHOOSE1 -> {
                    min(1, nonOptionalWorkoutCount)
                }
            }
        }

    // Counts main and other workouts that are neither intros nor on an optional day
    private val nonOptionalWorkoutCount: Int
        get() {
            // For example, a non-intro main with two non-intro others and one intro gives 1 + 2 =
            // 3.
            return (if (main == null || main.intro == true || woDayInfo.dayType == WoDayInfo.DayType.OPTIONAL) 0 else 1) + (other?.filter { it.intro != true && woDayInfo.dayType != WoDayInfo.DayType.OPTIONAL }?.size ?: 0)
        }

    /**
     * Only main and other are compared, so w_opt, rest and tags are ignored; hashCode uses the
     * same pair.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExploreScheduleWorkoutData

        if (main != other.main) return false
        if (this.other != other.other) return false

        return true
    }

    override fun hashCode(): Int {
        var result = main?.hashCode() ?: 0
        result = 31 * result + (other?.hashCode() ?: 0)
        return result
    }
}
