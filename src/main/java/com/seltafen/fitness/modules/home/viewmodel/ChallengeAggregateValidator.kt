/*
 * Connects the aggregate progress repository, cast from Repo.get(), to one plan id and collects
 * its flow into ChallengeAggregateCollector, suspending while the flow emits.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateProgramProgressRepo

internal suspend fun validateChallengeAggregate(viewModel: HomeActivityViewModel, planId: String){
    val aggregateRepo = Repo.get() as IFDAggregateProgramProgressRepo
    aggregateRepo.connectAggregateProgramProgressWrap(planId)
        .collect(ChallengeAggregateCollector(viewModel))
}
