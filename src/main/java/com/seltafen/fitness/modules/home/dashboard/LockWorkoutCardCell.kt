/*
 * Describes a locked workout card under the Workouts section type, passing sectionOrder and
 * iSectionOrder through to DashboardCell.
 */
package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.repository.platform.data.domain.config.dashboard.SectionType

data class LockWorkoutCardCell(
    val sectionOrder: Int,
    val iSectionOrder: Int,
    val title: String,
    val subtitle: String?,
    val showIcon: Boolean,
    val aspect: Float,
    val minHeight: Int,
    val slot: String
) : DashboardCell(SectionType.Workouts.type, sectionOrder, iSectionOrder)
