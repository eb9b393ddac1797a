/*
 * Passes every aggregate program progress value from the flow it collects straight to the view
 * model's updateChallengeUserData, with no filtering or change.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateProgramProgressWrap
import kotlinx.coroutines.flow.FlowCollector

internal class ChallengeAggregateCollector(private val viewModel: HomeActivityViewModel) : FlowCollector<FDAggregateProgramProgressWrap> {

    override suspend fun emit(value: FDAggregateProgramProgressWrap) {

        viewModel.updateChallengeUserData(value)
    }
}
