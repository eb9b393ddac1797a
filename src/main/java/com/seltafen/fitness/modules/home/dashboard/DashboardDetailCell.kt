package com.seltafen.fitness.modules.home.dashboard

/** A workout's week and day (from its day index) and its name; a tag cell may follow it. */
data class DashboardDetailCell(
    val sectionType: String,
    val sectionOrder: Int,
    val iSectionOrder: Int,
    val dayIndex: Int,
    val name: String,
    val isInlineTagAvailable: Boolean = false
) : DashboardCell(sectionType, sectionOrder, iSectionOrder)
