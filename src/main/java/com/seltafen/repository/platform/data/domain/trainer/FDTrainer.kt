package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardConfig

/**
 * The trainer's company document as the schedule screens read it: the schedule dashboard layout
 * and the explore entries of its sections (`dash_stuff`, keyed by section type).
 */
data class FDTrainer(val dashboardConfigSchedule: DashboardConfig, val dashStuff: FDDashStuff) {
    companion object {
        fun parse(any: Any?): FDTrainer =
            FDTrainer(DashboardConfig((any as? Map<*, *>)?.get("dashboard_schedule"), false),
                FDDashStuff.parse((any as? Map<*, *>)?.get("dash_stuff")))
    }
}

data class FDTrainerWrap(
    override val id: String,
    override val path: String,
    override val state: FDTrainer
) : StateWrap<FDTrainer>
