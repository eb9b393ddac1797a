/*
 * Covers two logging screens reached through activities: the rep-and-weight log editor, opened
 * from an exercise row in WorkoutDetailActivity, and the one-rep-max screen, which HomeActivity
 * opens from intent extras. setUp seeds the profile and the exercise, loads the account, and
 * observes the exercise so its name is available when the screens render. texts and buttons find
 * views by walking the hierarchy. RecyclerViews are measured and laid out by hand so that their
 * rows exist as child views.
 */
package com.seltafen.fitness.ui.workout

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoggingScreensTest {

    private val exPath = "companies/t1/exercises/ex1"
    /**
     * The day-wise document for day d1 and workout w1, which the editor saves into.
     */
    private val dayWisePath = "user_profiles/u1/daywise/d1:w1:workout:free"

    @Before
    fun setUp() {
        start()
        WorkoutDayWiseRepository.removeAllObservers()
        WorkoutDayWiseRepository.localCopy = null
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        seed(exPath, mapOf("name" to "Bench"))
        loadAccount()
        // Keeping the exercise LiveData observed makes the repository load its name.
        ExerciseRepository.get(exPath).observeForever { }
        idle()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Walks depth-first and collects every TextView. A TextView is matched before the ViewGroup
     * branch, container children are searched in order, and any other view adds nothing.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Button extends TextView, so filtering the collected texts yields every button.
     */
    private fun buttons(v: View): List<Button> = texts(v).filterIsInstance<Button>()

    @Test
    fun theWorkoutsExerciseOpensItsLogEditorWhichAddsASetAndSavesIt() {
        // Seeds two completed sets under the key made of the exercise path and ":group0". This is
        // the log the editor opens with.
        seed(dayWisePath, mapOf("workoutId" to "d1:w1", "log" to mapOf("$exPath:group0" to listOf(
            mapOf("completed" to true, "ref_type" to "reps_w_weight", "value1" to 8.0, "value2" to 50.0, "eid" to "ex1"),
            mapOf("completed" to true, "ref_type" to "reps_w_weight", "value1" to 6.0, "value2" to 60.0, "eid" to "ex1")))))
        seed("companies/t1/workouts/w1", mapOf("title" to "Push", "type" to "workout", "groups" to listOf(
            mapOf("type" to "default", "sets" to 2, "exercises" to listOf(mapOf("ref" to exPath, "ref_type" to "reps_w_weight", "value" to "8"))))))
        val activity = Robolectric.buildActivity(WorkoutDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            WorkoutDetailActivity::class.java).putExtra("workoutId", "w1").putExtra("dayId", "d1")).setup().get()
        // idle is called twice so that work queued while the first call ran also finishes before
        // the rows are searched.
        idle(); idle()
        // The workout's exercise row opens its log editor for the day.
        texts(activity.findViewById(R.id.workout_details)).first { it.text == "Bench" }.performClick(); idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.workout_details) as RepWeightEditFragment
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView creates no row views until it is measured and laid out. The 1000 × 3000
        // box gives room for all the rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        assertEquals(5, list.adapter!!.itemCount)
        buttons(list).first { it.text == "Add set" }.performClick(); idle()
        // The list is laid out again so that the row added by "Add set" exists before the Save
        // button is looked up.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        buttons(list).first { it.text == "Save" }.performClick(); idle()
        @Suppress("UNCHECKED_CAST")
        assertEquals(3, ((read(dayWisePath)!!["log"] as Map<String, List<Any>>)["$exPath:group0"])!!.size)
    }

    @Test
    fun oneRepMaxScreenOpensFromHome() {
        // The "screen" and "exPath" extras select the one-rep-max screen and its exercise.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("screen", "onerm").putExtra("exPath", exPath)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(screen is LogRMFragment)
        val list = screen!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(list.adapter!!.itemCount > 0)
    }
}
