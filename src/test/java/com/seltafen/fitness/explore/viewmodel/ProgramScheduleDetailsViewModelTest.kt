package com.seltafen.fitness.explore.viewmodel

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.model.explorehome.ExploreSchedule
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkoutData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProgramScheduleDetailsViewModelTest {

    @After
    fun tearDown() = stopKoin()

    private fun daysFromToday(days: Int) =
        DateHelper.format("yyyyMMdd", Calendar.getInstance().apply { add(Calendar.DATE, days) }.time)

    private fun viewModel() = KoinContextHandler.get().get<ProgramScheduleDetailsViewModel>().apply {
        programSchedule = ExploreSchedule(id = "p1", data = emptyMap(), extra = null)
    }

    @Test
    fun datesFollowTheSlotsMasterAndTheDayIndex() {
        start()
        seed("user_profiles/u1", mapOf("aplan" to "plan1"))
        // Slot a runs the program since the plan's start; slot b starts it on plan day 30.
        seed("plans/plan1", mapOf("startDate" to daysFromToday(-10), "wom" to mapOf(
            "a" to mapOf("p1" to listOf(mapOf("s" to 0, "d" to 28))),
            "b" to mapOf("p1" to listOf(mapOf("s" to 30, "d" to 28))))))
        loadAccount()

        val vm = viewModel()
        assertEquals(daysFromToday(-7), vm.getDate("a", 3))
        assertEquals(daysFromToday(22), vm.getDate("b", 2))
        assertEquals(todayId(), vm.getDate("c", 1))
    }

    @Test
    fun dayTagsSplitByTheirInlineFlagAndNeedACardValue() {
        start()
        seed("tags/daytags", mapOf(
            "hiit" to mapOf("value" to "HIIT", "cardValue" to "HIIT", "inline" to true),
            "long" to mapOf("value" to "Long", "cardValue" to "Long day"),
            "plain" to mapOf("value" to "Plain")))
        TagsRepository.list(); idle()

        val data = ExploreScheduleWorkoutData(tags = listOf("hiit", "long", "plain"))
        val vm = viewModel()
        assertEquals(listOf("HIIT"), vm.getWorkoutTags(data, true))
        assertEquals(listOf("Long day"), vm.getWorkoutTags(data, false))
    }
}
