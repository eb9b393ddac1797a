/*
 * Verifies that CheckInDetailsViewModel turns a user's check-in documents into detail cells. The
 * profile names plan p1 with a check-in frequency override, and the plan has a start date. Three
 * check-ins are seeded, one flagged deleted. The test calls getCheckInLimitData, then waits on the
 * check-in live data for two rows. It expects them newest first, each with a week label counted
 * from the plan start, a formatted date, a connector flag, measurements and edit rights.
 */
package com.seltafen.fitness.modules.checkin

import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.viewmodel.CheckInDetailsViewModel
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckInDetailsViewModelTest {

    @Before
    fun setUp() = RepositoryTestSupport.start()

    @After
    fun tearDown() {
        runBlocking { Repo.killAll() }
        stopKoin()
    }

    @Test
    fun checkInCellsComeFromTheUsersValidCheckInsNewestFirst() {
        RepositoryTestSupport.seed("user_profiles/u1", mapOf("aplan" to "p1", "overrides" to mapOf("checkin_config" to mapOf("frequency" to 1L))))
        RepositoryTestSupport.seed("plans/p1", mapOf("startDate" to "20240101"))
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c1", mapOf("date" to "20240105", "tag" to "20240105", "plan_id" to "p1", "deleted" to false, "measurements" to mapOf("weight" to 72.5, "waist" to 0L)))
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c2", mapOf("date" to "20240112", "tag" to "20240112", "plan_id" to "p1", "deleted" to false))
        // c3 is marked deleted, so it is expected to be left out, leaving two rows.
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c3", mapOf("date" to "20240119", "tag" to "20240119", "plan_id" to "p1", "deleted" to true))
        RepositoryTestSupport.loadAccount()
        val viewModel = CheckInDetailsViewModel(RuntimeEnvironment.getApplication())
        val live = viewModel.getCheckInLiveData()

        viewModel.getCheckInLimitData()
        // Rows are awaited only after getCheckInLimitData has been called.
        waitUntil { live.value?.size == 2 }

        val rows = live.value!!.map { (it as CheckInDetailCell).checkInDetail }
        assertEquals(listOf("c2", "c1"), rows.map { it.checkIn.id })
        // Weeks count from the plan start. The check-in four days in is week 1, and the one eleven
        // days in is week 2.
        assertEquals(listOf("Week 2", "Week 1"), rows.map { it.week })
        assertEquals(listOf("12 Jan 2024", "05 Jan 2024"), rows.map { it.date })
        // Only the newer row is expected to draw the connector below it.
        assertEquals(listOf(true, false), rows.map { it.showBottomConnector })
        // rows[1] is c1, the only check-in with measurements, so its weight should read back as
        // stored.
        assertEquals(72.5, rows[1].measurementValues.first { it.key == "weight" }.value)
        // The newest check-in is expected to be editable.
        assertEquals(true, rows[0].canEdit)
    }
}
