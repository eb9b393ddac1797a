/*
 * Robolectric tests for the explore program list that HomeActivity shows when started with
 * screen=explore, driven entirely by documents seeded into the test repository. Each test seeds
 * program documents under the company's explore collection, opens the activity and reads the
 * fragment's adapter cells as tiles. A tile is opened through the fragment's own onItemClick, and
 * the recorded intent is used to build ProgramScheduleDetailsActivity, whose list cells are then
 * checked. setUp seeds the profile before loadAccount, and tearDown stops Koin so each test runs
 * in its own context.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentExploreProgramListBinding
import com.seltafen.fitness.explore.cell.ScheduleDetailHeaderCell
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.modules.explore.ExploreItemCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeExploreSelectProgramFragmentTest {

    /**
     * One week, w1, with workouts on d1 and d3; the first test expects these to land on day
     * indexes 0 and 2.
     */
    private val week = mapOf("w1" to mapOf(
        "d1" to mapOf("main" to mapOf("id" to "wo1", "title" to "Legs", "duration" to 1800)),
        "d3" to mapOf("main" to mapOf("id" to "wo2", "title" to "Arms", "duration" to 1200))))

    /**
     * Every program shares the same week; a packs list is what the tests expect to lock the tile
     * and its schedule, while the default stores an explicit null.
     */
    private fun program(order: Int, title: String, packs: List<String>? = null) =
        mapOf("type" to "schedules", "order" to order, "title" to title, "packs" to packs, "data" to week)

    @Before
    fun setUp() {
        start()
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        // Runs after the profile is seeded so the account load finds it.
        loadAccount()
    }

    @After
    fun tearDown() = stopKoin()

    private fun openExplore(): Pair<HomeActivity, HomeExploreSelectProgramFragment> {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("screen", "explore")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Two idle passes, so work posted while the first pass runs, such as results of the
        // initial load, is handled before the fragment is read.
        idle(); idle()
        // The cast fails the test if the container holds any other fragment.
        return activity to activity.supportFragmentManager.findFragmentById(R.id.container) as HomeExploreSelectProgramFragment
    }

    private fun tiles(fragment: HomeExploreSelectProgramFragment) =
        fragment.mListAdapter!!.items!!.filterIsInstance<ExploreItemCell>()

    /** Opens the schedule screen as the tapped tile's intent does. */
    private fun openSchedule(activity: HomeActivity, fragment: HomeExploreSelectProgramFragment, tile: ExploreItemCell): Activity {
        // Calls the click handler directly; the fragment starts the schedule for a result, which
        // the shadow records and nextStartedActivityForResult consumes.
        fragment.onItemClick(tile)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ProgramScheduleDetailsActivity::class.java.name, started.intent.component!!.className)
        // Building from the recorded intent gives the schedule screen exactly the extras the tile
        // put in.
        val schedule = Robolectric.buildActivity(ProgramScheduleDetailsActivity::class.java, started.intent).setup().get()
        idle(); idle()
        return schedule
    }

    private fun scheduleCells(schedule: Activity): List<Cell> =
        (schedule.findViewById<RecyclerView>(R.id.rv_details).adapter as ListDelegationAdapter<List<Cell>>).items!!

    @Test
    fun programsShowInConfiguredOrderAndAnOpenOneShowsItsScheduleAndIsChosen() {
        // Seeded out of order: the expected tile order p2, p1, p3 follows the order field (1, 2,
        // 3), not the ids or the seeding order.
        seed("companies/t1/explore/p1", program(2, "Strength"))
        seed("companies/t1/explore/p2", program(1, "Yoga", listOf("pack1")))
        seed("companies/t1/explore/p3", program(3, "Run"))

        val (activity, fragment) = openExplore()
        val tiles = tiles(fragment)
        assertEquals(listOf("p2", "p1", "p3"), tiles.map { it.exploreId })
        // Only p2 has packs, so only the first tile is locked.
        assertEquals(listOf(true, false, false), tiles.map { it.isLocked })

        // tiles[1] is p1, an unlocked program.
        val schedule = openSchedule(activity, fragment, tiles[1])
        val cells = scheduleCells(schedule)
        assertEquals("Week 1", (cells[0] as ScheduleDetailHeaderCell).title)
        assertEquals(listOf("Legs", "Arms"), cells.filterIsInstance<ScheduleWorkoutInfoCell>().map { it.workoutTitle })
        // d1 maps to index 0 and d3 to index 2, so the index is the day key's number minus one.
        assertEquals(listOf(0, 2), cells.filterIsInstance<ScheduleWorkoutInfoCell>().map { it.meta.dayOfWeekIndex })

        schedule.findViewById<View>(R.id.btn_choose).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).resultCode)
        // The test hands the result back itself with request code 235 and RESULT_OK, as the system
        // would after the schedule finishes; the fragment then finishes the home activity.
        fragment.onActivityResult(235, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lockedProgramKeepsItsScheduleLockedAndCannotBeChosen() {
        seed("companies/t1/explore/p2", program(1, "Yoga", listOf("pack1")))
        val (activity, fragment) = openExplore()

        val schedule = openSchedule(activity, fragment, tiles(fragment).single())
        val days = scheduleCells(schedule).filterIsInstance<ScheduleWorkoutInfoCell>()
        // Both workout days inherit the program's lock, and the choose button is hidden rather
        // than disabled.
        assertEquals(listOf(true, true), days.map { it.isLocked })
        assertEquals(View.GONE, schedule.findViewById<View>(R.id.btn_choose).visibility)
    }

    @Test
    fun noProgramsShowsTheErrorAndRetryLoadsThem() {
        val (_, fragment) = openExplore()
        val binding = fragment._binding as FragmentExploreProgramListBinding
        // With no program seeded the error layout is visible.
        assertEquals(View.VISIBLE, binding.layoutError.visibility)

        seed("companies/t1/explore/p1", program(1, "Strength"))
        // The program is seeded only after the error shows, and two seconds of looper time pass
        // before the retry tap, the same wait the other tests in this suite use to get past tap
        // guards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        binding.btnRetry.performClick(); idle(); idle()
        assertEquals(View.GONE, binding.layoutError.visibility)
        assertEquals(listOf("p1"), tiles(fragment).map { it.exploreId })
    }
}
