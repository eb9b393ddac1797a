/*
 * Shows LogHistorySheetFragment over a HomeActivity and checks that it renders an exercise's
 * earlier log from the aggregate exercise-info document. setUp seeds the exercise name and one
 * info entry, which holds notes, a start time at the epoch and two logged sets. It then observes
 * the info and copies the cached document into cachedExerciseInfoCopy. The test scopes a
 * LiveWorkoutViewModel to a bare host Fragment, starts a one-exercise workout on it, and then
 * shows the sheet in the host's child fragment manager.
 */
package com.seltafen.fitness.ui.workout

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.Timestamp
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.prefs.AppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LogHistorySheetFragmentTest {

    /**
     * The per-user document that holds aggregated information for each exercise.
     */
    private val infoPath = "user_profiles/u1/aggregate/exercise_info"

    @Before
    fun setUp() {
        start()
        listOf(WorkoutDayWiseRepository, ExerciseRepository, AppInfoRepository).forEach { it.removeAllObservers() }
        WorkoutDayWiseRepository.localCopy = null
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        seed("companies/t1/exercises/ex1", mapOf("name" to "Bench"))
        // The entry key joins the exercise id and the ref type "reps_w_weight", which is the same
        // type the workout's ExerciseMeta uses below. Timestamp(Date(0)) is the epoch, which is
        // shown as "01 Jan 1970".
        seed(infoPath, mapOf("ex1:reps_w_weight" to mapOf("notes" to "Slow down", "startTime" to Timestamp(Date(0)),
            "log" to listOf(mapOf("weight" to 8.0, "reps" to 50.0), mapOf("weight" to 6.0, "reps" to 60.0)))))
        loadAccount()
        AppInfoRepository.observeExerciseInfo(); idle()
        // This runs after idle so that the observed document is cached before it is copied into
        // cachedExerciseInfoCopy.
        AppInfoRepository.cachedExerciseInfoCopy = AppInfoRepository.getCachedData(infoPath)
    }

    @After
    fun tearDown() {
        // observeExerciseInfo leaves observers on the singleton repositories, so they are removed
        // before the next test.
        listOf(ExerciseRepository, AppInfoRepository).forEach { it.removeAllObservers() }
        stopKoin()
    }

    @Test
    fun showsTheEarlierLogOfTheExercise() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val host = Fragment()
        // commitNow attaches the host at once, so the ViewModelProvider below can be scoped to it
        // and the sheet can be added to its child manager.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, host).commitNow()
        // The live view model the sheet shares with its parent, set up as the live screen does.
        ViewModelProvider(host, LiveWorkoutViewModel.PrefViewModelFactory(activity.application, AppPreference.get()))
            .get(LiveWorkoutViewModel::class.java).apply {
                dayMediatorLiveData.observeForever { }
                setUp(WorkoutPassableBundle("w1", "d1").apply {
                    baseWorkout = Workout(id = "w1", name = "Push", type = "workout", wOGroups = listOf(WOGroup("default", 2,
                        exerciseMetaList = listOf(ExerciseMeta("companies/t1/exercises/ex1", "reps_w_weight")))))
                })
                idle()
                startWorkout()
                idle()
            }

        val sheet = LogHistorySheetFragment.instance(0)
        // idle lets the dialog fragment create its view and bind the data before requireView is
        // called.
        sheet.show(host.childFragmentManager, "history"); idle()

        val view = sheet.requireView()
        assertEquals("Bench", view.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals("01 Jan 1970", view.findViewById<TextView>(R.id.updatedOnTv).text.toString())
        assertEquals("Slow down", view.findViewById<TextView>(R.id.tvNotes).text.toString())
        val rows = view.findViewById<LinearLayout>(R.id.logsContainer)
        assertEquals(2, rows.childCount)
        // Spaces are stripped so that only the values and the separator are compared. The first
        // row comes from the first map in the seeded log.
        assertEquals("8reps•50", rows.getChildAt(0).findViewById<TextView>(R.id.setInfo).text.toString().replace(" ", ""))
    }
}
