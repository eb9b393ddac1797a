package com.seltafen.fitness.ui.progress.progression

import android.content.Intent
import android.widget.TextView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentExerciseProgressionDetailBinding
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.AggregateRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExerciseProgressionDetailFragmentTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun progressionScreenShowsHeaderGraphAndOneRowPerLog() {
        start()
        AggregateRepository.removeAllObservers()
        seed("user_profiles/u1", mapOf("aplan" to "p1"))
        seed("plans/p1", mapOf("startDate" to "20260101"))
        seed("plans/p1/aggregate/exercise", mapOf("exercises/squat" to mapOf("name" to "Squat",
            "reps" to mapOf("20260101" to mapOf("value1" to 8.0), "20260105" to mapOf("value1" to 10.0),
                "20260111" to mapOf("value1" to 12.0)))))
        loadAccount()

        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("screen", "progression").putExtra("exerciseId", "exercises/squat")
            .putExtra("exerciseName", "Squat").putExtra("type", "reps")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle(); idle()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as ExerciseProgressionDetailFragment
        val binding = fragment._binding as FragmentExerciseProgressionDetailBinding
        assertEquals("Squat", binding.tvTitle.text.toString())
        assertEquals("12 reps", binding.tvValue.text.toString())
        assertEquals("11 Jan 2026", binding.tvDate.text.toString())
        assertEquals(1, binding.tabLayout.tabCount)
        assertEquals(listOf(8.0, 10.0, 12.0), binding.graph.values)
        binding.rvLogs.measure(0, 0); binding.rvLogs.layout(0, 0, 1000, 2000)
        assertEquals(3, binding.rvLogs.adapter!!.itemCount)
        assertEquals("01 Jan 2026  8  reps", (binding.rvLogs.getChildAt(0) as TextView).text.toString().trim())
    }
}
