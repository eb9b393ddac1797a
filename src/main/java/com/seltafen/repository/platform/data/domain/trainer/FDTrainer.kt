package com.seltafen.repository.platform.data.domain.trainer

import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardConfig

/**
 * The trainer's company document as the schedule screens read it: the schedule dashboard layout.
 */
data class FDTrainer(val dashboardConfigSchedule: DashboardConfig) {
    companion object {
        fun parse(any: Any?): FDTrainer =
            FDTrainer(DashboardConfig((any as? Map<*, *>)?.get("dashboard_schedule"), false))
    }
}

data class FDTrainerWrap(
    override val id: String,
    override val path: String,
    override val state: FDTrainer
) : StateWrap<FDTrainer>
