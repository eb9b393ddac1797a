/*
 * Holds a workout's ids, launch context and attached program and challenge metadata, and derives
 * from them whether manual completion and bookmarking are offered, plus the keys used to look up
 * its progress. The decision methods chain through getPrimaryProgramMeta, anyWorkoutChallenges and
 * isFutureChallenge. Those read the current user, trainer and active plan from repository
 * singletons, so results depend on that global state at call time. Both key builders use dayId in
 * Live mode and otherwise prefer a non-blank originalDayId. Parceling writes fields in a fixed
 * order with presence flags and list counts, and createFromParcel reads them back in exactly that
 * order.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.WorkoutSource
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutProgress
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.platform.data.domain.program.ChallengeMeta
import com.seltafen.repository.platform.data.domain.program.ProgramMeta
import com.seltafen.repository.platform.data.domain.trainer.ChallengeType

/**
 * woId, dayId, source and launchSource are non-null, and createFromParcel relies on that with its
 * non-null assertions.
 */
class WorkoutPassableBundle(var woId: String,
                            var dayId: String,
                            var originalDayId: String? = null,
                            var woType: String? = null,
                            var baseWorkout: Workout? = null,
                            var selectedDate: String? = null,
                            var selectedAlternate: Int? = null,
                            var source: String = "schedule",
                            var launchSource: String = "schedule",
                            var isLastWeekW: Boolean = false,
                            var keyThumbnail: String? = null,
                            var alternateWorkouts: List<Workout> = emptyList(),
                            var programMetaList: List<ProgramMeta> = emptyList(),
                            var challengeMetaList: List<ChallengeMeta> = emptyList()) : Model(), Parcelable {


    fun getWorkout(): Workout {
        // Without an attached workout, a new minimal Workout carrying only type and id is built on
        // every call.
        return baseWorkout ?: run {
            Workout(type = woType,
                    id = woId)
        }
    }

    fun getPrimaryProgramMeta(): ProgramMeta? {
        // Only the first program meta counts, and an empty list yields null.
        val program = programMetaList.getOrNull(0) ?: return null
        // A missing current user also counts as free, since null is not MASTER.
        val isBrowseWoFreeClient: Boolean = UserRepository.getCurrentUser()?.weekTag != WeekTag.MASTER

        // Non-master users get the program only when it is a challenge, while master users get any
        // program.
        if (!program.isChallenge() && isBrowseWoFreeClient) {
            return null
        }
        return program
    }

    fun anyWorkoutChallenges(): List<ChallengeMeta> {
        return challengeMetaList
                .filter { it.type == ChallengeType.OTHER_WORKOUT.value && it.womId.isBlank() }
    }

    /**
     * This is not the exact complement of anyWorkoutChallenges, so an OTHER_WORKOUT entry with a
     * non-blank womId falls in neither list.
     */
    fun challengesWithPrograms(): List<ChallengeMeta> {
        return challengeMetaList
                .filter { it.type != ChallengeType.OTHER_WORKOUT.value && it.womId.isNotBlank() }
    }

    fun loggableProgresses(): List<Pair<String, Int?>> {
        val program = getPrimaryProgramMeta()
        // The program entry goes first, then the challenges. For example, program p on day 3 plus
        // challenge c on day 1 gives [(p,3),(c,1)].
        val challenges = anyWorkoutChallenges().map { it.id to it.dayIndex }
        if (program != null) {
            return listOf(program.id to program.getDayIndex()).plus(challenges)
        }
        return challenges
    }

    fun isFutureChallenge(): Boolean {
        // Only the first program-linked challenge is checked. With no such challenge or no active
        // plan, type is null and the result is false.
        val type = challengesWithPrograms()
                .firstOrNull()
                ?.id
                ?.let { PlanRepository.getActivePlan()?.challengeState(it) }
        return type == MasterState.NEXT
    }

    /*
    * Strict challenge is one in which client has no option to log the workout manually and completes it from execution flow.
    * For non strict challenge, client can directly set the status as done.
    * */
    fun showManualCompletion(): Boolean {
        // This check comes before the manual-type check, so an intro workout never offers manual
        // completion even when woType is manual.
        if (baseWorkout?.intro == true) {
            return false
        }
        if (woType == "manual") {
            return true
        }
        if (getPrimaryProgramMeta()?.isStrictChallenge() == true) {
            return false
        }

        // Trainer-level strictness blocks manual completion only when at least one any-workout
        // challenge is attached.
        if (TrainerRepository.getTrainer()?.isStrictChallenge == true && anyWorkoutChallenges().isNotEmpty()) {
            return false
        }

        return !isFutureChallenge()
    }

    /*
    * For manual wo the bookmark icon is hidden
    * */
    fun showBookmark(): Boolean {
        val primaryProgram = getPrimaryProgramMeta()
        // The bookmark is hidden for manual workouts and for challenge programs, and shown when
        // there is no primary program and the type is not manual.
        return woType != "manual" && primaryProgram?.isChallenge() != true
    }

    fun isODWorkout(): Boolean {
        return source == WorkoutSource.EXPLORE.value || source == WorkoutSource.MANUAL_WO.value
                || launchSource == WorkoutSource.EXPLORE.value
    }

    fun getWorkoutDayWiseId(mode: WorkoutMode): String? {
        // "free" stands in for the plan id when no plan is active.
        val planId = PlanRepository.getActivePlan()?.id ?: "free"
        // A blank woId yields no key. Otherwise dayId "d2", originalDayId "d1", woId "w" and plan
        // "p" give "d1:w:workout:p" in non-Live modes and "d2:w:workout:p" in Live.
        return if (woId.isBlank()) {
            null
        } else {
            // Live mode keys on the current day, other modes prefer the original day
            val dayWiseId = when (mode) {
                WorkoutMode.Live -> dayId
                else -> originalDayId?.takeIf { it.isNotBlank() } ?: dayId
            }
            "${dayWiseId}:${woId}:workout:${planId}"
        }
    }

    fun getAggregateId(mode: WorkoutMode): String? {
        return if (woId.isBlank()) {
            null
        } else {
            val dayWiseId = when (mode) {
                WorkoutMode.Live -> dayId
                else -> originalDayId?.takeIf { it.isNotBlank() } ?: dayId
            }
            // This is the key getAggregateEntry matches against the aggregate map, with no workout
            // or plan suffix.
            return "${dayWiseId}:${woId}"
        }

    }

    // Finds this workout's aggregate progress entry for the given user
    fun getAggregateEntry(userId: String?, mode: WorkoutMode): Map.Entry<String, FDAggregateWorkoutProgress>? {
        if (userId.isNullOrBlank()) return null
        val aggregateId = getAggregateId(mode)

        // Repo.get() must implement IFDAggregateWorkoutRepo, otherwise this cast throws.
        val woWrap = (Repo.get() as IFDAggregateWorkoutRepo)
                .getAggregateWorkoutWrap(userId)


        // The search is linear over the entries. A null aggregateId from a blank woId matches no
        // key and returns null.
        return woWrap?.state?.map?.entries?.firstOrNull { it.key == aggregateId }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(woId)
        parcel.writeString(dayId)
        parcel.writeString(originalDayId)
        parcel.writeString(woType)
        // A 0/1 presence flag precedes the workout, so the reader knows whether one follows.
        if (baseWorkout == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The workout is written without class info and read back through Workout.CREATOR.
            baseWorkout!!.writeToParcel(parcel, flags)
        }

        parcel.writeString(selectedDate)
        // selectedAlternate uses the same presence flag, so null survives the round trip instead
        // of becoming 0.
        if (selectedAlternate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(selectedAlternate ?: 0)
        }
        parcel.writeString(source)
        parcel.writeString(launchSource)
        parcel.writeInt(if (isLastWeekW) 1 else 0)
        parcel.writeString(keyThumbnail)

        // Each list is written as its count followed by its items, and the reader repeats that
        // many reads.
        parcel.writeInt(alternateWorkouts.size)
        alternateWorkouts.forEach {
            it.writeToParcel(parcel, flags)
        }

        parcel.writeInt(programMetaList.size)
        programMetaList.forEach {
            // writeParcelable records the class, which is why the reader needs a class loader.
            parcel.writeParcelable(it, flags)
        }

        parcel.writeInt(challengeMetaList.size)
        challengeMetaList.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WorkoutPassableBundle> {
        /**
         * Reads are positional and must match writeToParcel step for step. Any reordering on
         * either side misreads every later field.
         */
        override fun createFromParcel(parcel: Parcel): WorkoutPassableBundle {
            return WorkoutPassableBundle(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Workout.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    mutableListOf<Workout>().apply {
                        repeat(parcel.readInt()) {
                            add(Workout.CREATOR.createFromParcel(parcel))
                        }
                    },
                    mutableListOf<ProgramMeta>().apply {
                        repeat(parcel.readInt()) {
                            add(parcel.readParcelable(WorkoutPassableBundle::class.java.classLoader)!!)
                        }
                    },
                    mutableListOf<ChallengeMeta>().apply {
                        repeat(parcel.readInt()) {
                            add(parcel.readParcelable<ChallengeMeta>(WorkoutPassableBundle::class.java.classLoader)!!)
                        }
                    }

            )
        }

        override fun newArray(size: Int): Array<WorkoutPassableBundle?> {
            return arrayOfNulls(size)
        }
    }
}
