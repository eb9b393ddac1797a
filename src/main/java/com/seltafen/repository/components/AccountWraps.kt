/*
 * Wraps the user, trainer and plan documents, each giving its model as the data object and naming
 * its sub-collections, and derives the flags the app reads from them. Most flags compare nullable
 * config with == true, off when missing, while a few use != true or != false instead. The plan
 * wrap builds a ScheduleMaster from the plan's master maps and places today, counted in days from
 * the plan start, against each master's offset start and duration.
 */
package com.seltafen.repository.components

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.repository.data.ActiveMaster
import com.seltafen.repository.data.BPFeedbackConfig
import com.seltafen.repository.data.BPFeedbackItem
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.MasterInfo
import com.seltafen.repository.data.MasterState
import com.seltafen.repository.data.Plan
import com.seltafen.repository.data.RPELevel
import com.seltafen.repository.data.ScheduleMaster
import com.seltafen.repository.data.SlotMasters
import com.seltafen.repository.data.Trainer
import com.seltafen.repository.data.User
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.WeekTag
import com.seltafen.repository.platform.data.domain.config.exploreSize.ExploreSizeConfig

class UserWrap(id: String, path: String, val user: User) : DocumentWrap(id, path) {
    enum class SubCollections(override val value: String) : SubCollection {
        DAYWISE("daywise")
    }

    override fun toDataObject(): Any = user

    /** A user on a plan follows its schedule masters; without one they browse workouts freely. */
    val weekTag: WeekTag
        get() = if (user.aplan.isNullOrBlank()) WeekTag.FREE else WeekTag.MASTER

    /**
     * Same blank-aplan test as weekTag, so a LEAD always has the FREE tag and a CLIENT the MASTER
     * tag.
     */
    fun userType(): UserStateType = if (user.aplan.isNullOrBlank()) UserStateType.LEAD else UserStateType.CLIENT

    /** Explore stays locked unless the trainer opened it to this user. */
    fun isExploreLocked(): Boolean = user.exploreAccess != true

    /**
     * Offers purchase only when explore is locked and the trainer's features set explorePurchase
     * to true; a missing trainer or flag means no offer.
     */
    fun showExplorePurchase(): Boolean =
        isExploreLocked() && TrainerRepository.trainer?.trainer?.features?.explorePurchase == true

    /**
     * These schedule flags are off when the user has no schedule or the flag is unset.
     */
    val isScheduleDayTagEnabled: Boolean
        get() = user.schedule?.dayTag == true

    val isScheduleDayTagContinuous: Boolean
        get() = user.schedule?.dayTagContinuous == true

    val isScheduleWeekCombineEnabled: Boolean
        get() = user.schedule?.weekCombine == true

    /**
     * Null when the user has no schedule or no duration is set.
     */
    val exploreMainWorkoutDuration: Int?
        get() = user.schedule?.mainWorkoutDuration
    /** Whether the user's direct messages go to the support team. */
    val dmIsSupportChannel: Boolean?
        get() = user.overrides?.dm_is_support_channel
}

class TrainerWrap(id: String, path: String, val trainer: Trainer) : DocumentWrap(id, path) {
    enum class SubCollections(override val value: String) : SubCollection {
        WORKOUTS("workouts"),
        EXERCISES("exercises")
    }

    override fun toDataObject(): Any = trainer

    /** In a strict challenge, workouts are completed only by doing them. */
    val isStrictChallenge: Boolean
        get() = trainer.strictChallenge == true

    val featureWorkoutAdvanceMode: Boolean
        get() = trainer.features?.workoutAdvanceMode == true

    val exploreSize: ExploreSizeConfig
        get() = ExploreSizeConfig(trainer.appConfig?.exploreSize)

    /**
     * On unless features set rpe to false, so a trainer without features still has RPE.
     */
    val isRPEEnabled: Boolean
        get() = trainer.features?.rpe != false

    val rpeDefault: Int?
        get() = trainer.features?.rpeDefault

