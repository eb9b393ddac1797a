package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.platform.data.domain.WorkoutSource
import com.seltafen.repository.platform.data.domain.program.ChallengeMeta
import com.seltafen.repository.platform.data.domain.trainer.ChallengeType

/**
 * The active plan's challenges that a workout done on [date] (yyyyMMdd) counts for: those whose
 * days hold the date, in the program slot [sourceSlot] when one is given. A workout challenge
 * counts only workouts started from the schedule.
 */
fun getChallengeMetaList(date: String, sourceSlot: String?, source: String): List<ChallengeMeta> {
    val plan = PlanRepository.getActivePlan() ?: return listOf()
    val day = DateHelper.getDaysDifference(date, plan.plan.startDate ?: return listOf(), "yyyyMMdd")
    return plan.scheduleMaster.challengeMasters.values.flatten().filter {
        val type = it.challengeType ?: ChallengeType.WORKOUT.value
        (sourceSlot == null || it.slot == sourceSlot) &&
            day - it.getStartWithOffset() in 0 until it.duration &&
            (type != ChallengeType.WORKOUT.value || source == WorkoutSource.SCHEDULE.value)
    }.map {
        ChallengeMeta(it.chmId ?: it.id, it.challengeType ?: ChallengeType.WORKOUT.value, it.womId ?: "", day - it.getStartWithOffset())
    }
}
