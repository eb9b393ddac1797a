/*
 * Checks the challenge leaderboard two ways: through HomeActivity's rendered lists, and directly
 * through ChallengeLeaderboardViewModel's posted cells. Each test seeds a challenge document whose
 * metric selects the summary field to rank by. Each user gets a document under user_data holding a
 * summary and a profile name. The signed-in user is set to u1 in setUp. Rendered rows are read by
 * forcing measure and layout on a RecyclerView and joining its rank, name and value texts.
 * Teardown kills repositories before stopping Koin, so no live connection outlives the Koin graph.
 */
package com.seltafen.fitness.leaderboard

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.leaderboard.cell.LeaderboardUserCell
import com.seltafen.fitness.leaderboard.cell.LeaderboardUserHeaderCell
import com.seltafen.fitness.leaderboard.viewmodel.ChallengeLeaderboardViewModel
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.waitUntil
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChallengeLeaderboardTest {
    /**
     * Challenge document path. User rows live under its user_data collection.
     */
    private val path = "companies/t1/challenges/ch1"

    private fun user(id: String, name: String, summary: Map<String, Long>) =
        RepositoryTestSupport.seed("$path/user_data/$id", mapOf("summary" to summary, "profile" to mapOf("name" to name)))

    @Before
    fun setUp() {
        RepositoryTestSupport.start()
        AppPreference.get().userId = "u1"
    }

    @After
    fun tearDown() {
        runBlocking { Repo.killAll() }
        stopKoin()
    }

    /** Each shown row as "rank name value". */
    private fun rows(list: RecyclerView): List<String> {
        // A fixed 1000x3000 layout makes the list bind children without a window. Only rows that
        // fit that height become children and are counted.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        // Rows with empty rank and value texts reduce to a single word after trim. This is how the
        // header reads as just its title, such as "Calories".
        return (0 until list.childCount).map { i ->
            listOf(R.id.tv_rank, R.id.tv_name, R.id.tv_value)
                .joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text.toString() }.trim()
        }
    }

    @Test
    fun screenShowsTheChallengesUsersInValueOrderAndFollowsChanges() {
        RepositoryTestSupport.seed(path, mapOf("metric" to "calories"))
        user("a", "Ann", mapOf("calories" to 500L))
        user("b", "Bob", mapOf("calories" to 400L))
        user("u1", "Me", mapOf("calories" to 300L))
        user("d", "Dan", mapOf("calories" to 200L))
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("screen", "leaderboard").putExtra("challengeId", "ch1")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_leaderboard)!!
        // One metric header plus four users, so five items means the list has fully loaded.
        waitUntil { list.adapter?.itemCount == 5 }

        assertEquals(listOf("Calories", "1 Ann 500", "2 Bob 400", "3 Me 300", "4 Dan 200"), rows(list))
        // The header list is expected to show its title and only the top three users, leaving out
        // Dan in fourth.
        assertEquals(listOf("Leaderboard", "1 Ann 500", "2 Bob 400", "3 Me 300"), rows(activity.findViewById(R.id.rv_header)!!))

        // A user added after the screen is open checks that the list follows live changes. Eve's
        // 450 lands between Ann's 500 and Bob's 400, and every lower rank moves down by one.
        user("e", "Eve", mapOf("calories" to 450L))
        waitUntil { list.adapter?.itemCount == 6 }
        assertEquals(listOf("Calories", "1 Ann 500", "2 Eve 450", "3 Bob 400", "4 Me 300", "5 Dan 200"), rows(list))
    }

    @Test
    fun rowsAreRankedByTheChallengesMetricAndFormattedPerSummaryType() {
        user("a", "Ann", mapOf("duration" to 45L, "totalWorkouts" to 3L, "calories" to 1500L))
        user("b", "Bob", mapOf("duration" to 65L, "totalWorkouts" to 1200L, "calories" to 0L))
        user("u1", "Me", mapOf("duration" to 0L, "totalWorkouts" to 0L, "calories" to 0L))
        // Built directly with the application and preferences, with no activity involved.
        val viewModel = ChallengeLeaderboardViewModel(RuntimeEnvironment.getApplication(), AppPreference.get())
        // Expected rows are the metric title, then "rank|value|userId". Durations format as hours
        // and minutes, 65 as "1h 5m", and large counts shorten, 1200 as "1.2K". The signed-in user
        // with zero shows " - " for rank and value. Under calories, Bob's zero row is left out
        // while u1's stays.
        mapOf(
            "duration" to listOf("Duration", "1|1h 5m|b", "2|45m|a", " - | - |u1"),
            "totalWorkouts" to listOf("Workouts", "1|1.2K|b", "2|3|a", " - | - |u1"),
            "calories" to listOf("Calories", "1|1.5K|a", " - | - |u1"),
        ).forEach { (metric, expected) ->
            RepositoryTestSupport.seed(path, mapOf("metric" to metric))
            // setChallenge runs only for the first metric. Later metrics depend on the view model
            // picking up the reseeded document.
            if (viewModel.mChallengeId == null) viewModel.setChallenge("ch1", hashMapOf())
            val shown = {
                viewModel.mLeaderboardLiveData.value?.peekContent()?.map {
                    if (it is LeaderboardUserCell) "${it.ranking}|${it.value}|${it.userId}" else (it as LeaderboardUserHeaderCell).title
                }
            }
            // A wait timeout is swallowed so the assertion below reports the actual rows instead
            // of a bare wait failure.
            runCatching { waitUntil { shown() == expected } }
            assertEquals(expected, shown())
        }
    }
}