    /** The trainer's RPE levels by their number. */
    val rpeLevels: Map<Int, RPELevel>?
        get() = trainer.features?.rpeLevels?.mapNotNull { (k, v) -> k.toIntOrNull()?.let { it to v } }?.toMap()

    val bpFeedbackConfig: BPFeedbackConfig?
        get() = trainer.features?.bpFeedback

    /**
     * Both are null when the trainer has no body-part feedback config.
     */
    val bpFeedbackList: Map<String, BPFeedbackItem>?
        get() = bpFeedbackConfig?.list

    val bpFeedbackMaxLimit: Int?
        get() = bpFeedbackConfig?.maxLimit

    val isSpotifyEnabledCardio: Boolean
        get() = trainer.features?.spotifyCardio == true

    /**
     * Like RPE, the drop-down is on unless explicitly disabled.
     */
    fun isExDropDownEnabled(): Boolean = trainer.features?.exDropDown != false

    /**
     * Off unless the flag is explicitly true.
     */
    fun advanceModeTapCompleteEx(): Boolean = trainer.features?.advanceModeTapCompleteEx == true

    fun disableCheckinBadgeForLead(): Boolean = trainer.features?.disableCheckinBadgeForLead == true
}

class PlanWrap(id: String, path: String, val plan: Plan) : DocumentWrap(id, path) {
    enum class SubCollections(override val value: String) : SubCollection {
        WEEKS("weeks")
    }

    override fun toDataObject(): Any = plan

    /** The plan's program slots; "a" when it names none. */
    val programSlotIds: List<String>
        get() = plan.slots?.takeIf { it.isNotEmpty() } ?: listOf("a")

    /**
     * Missing maps become empty ones, so callers can iterate without null checks; a new
     * ScheduleMaster is built on every read.
     */
    val scheduleMaster: ScheduleMaster
        get() = ScheduleMaster(plan.wom ?: hashMapOf(), plan.mlm ?: hashMapOf(), plan.chm ?: hashMapOf())

    /** Today's place against the challenge [id]'s days, counted from the plan start (day 0). */
    fun challengeState(id: String): MasterState? {
        // Null without a start date or when no challenge master in any slot has this id; the first
        // match wins.
        val start = plan.startDate ?: return null
        val master = scheduleMaster.challengeMasters.values.flatten().firstOrNull { it.id == id } ?: return null
        val today = DateHelper.getDaysDifference(todayId(), start, "yyyyMMdd")
        // If getStartWithOffset() returns 7 and duration is 14: day 6 gives NEXT, days 7 to 20
        // give CURRENT, and day 21 onward gives PREV.
        return when {
            today < master.getStartWithOffset() -> MasterState.NEXT
            today >= master.getStartWithOffset() + master.duration -> MasterState.PREV
            else -> MasterState.CURRENT
        }
    }

    /**
     * The schedule (per slot) or meal-schedule (slot "a") masters split by today's place against
     * their days; null without a start date or for other entry types.
     */
    fun getActiveMasters(type: ExploreEntryType): List<SlotMasters>? {
        val start = plan.startDate ?: return null
        val today = DateHelper.getDaysDifference(todayId(), start, "yyyyMMdd")
        // Schedules keep their masters per slot; meal masters are one list placed under slot "a";
        // any other type returns null.
        val bySlot: Map<String, List<MasterInfo>> = when (type) {
            ExploreEntryType.SCHEDULES -> scheduleMaster.workoutMasters
            ExploreEntryType.MEAL_SCHEDULE -> mapOf("a" to scheduleMaster.mealMasters)
            else -> return null
        }
        // Per slot, the first list holds masters whose window [start, start + duration) contains
        // today and the second those not begun yet; finished masters are in neither. Each is
        // paired with the plan's start date.
        return bySlot.map { (slot, masters) ->
            SlotMasters(
                slot,
                masters.filter { today >= it.getStartWithOffset() && today < it.getStartWithOffset() + it.duration }.map { ActiveMaster(it, start) },
                masters.filter { today < it.getStartWithOffset() }.map { ActiveMaster(it, start) }
            )
        }
    }
}
