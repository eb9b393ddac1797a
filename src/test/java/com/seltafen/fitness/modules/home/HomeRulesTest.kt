/*
 * Covers several home-screen rules against one seeded account. The account has a profile on plan
 * p1, a plan with a challenge mapping, a workout aggregate keyed by day and workout, and program
 * progress for one workout. One test runs HomeActivityViewModel and checks what it writes back:
 * the reminder date and the challenge leaderboard summary. The other tests call Day.getDayState,
 * getAppointmentStatus on Booking and GCInstance, and WorkoutListViewModel.updateList directly.
 * Repositories are killed before Koin stops, so each test starts without open connections.
 */
package com.seltafen.fitness.modules.home

import com.google.firebase.Timestamp
import com.seltafen.fitness.modules.home.dashboard.AppointmentStatus
import com.seltafen.fitness.modules.home.dashboard.DesignType
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.modules.home.dashboard.WorkoutDayState
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.home.viewmodel.WorkoutListViewModel
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.data.Booking
import com.seltafen.repository.data.Day
import com.seltafen.repository.data.GCInstance
import com.seltafen.repository.data.WoDayInfo
import com.seltafen.repository.data.Workout
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.platform.waitUntil
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {

    /**
     * A getter, so each use fetches the current Robolectric application instead of one captured
     * when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        RepositoryTestSupport.start()
        RepositoryTestSupport.seed("user_profiles/u1", mapOf("aplan" to "p1", "profile" to mapOf("name" to "Ana"),
            "overrides" to mapOf("checkin_config" to mapOf("frequency" to 1L))))
        // The plan maps challenge ch1 to an entry whose wom is s1. s1 is also the key of the
        // program progress seeded below, which is what fills the challenge summary.
        RepositoryTestSupport.seed("plans/p1", mapOf("startDate" to "20240101",
            "chm" to mapOf("a" to mapOf("ch1" to listOf(mapOf("s" to 0L, "d" to 100000L, "wom" to "s1"))))))
        // Keys join a day id and a workout id. Only A is complete on d1, both A and B are complete
        // on d2, and wo1 on d4 has zero exercises.
        RepositoryTestSupport.seed("plans/p1/aggregate/workout", mapOf(
            "d1:A" to mapOf("is_complete" to true), "d2:A" to mapOf("is_complete" to true), "d2:B" to mapOf("is_complete" to true),
            "d4:wo1" to mapOf("exCount" to 0L, "completed" to 0L)))
        // One completed workout under s1, with duration 30 and 200 calories.
        RepositoryTestSupport.seed("plans/p1/aggregate/program_progress", mapOf("s1" to mapOf("days" to mapOf("0" to mapOf(
            "wo1" to mapOf("is_complete" to true, "duration" to 30L, "cals" to 200L))))))
        RepositoryTestSupport.loadAccount()
        AppPreference.get().userId = "u1"
    }

    @After
    fun tearDown() {
        runBlocking { Repo.killAll() }
        stopKoin()
    }

    @Test
    fun homeStatePostsTheClickableCheckInCardSavesTheReminderDateAndWritesTheChallengeLeaderboard() {
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c1", mapOf("date" to "20240105", "tag" to "20240105", "plan_id" to "p1", "deleted" to false))
        val viewModel = HomeActivityViewModel(app, AppPreference.get())
        // Observing forever keeps the dashboard live data active for the rest of the test.
        viewModel.dashboardLiveData.observeForever {}

        // Both waits must pass before the written documents below are read. The second waits for
        // the leaderboard document to exist.
        waitUntil { viewModel._isCheckInHeaderCardClickable.value == true }
        waitUntil { RepositoryTestSupport.read("companies/t1/challenges/ch1/user_data/u1") != null }
        // The seeded check-in's date is expected as last_checkin_date in reminder_config.
        assertEquals("20240105", RepositoryTestSupport.read("user_profiles/u1/aggregate/reminder_config")?.get("last_checkin_date"))
        // The summary totals the single progress entry: 200 calories, 30 duration and one workout.
        assertEquals(mapOf("calories" to 200L, "duration" to 30L, "totalWorkouts" to 1L),
            RepositoryTestSupport.read("companies/t1/challenges/ch1/user_data/u1")?.get("summary"))
    }

    @Test
    fun dayStateFollowsTheCompletedTargetsOfTheDay() {
        val regular = Day(workouts = listOf(Workout(id = "A", dayInfo = WoDayInfo()), Workout(id = "B", dayInfo = WoDayInfo())))
        val chooseOne = Day(workouts = listOf("A", "B").map { Workout(id = it, dayInfo = WoDayInfo().apply { dayType = WoDayInfo.DayType.CHOOSE1 }) })
        // Before the aggregate is connected, d1 reads as pending even though its workouts are
        // complete.
        assertEquals(WorkoutDayState.WORKOUT_PENDING, regular.getDayState("u1", "d1"))

        runBlocking { Repo.get<IFDAggregateWorkoutRepo>().connectAggregateWorkoutWrap("u1") }
        // The state checks below need the aggregate wrap loaded, so the test waits for it to be
        // present.
        waitUntil { Repo.get<IFDAggregateWorkoutRepo>().getAggregateWorkoutWrap("u1") != null }
        // A null day id gives NO_WORKOUT. A rest-only day also gives NO_WORKOUT, even on d3, which
        // has no aggregate entries.
        assertEquals(WorkoutDayState.NO_WORKOUT, regular.getDayState("u1", null))
        assertEquals(WorkoutDayState.NO_WORKOUT, Day(workouts = listOf(Workout(type = "rest"))).getDayState("u1", "d3"))
        // With no entries on d3 a regular day is pending. d1, with one of its two workouts done,
        // is partial, and d2, with both done, is complete.
        assertEquals(WorkoutDayState.WORKOUT_PENDING, regular.getDayState("u1", "d3"))
        assertEquals(WorkoutDayState.WORKOUT_PARTIAL, regular.getDayState("u1", "d1"))
        assertEquals(WorkoutDayState.WORKOUT_COMPLETE, regular.getDayState("u1", "d2"))
        // For a choose-one day, a single completed workout (A on d1) is enough for completion.
        assertEquals(WorkoutDayState.WORKOUT_COMPLETE, chooseOne.getDayState("u1", "d1"))
    }

    @Test
    fun appointmentStatusFollowsTheSessionTimesAndTheOpenSlots() {
        val zone = TimeZone.getDefault()
        // A UTC default makes the booking time checks independent of the host zone. The saved zone
        // is put back after the booking cases.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        RepositoryTestSupport.seed("config/appConfig", mapOf("video" to mapOf("join_threshold" to 5L, "end_buffer" to 10L)))
        // list() is called and the looper idled, so the seeded join_threshold and end_buffer are
        // loaded before any status is computed.
        ConfigRepository.list(); RepositoryTestSupport.idle()
        // at builds a 30-minute booking starting the given number of minutes from now, with an
        // optional status, and returns its status for the given list flag.
        fun at(minutes: Int, list: Boolean = true, status: String? = null) =
            Booking(Timestamp(Date(System.currentTimeMillis() + minutes * 60_000L)), 30, status).getAppointmentStatus(list)

        // Reading the config values as minutes, the cases line up as follows. A session that
        // started 120 minutes ago ended 90 minutes ago, well past the 10-minute buffer. One that
        // started 35 ago ended 5 ago, still inside it. One that started 10 ago is running.
        assertEquals(AppointmentStatus.COMPLETED_WITH_BUFFER, at(-120))
        assertEquals(AppointmentStatus.COMPLETED, at(-35))
        assertEquals(AppointmentStatus.STARTED, at(-10))
        // The same running session is expected to report CANCELLABLE when list is false.
        assertEquals(AppointmentStatus.CANCELLABLE, at(-10, list = false))
        // Three minutes ahead is inside join_threshold 5, so it is starting. Ten minutes ahead is
        // outside the threshold but still non-cancellable. An hour ahead can be cancelled.
        assertEquals(AppointmentStatus.STARTING, at(3))
        assertEquals(AppointmentStatus.NON_CANCELLABLE, at(10))
        assertEquals(AppointmentStatus.CANCELLABLE, at(60))
        // The status "waiting" wins over the time-based rule.
        assertEquals(AppointmentStatus.WAITLISTED, at(60, status = "waiting"))
        // A booking with no values is expected to have no status.
        assertEquals(AppointmentStatus.NONE, Booking().getAppointmentStatus())
        TimeZone.setDefault(zone)

        // Instance cases: open offline slots give slot text, and zero online slots with a buffer
        // offer the waitlist. An offline instance with no slots is fully booked, hybrid has its
        // own status, and a default instance has none.
        assertEquals(AppointmentStatus.SLOT_TEXT, GCInstance("offline", slots_offline = 2).getAppointmentStatus())
        assertEquals(AppointmentStatus.JOIN_WAITLIST, GCInstance("online", slots_online = 0, buffer_online = 1).getAppointmentStatus())
        assertEquals(AppointmentStatus.FULLY_BOOKED, GCInstance("offline").getAppointmentStatus())
        assertEquals(AppointmentStatus.HYBRID_MODE, GCInstance("hybrid").getAppointmentStatus())
        assertEquals(AppointmentStatus.NONE, GCInstance().getAppointmentStatus())
    }

    @Test
    fun completionOfAWorkoutWithNoExercisesIsZero() {
        val viewModel = WorkoutListViewModel(app, AppPreference.get())
        // updateList needs the workout aggregate, including d4's entry for wo1, so the test waits
        // for it to load.
        waitUntil { viewModel.workoutAggregateLiveData.value != null }
        val cell = WorkoutCardCell(DesignType.TextSideImage, 0, 1f, 0, true, "wo1", "", null, "Full Body", null, 30, 0f, 50f,
            emptyList(), null, Workout(id = "wo1"), null, null)

        // wo1 on d4 has exCount 0, so completion is expected to be 0 rather than NaN.
        viewModel.updateList("d4", listOf(cell))

        assertEquals(0f, cell.completePercentage)
    }
}
