/*
 * Computes home-screen states: how far a day's workouts are complete, where a booking stands in
 * time, and whether a group class has room. getDayState reads the aggregate submission map, whose
 * keys are "dayId:workoutId". It then groups the day's workouts by program slot into targets,
 * counts the targets hit, and reads a trainer feature that can make one hit enough.
 * Booking.getAppointmentStatus compares the current time with calendars offset from the booking's
 * start. The two getAppointmentStatus functions share no state.
 */
package com.seltafen.fitness.modules.home

import com.seltafen.fitness.modules.home.dashboard.AppointmentStatus
import com.seltafen.fitness.modules.home.dashboard.WorkoutDayState
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.Booking
import com.seltafen.repository.data.BookingStatus
import com.seltafen.repository.data.Day
import com.seltafen.repository.data.GCInstance
import com.seltafen.repository.data.GCMode
import com.seltafen.repository.data.WoDayInfo
import com.seltafen.repository.data.WoDayTargets
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo

import java.util.Calendar

fun Day.getDayState(userId:String, dayId: String?): WorkoutDayState {

    // Rest entries and intro workouts never count toward the day's state.
    val woList = this.workouts?.filter { it.type != WorkoutType.REST.value }?.filter { it.intro != true }

    val submissions =
        (Repo.get() as IFDAggregateWorkoutRepo).getAggregateWorkoutWrap(
            userId
        )

    // A missing aggregate returns WORKOUT_PENDING before dayId is checked, so a null dayId with no
    // aggregate still reads as pending.
    if (submissions == null)
        return WorkoutDayState.WORKOUT_PENDING
    if (dayId == null) {
        return WorkoutDayState.NO_WORKOUT
    }

    val mainWoList = woList?.map { it.id }?.toMutableList() ?: mutableListOf()
    val finalMainWorkouts = woList?.map { "${dayId}:${it.id}" } ?: emptyList()

    val completed = mutableListOf<String>()
    // Completed submissions under this day that are not scheduled workouts are added as extra ids,
    // with the part after the colon taken as the id. For example, dayId "d1" with "d1:w9" complete
    // adds "w9".
    submissions.state.map?.keys
        ?.filter { it.startsWith(dayId) }
        ?.filter { submissions.state.map?.get(it)?.isComplete == true }
        ?.filter { !finalMainWorkouts.contains(it) }
        ?.map { it.split(":")[1] }
        ?.let {
            mainWoList.addAll(it)
        }
    // completed collects each scheduled or extra id whose "dayId:id" entry is marked complete.
    mainWoList.forEach {
        val key = "$dayId:$it"
        if (submissions.state.map?.get(key)?.isComplete == true)
            completed.add(it ?: "")
    }

    // An empty list here means no scheduled workouts and no extra completed ones.
    if (mainWoList.isEmpty())
        return WorkoutDayState.NO_WORKOUT

    // group workouts by program slot into completion targets
    val slotToWorkoutMap = woList?.groupBy { it.programSlot ?: "" } ?: emptyMap()
    val finalList = mutableListOf<WoDayTargets>()

    slotToWorkoutMap.values.forEach { slotWorkouts ->
        val woSlotType = slotWorkouts.first().dayInfo?.dayType
        // The first workout's day type decides the slot's type. Slots with a null or other type
        // add no target.
        when (woSlotType) {
            WoDayInfo.DayType.REGULAR -> {
                // In a REGULAR slot, each non-alternate, non-optional workout becomes its own
                // target, together with the workouts whose isAlternateTo points at it. For
                // example, A with alternate B, plus C, gives targets [A,B] and [C].
                slotWorkouts.filter { it.isAlternateTo.isNullOrEmpty() }
                    .filter { it.dayInfo?.dayType != WoDayInfo.DayType.OPTIONAL }
                    .map {
                        val mainIdWithAlternate = it.id ?: ""
                        val ids = mutableListOf(mainIdWithAlternate)
                        ids.addAll(slotWorkouts.filter { item ->
                            item.isAlternateTo == it.id
                        }.map { alternateItem -> alternateItem.id ?: "" })
                        ids
                    }.map {
                        WoDayTargets(it)
                    }.toMutableList()
                    .also {
                        finalList.addAll(it)
                    }
            }
            // In a CHOOSE1 slot, all non-optional workouts and their alternates merge into one
            // target, so completing any one of them satisfies the slot.
            WoDayInfo.DayType.CHOOSE1 -> {
                val items = mutableListOf<String>()
                slotWorkouts.filter { it.dayInfo?.dayType != WoDayInfo.DayType.OPTIONAL }.forEach {
                    val mainIdWithAlternate = it.id ?: ""
                    val ids = mutableListOf(mainIdWithAlternate)
                    ids.addAll(slotWorkouts.filter { item ->
                        item.isAlternateTo == it.id
                    }.map { alternateItem -> alternateItem.id ?: "" })
                    items.addAll(ids)
                }

                if (items.isNotEmpty()) {
                    finalList.add(WoDayTargets(items.toMutableList()))
                }
            }
            else -> {

            }
        }
    }
    //check if any workout is complete
    val trainer = TrainerRepository.getTrainer()
    // This parses as (oneWoComplete ?: false) == true, so it is false when the trainer or the
    // feature is absent.
    val oneWorkoutEnabled = trainer?.trainer?.features?.oneWoComplete ?: false == true
    val countOfSlots = finalList.size
    var found = 0
    // A target counts once if any of its ids is in completed, however many of them are.
    finalList.forEach { targetGroup ->
        if (completed.any { targetGroup.ids.contains(it) })
            found += 1
    }

    // Example: with targets [A,B] and [C] and only B completed, found is 1 of 2. The result is
    // WORKOUT_PARTIAL, or WORKOUT_COMPLETE when oneWorkoutEnabled is true.
    return if (countOfSlots == 0) {
        // no targets were built for this day
        if (completed.isNotEmpty())
            WorkoutDayState.WORKOUT_COMPLETE
        else if (this.hasWorkouts)
            WorkoutDayState.WORKOUT_PENDING
        else
            WorkoutDayState.NO_WORKOUT
    } else if (found >= countOfSlots)
        WorkoutDayState.WORKOUT_COMPLETE
    else if (found >= 1 && oneWorkoutEnabled)
        WorkoutDayState.WORKOUT_COMPLETE
    else if (completed.isNotEmpty())
        WorkoutDayState.WORKOUT_PARTIAL
    else
        WorkoutDayState.WORKOUT_PENDING
}

