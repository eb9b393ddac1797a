/*
 * Gathers the platform repositories into one singleton by interface delegation, so each
 * interface's methods forward to one repository instance created along with Repo. Callers reach a
 * repository through get(), which hands back Repo itself as whatever interface they ask for.
 * killAll tears down the state of every delegate in turn, for example on logout, and shares no
 * state of its own with them.
 */
package com.seltafen.repository.platform.data.common

import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateCheckInRepo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateExerciseRepo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateMeasurementsRepo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateNutritionRepo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateODWorkoutRepo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateProgramProgressRepo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateCheckInRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateMeasurementsRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateNutritionRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateODWorkoutRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateProgramProgressRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInRepo
import com.seltafen.repository.platform.data.domain.checkin.IFDCheckInRepo
import com.seltafen.repository.platform.data.domain.reminders.IReminderUserConfigRepo
import com.seltafen.repository.platform.data.domain.reminders.ReminderUserConfigRepo
import com.seltafen.repository.platform.data.domain.trainer.FDChallengeRepo
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserRepo
import com.seltafen.repository.platform.data.domain.trainer.FDTrainerRepo
import com.seltafen.repository.platform.data.domain.trainer.IFDChallengeRepo
import com.seltafen.repository.platform.data.domain.trainer.IFDLeaderboardUserRepo
import com.seltafen.repository.platform.data.domain.trainer.IFDTrainerRepo

/**
 * The platform repositories as one object: callers cast get() to the interface they need, and
 * each interface's calls go to its own repository.
 */
object Repo :
    IFDCheckInRepo by FDCheckInRepo(),
    IFDAggregateCheckInRepo by FDAggregateCheckInRepo(),
    IFDAggregateExerciseRepo by FDAggregateExerciseRepo(),
    IFDAggregateMeasurementsRepo by FDAggregateMeasurementsRepo(),
    IFDAggregateNutritionRepo by FDAggregateNutritionRepo(),
    IFDAggregateWorkoutRepo by FDAggregateWorkoutRepo(),
    IFDAggregateODWorkoutRepo by FDAggregateODWorkoutRepo(),
    IFDAggregateProgramProgressRepo by FDAggregateProgramProgressRepo(),
    IFDLeaderboardUserRepo by FDLeaderboardUserRepo(),
    IFDChallengeRepo by FDChallengeRepo(),
    IFDTrainerRepo by FDTrainerRepo(),
    IReminderUserConfigRepo by ReminderUserConfigRepo() {

    /**
     * Because of type erasure the cast is not checked here; asking for a type Repo does not
     * implement fails with ClassCastException only where the caller uses the result as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(): T = this as T

    /**
     * Drops every listener and cached state, as on logout.
     */
    suspend fun killAll() {
        // The teardowns run one after another, each finishing before the next starts; if one
        // throws, the repositories after it keep their state.
        killCheckInRepo()
        killAggregateCheckInRepo()
        killAggregateExerciseRepo()
        killAggregateMeasurementsRepo()
        killAggregateNutritionRepo()
        killAggregateWorkoutRepo()
        killAggregateODWorkoutRepo()
        killAggregateProgramProgressRepo()
        killLeaderboardRepo()
        killChallengeRepo()
        killTrainerRepo()
        killReminderUserConfigRepo()
    }
}
