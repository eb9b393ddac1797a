package com.seltafen.fitness.modules.home.dashboard

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardQuickAction

/** The greeting at the top of the dashboard. */
data class SalutationCell(val text: String) : Cell

/** A dashboard section's title. */
data class SectionHeaderCell(val sectionType: String, val title: String) : Cell

/** A thin line between dashboard parts. */
object AppDividerCell : Cell

/** A card with a title and a line under it that opens [action] when [clickable]. */
data class DashboardActionCardCell(val action: String, val title: String, val subtitle: String?, val clickable: Boolean) : Cell

/** A plain option card that opens [action]. */
data class DashboardOptionCardCell(val action: String, val title: String) : Cell

/** An option card with an image that opens [action]. */
data class DashboardImageOptionCell(val action: String, val title: String, val imageUrl: String?) : Cell

/** A booked session's card: its booking, status and the time line shown. */
data class AppointmentSessionDashCell(val bookingId: String, val title: String, val status: AppointmentStatus, val timerValue: String?) : Cell

/** The row of quick actions the trainer configured. */
data class QuickActionsCell(val actions: List<DashboardQuickAction>) : Cell