/**
 * Returns NONE unless the booking's time converts to a date. When it does, the current time is
 * placed within windows measured from the start.
 */
fun Booking.getAppointmentStatus(isBookingList: Boolean = false): AppointmentStatus {
    time?.toDate()?.let {
        val trainer = TrainerRepository.getTrainer()

        var cancelBy = trainer?.trainer?.videoSchedulingConf?.cancel_by ?: 15
        val cal = Calendar.getInstance()
        // Each calendar is parsed again from the same "yyyyMMddHHmm" start, so the minute offsets
        // never stack.
        cal.time = DateHelper.convertToUTCDate(it, "yyyyMMddHHmm")

        val cancellableCal = Calendar.getInstance()
        cancellableCal.time = DateHelper.convertToUTCDate(
            it,
            "yyyyMMddHHmm"
        )
        cancellableCal.addField(Calendar.MINUTE, -cancelBy)

        val joinableCal = Calendar.getInstance()
        joinableCal.time = DateHelper.convertToUTCDate(
            it,
            "yyyyMMddHHmm"
        )
        joinableCal.addField(
            Calendar.MINUTE,
            -(ConfigRepository.getAppConfig()?.getVideoInfo()?.join_threshold ?: 5)
        )

        val completeCal = Calendar.getInstance()
        completeCal.time = DateHelper.convertToUTCDate(
            it,
            "yyyyMMddHHmm"
        )
        completeCal.addField(Calendar.MINUTE, duration?:0)

        val completeCalWithBuffer = Calendar.getInstance()
        completeCalWithBuffer.time = DateHelper.convertToUTCDate(
            it,
            "yyyyMMddHHmm"
        )
        // A null duration also drops the end buffer, so both completion calendars equal the start.
        completeCalWithBuffer.addField(Calendar.MINUTE, duration?.plus(ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer?:10)?:0)

        val now = Calendar.getInstance()

        // A waitlisted booking wins before any time check. Example: start 10:00, duration 30,
        // defaults cancel_by 15, join 5, buffer 10. This gives 09:45 cancel cutoff, 09:55 join,
        // 10:30 end and 10:40 buffered end. At 10:35 the result is COMPLETED. At 09:50 it is
        // NON_CANCELLABLE in a booking list.
        return if (status == BookingStatus.WAITING.value) {
            AppointmentStatus.WAITLISTED
        } else  if (now.after(completeCalWithBuffer))
            AppointmentStatus.COMPLETED_WITH_BUFFER
        else if(now.after(completeCal))
            AppointmentStatus.COMPLETED
        else if(now.after(cal))
        {
            // Outside a booking list, every state before the end maps to CANCELLABLE.
            if(isBookingList) AppointmentStatus.STARTED else AppointmentStatus.CANCELLABLE
        }
        else if (now.after(joinableCal)) {
            if(isBookingList) AppointmentStatus.STARTING else AppointmentStatus.CANCELLABLE
        } else if (now.after(cancellableCal)) {
            if(isBookingList) AppointmentStatus.NON_CANCELLABLE else AppointmentStatus.CANCELLABLE
        } else {
            AppointmentStatus.CANCELLABLE
        }
    }


    return AppointmentStatus.NONE
}

/**
 * Null slot and buffer counts act as zero. Only the counts for the instance's own mode are used.
 */
fun GCInstance.getAppointmentStatus(): AppointmentStatus {
    val slotsOffline = slots_offline ?: 0
    val bufferOffline = buffer_offline ?: 0
    val slotsOnline = slots_online ?: 0
    val bufferOnline = buffer_online ?: 0
    return if (mode == GCMode.OFFLINE.value) {
        // Example: 0 slots with a buffer of 3 gives JOIN_WAITLIST, and 0 with 0 gives
        // FULLY_BOOKED.
        if (slotsOffline > 0) AppointmentStatus.SLOT_TEXT
        else if (slotsOffline + bufferOffline > 0) AppointmentStatus.JOIN_WAITLIST
        else AppointmentStatus.FULLY_BOOKED
    } else if (mode == GCMode.ONLINE.value) {
        if (slotsOnline > 0) AppointmentStatus.SLOT_TEXT
        else if (slotsOnline + bufferOnline > 0) AppointmentStatus.JOIN_WAITLIST
        else AppointmentStatus.FULLY_BOOKED
    } else if (mode == GCMode.HYBRID.value)
        // Hybrid mode ignores all counts.
        AppointmentStatus.HYBRID_MODE
    else AppointmentStatus.NONE
}
