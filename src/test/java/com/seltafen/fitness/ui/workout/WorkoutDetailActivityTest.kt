/*
 * Seeds a company, two exercises and a workout with one default group of two reps exercises. It
 * then opens WorkoutDetailActivity with workoutId and dayId extras and checks the rows of the
 * details view: the workout title first, followed by the exercise names in group order.
 */
package com.seltafen.fitness.ui.workout

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.seltafen.fitness.R
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.WorkoutRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutDetailActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun showsTheSeededWorkoutByItsId() {
        start()
        listOf(ExerciseRepository, WorkoutRepository).forEach { it.removeAllObservers() }
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        seed("companies/t1", mapOf("name" to "Gym"))
        // Seeds ex1 as "Squat" and ex2 as "Push-up", numbering from index + 1.
        listOf("Squat", "Push-up").forEachIndexed { i, name -> seed("companies/t1/exercises/ex${i + 1}", mapOf("name" to name)) }
        seed("companies/t1/workouts/w1", mapOf("title" to "Full body", "type" to "workout", "groups" to listOf(
            mapOf("type" to "default", "sets" to 2, "exercises" to listOf(
                mapOf("ref" to "companies/t1/exercises/ex1", "ref_type" to "reps"),
                mapOf("ref" to "companies/t1/exercises/ex2", "ref_type" to "reps")
            ))
        )))
        loadAccount()

        val intent = Intent(RuntimeEnvironment.getApplication(), WorkoutDetailActivity::class.java)
            .putExtra("workoutId", "w1").putExtra("dayId", "d1")
        val activity = Robolectric.buildActivity(WorkoutDetailActivity::class.java, intent).setup().get()
        idle()

        // The rows sit in the first child of workout_details. Every row is cast to TextView, so a
        // row of any other type would throw ClassCastException.
        val list = activity.findViewById<ViewGroup>(R.id.workout_details).getChildAt(0) as ViewGroup
        val texts = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Full body", "Squat", "Push-up"), texts)
    }
}
