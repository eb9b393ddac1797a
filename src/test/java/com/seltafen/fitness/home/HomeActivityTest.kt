/*
 * Robolectric tests for HomeActivity's dashboard and its workouts screen, built on one seeded
 * account. setUp clears WeekRepository observers and kills every repository so nothing cached from
 * another test survives, then seeds a profile on plan p1, a dashboard config with a salutation and
 * two sections, nutrition tiles, the plan with its week and progress data, one check-in and the
 * app colors. Tests open the activity, wait with waitUntil until the asynchronous loads put the
 * expected texts on screen, then tap past the one-second guard. Repositories are killed again and
 * Koin stopped after each test.
 */
package com.seltafen.fitness.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.MealPlanDetailsActivity
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.home.cardView.WorkoutListFragment
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.waitUntil
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class HomeActivityTest {

    @Before
    fun setUp() {
        RepositoryTestSupport.start()
        WeekRepository.removeAllObservers()
        runBlocking { Repo.killAll() }
        val today = todayId()
        // With a check-in frequency of 1 and only a past check-in seeded, the dashboard is
        // expected to show the check-in as overdue.
        RepositoryTestSupport.seed("user_profiles/u1", mapOf("aplan" to "p1", "overrides" to mapOf("checkin_config" to mapOf("frequency" to 1L))))
        RepositoryTestSupport.seed("companies/t1", mapOf("dashboard_schedule" to mapOf(
            "salutations" to arrayListOf(mapOf("text" to "Hello Ana")),
            "sections" to arrayListOf(mapOf("type" to "workouts", "title" to "Train"), mapOf("type" to "nutrition", "title" to "Eat"))),
            "dash_stuff" to mapOf("data" to mapOf("nutrition" to arrayListOf(mapOf("id" to "e1", "type" to "schedules", "title" to "Keto Start"),
                mapOf("id" to "m1", "type" to "mealPlans", "title" to "Green Week"))))))
        // The plan starts today with slots a and c; only slot a runs a program, s1, from plan day
        // 0 for 28 days.
        RepositoryTestSupport.seed("plans/p1", mapOf("startDate" to today, "weeks" to listOf("w1"), "slots" to listOf("a", "c"),
            "wom" to mapOf("a" to mapOf("s1" to listOf(mapOf("s" to 0L, "d" to 28L))))))
        // Day d1 lists wo1 for slot a (wa) and wo2 for slot c (wc); the tests expect Full Body
        // with its duration and Bonus shown as locked.
        RepositoryTestSupport.seed("plans/p1/weeks/w1", mapOf("data" to mapOf("d1" to mapOf("wa" to listOf("wo1"), "wc" to listOf("wo2"),
            "copy" to mapOf("wo1" to mapOf("title" to "Full Body", "duration" to 30L), "wo2" to mapOf("title" to "Bonus", "duration" to 20L))))))
        // Progress for wo1 today: 1 completed of 4 exercises gives the 25% shown on its card.
        RepositoryTestSupport.seed("plans/p1/aggregate/workout", mapOf("$today:wo1" to mapOf("exCount" to 4L, "completed" to 1L)))
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c1", mapOf("date" to "20240105", "tag" to "20240105", "plan_id" to "p1", "deleted" to false))
        // Theme.color is expected to return #FF0000 as opaque red, 0xFFFF0000.
        RepositoryTestSupport.seed("config/appConfig", mapOf("colors" to mapOf("primary" to "#FF0000"), "gradient" to mapOf<String, Any>()))
    }

    @After
    fun tearDown() {
        runBlocking { Repo.killAll() }
        stopKoin()
    }

    /** Lets the clock pass the one-second guard of the cards' tap listeners. */
    private fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
    }

    /**
     * Depth-first list of every TextView's text below view, in child order.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun dashboardShowsTheUsersSectionsWorkoutsRailAndCheckInAndAWorkoutCardOpensTheList() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = activity.findViewById<ViewGroup>(R.id.homeList)
        // Waits for the workout rail, the progress percentage and the nutrition tiles, which load
        // separately.
        waitUntil { texts(list).any { it.startsWith("Bonus") } && texts(list).any { it.endsWith("25%") } && "Keto Start" in texts(list) }

        val shown = texts(list)
        assertEquals("Hello Ana", shown[0])
        // The salutation comes first, then the check-in card.
        assertEquals("Check-ins\nCheck-in overdue", shown[1])
        assertTrue(shown.containsAll(listOf("Train", "Full Body\n30 min · 25%", "Bonus\nLocked", "Eat", "Keto Start")))
        assertEquals(0xFFFF0000.toInt(), Theme.color("primary", 0))

        // Tapping the Full Body card opens WorkoutListFragment in the container.
        click(list.getChildAt(shown.indexOf("Full Body\n30 min · 25%")))
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is WorkoutListFragment }
    }

    @Test
    fun aMealPlanTileOpensItsMealPlan() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = activity.findViewById<ViewGroup>(R.id.homeList)
        waitUntil { "Green Week" in texts(list) }

        // The second nutrition tile is m1, of type mealPlans.
        click(list.findViewById<ViewGroup>(R.id.recyclerView).getChildAt(1))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MealPlanDetailsActivity::class.java.name, started.component!!.className)
        // The meal plan is passed as its id under explore_item_cell.
        assertEquals("m1", started.getStringExtra("explore_item_cell"))
    }

    @Test
    fun workoutListShowsTagsAndCardsAndACardStartsTheWorkoutWithItsBundle() {
        val intent = Intent().putExtra("screen", "workouts")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is WorkoutListFragment }
        // Reuses the cells the workouts screen received and replaces it with a new instance that
        // adds inline tags.
        val cells = ArrayList((activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireArguments()
            .getParcelableArrayList<WorkoutCardCell>(WorkoutListFragment.KEY_WORKOUT_CELLS))!!)
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, WorkoutListFragment.instance(
            cells, todayId(), todayId(), "schedule", "Today", null, inlineTags = arrayListOf("yoga", "abs"))).commitNow()
        val list = activity.findViewById<ViewGroup>(R.id.container).getChildAt(1).findViewById<ViewGroup>(R.id.recyclerView)
        waitUntil { texts(list).size == 2 }

        // The tags yoga and abs are expected capitalized, in alphabetical order, joined by a
        // bullet, followed by the Full Body card.
        assertEquals(listOf("Abs • Yoga", "Full Body\n30 min · 25%"), texts(list))
        click(list.getChildAt(1))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WorkoutDetailActivity::class.java.name, started.component!!.className)
        // The started workout carries wo1 in its WorkoutPassableBundle.
        assertEquals("wo1", started.getParcelableExtra<WorkoutPassableBundle>("workoutPassable")!!.woId)
    }
}
