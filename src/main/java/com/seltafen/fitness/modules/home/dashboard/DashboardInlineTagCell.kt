package com.seltafen.fitness.modules.home.dashboard

/** One line of tags shown inside a dashboard section. */
data class DashboardInlineTagCell(
    val sectionType: String,
    val sectionOrder: Int,
    val iSectionOrder: Int,
    val tagValue: String
) : DashboardCell(sectionType, sectionOrder, iSectionOrder)
