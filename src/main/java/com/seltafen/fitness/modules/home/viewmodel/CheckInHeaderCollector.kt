/*
 * Turns each emitted check-in list into home-screen state. It first hands the latest check-in to
 * the view model for the reminder, then posts whether the check-in header card can be clicked,
 * judged by user type, trainer setting and the computed card.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.fitness.modules.checkin.utils.CheckInState
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInWrap
import kotlinx.coroutines.flow.FlowCollector

internal class CheckInHeaderCollector(private val viewModel: HomeActivityViewModel) : FlowCollector<List<FDCheckInWrap>?> {

    override suspend fun emit(value: List<FDCheckInWrap>?) {
        // A null emission is ignored, so the clickable value posted before stays in place.
        if (value == null) return
        // Entries with a missing or non-numeric date sort first, so lastOrNull picks the one with
        // the highest numeric date; an empty list hands on null.
        val list = value.sortedBy { it.state.date?.toIntOrNull() }
        viewModel.updateLastCheckinDateForReminder(list.lastOrNull())
        // Leads never get a clickable header when the trainer has disabled the check-in badge for them
        if(UserRepository.currentUser?.userType() == UserStateType.LEAD && TrainerRepository.trainer?.disableCheckinBadgeForLead() == true) {
            viewModel._isCheckInHeaderCardClickable.postValue(false)
        } else {
            val plan =
                if (CheckInUtils.isCheckInAllowed) {
                    PlanRepository.getActivePlan()?.plan
                } else {
                    null
                }
            val card = CheckInUtils.getCheckInCard(viewModel.app, plan, list.lastOrNull()?.checkIn)
            // True only for a non-null, clickable card with status CHECK_IN_NOW or
            // CURRENT_OVERDUE.
            viewModel._isCheckInHeaderCardClickable.postValue(card != null && card.clickable &&
                (card.status == CheckInState.CHECK_IN_NOW || card.status == CheckInState.CURRENT_OVERDUE))
        }
    }
}
