package com.seltafen.fitness.ui.workout

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutPassableBundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggingScreensTest {

    private val exPath = "companies/t1/exercises/ex1"
    private val dayWisePath = "user_profiles/u1/daywise/d1:w1:workout:free"

    @Before
    fun setUp() {
        start()
        WorkoutDayWiseRepository.removeAllObservers()
        WorkoutDayWiseRepository.localCopy = null
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        seed(exPath, mapOf("name" to "Bench"))
        loadAccount()
        ExerciseRepository.get(exPath).observeForever { }
        idle()
    }

    @After
    fun tearDown() = stopKoin()

    private fun buttons(v: View): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun editScreenAddsASetAndSavesIt() {
        seed(dayWisePath, mapOf("workoutId" to "d1:w1", "log" to mapOf("$exPath:group0" to listOf(
            mapOf("completed" to true, "ref_type" to "reps_w_weight", "value1" to 8.0, "value2" to 50.0, "eid" to "ex1"),
            mapOf("completed" to true, "ref_type" to "reps_w_weight", "value1" to 6.0, "value2" to 60.0, "eid" to "ex1")))))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val workout = Workout(id = "w1", name = "Push", type = "workout",
            wOGroups = listOf(WOGroup("default", 2, exerciseMetaList = listOf(ExerciseMeta(exPath, "reps_w_weight")))))
        val screen = RepWeightEditFragment.instance(WorkoutPassableBundle("w1", "d1").apply { baseWorkout = workout }, exPath, 0, 0)
        activity.supportFragmentManager.beginTransaction().add(R.id.container, screen).addToBackStack(null).commit()
        idle()
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        assertEquals(5, list.adapter!!.itemCount)
        buttons(list).first { it.text == "Add set" }.performClick(); idle()
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        buttons(list).first { it.text == "Save" }.performClick(); idle()
        @Suppress("UNCHECKED_CAST")
        assertEquals(3, ((read(dayWisePath)!!["log"] as Map<String, List<Any>>)["$exPath:group0"])!!.size)
    }

    @Test
    fun oneRepMaxScreenOpensFromHome() {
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
