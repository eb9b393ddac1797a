package com.seltafen.repository.platform.data.domain.aggregate

import kotlinx.coroutines.flow.Flow

interface IFDAggregateProgramProgressRepo {
    fun getAggregateProgramProgressWrap(planId: String): FDAggregateProgramProgressWrap?

    /**
     * Emits each parsed version of the plan's program progress once it has loaded.
     */
    suspend fun connectAggregateProgramProgressWrap(planId: String): Flow<FDAggregateProgramProgressWrap>

    fun deleteWorkoutFromProgramProgress(planId: String, programId: String, dayIndex: Int, workoutId: String)

    suspend fun killAggregateProgramProgressRepo()
}
