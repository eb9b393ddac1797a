/*
 * Tests MarkCompleteViewModel's completion form outside a live workout. The form helper stores the
 * workout, observes dayMediatorLiveData, calls setUp with the workout bundle, idles, and builds
 * the cells with updateUiState. Tests change the feedback, duration, manual name or start date,
 * read the shown values from cells by key, then call validateWorkoutComplete and check either the
 * day-wise document or the validation key that is emitted. tearDown puts the default locale back
 * to US because one test changes it.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.layoutCells.SimpleInfoCell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.prefs.AppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.GregorianCalendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MarkCompleteViewModelTest {

    private val dayWisePath = "user_profiles/u1/daywise/d1:w1:workout:free"

    @Before
    fun setUp() {
        start()
        WorkoutDayWiseRepository.removeAllObservers()
        WorkoutDayWiseRepository.localCopy = null
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        loadAccount()
    }

    @After
    fun tearDown() {
        // Locale.setDefault changes the whole JVM, so it is reset to keep later tests from
        // formatting with another locale's digits.
        Locale.setDefault(Locale.US)
        stopKoin()
    }

    /** The form for [workout] as a mark-complete screen sets it up, outside a live workout. */
    private fun form(workout: Workout) =
        MarkCompleteViewModel(RuntimeEnvironment.getApplication(), AppPreference.get()).apply {
            markCompleteWorkout = workout
            dayMediatorLiveData.observeForever { }
            setUp(WorkoutPassableBundle("w1", "d1").apply { baseWorkout = workout })
            idle()
            updateUiState()
        }

    /**
     * Returns the value of the first SimpleInfoCell with the given key. first throws
     * NoSuchElementException when no cell matches.
     */
    private fun MarkCompleteViewModel.value(key: String) =
        mCellList.filterIsInstance<SimpleInfoCell>().first { it.key == key }.value

    @Test
    fun rpeAndDurationAreShownAndWrittenToTheDayWiseLog() {
        val vm = form(Workout(id = "w1", name = "Push", type = "workout"))
        // A feedback of 7 is shown as "Hard". The duration is given in seconds, and 1800 is shown
        // as "30 mins".
        vm.updateIntensityFeedback(7)
        vm.updateSelectedDuration(30 * 60)
        assertEquals("Hard", vm.value("session_rpe"))
        assertEquals("30 mins", vm.value("session_duration"))

        vm.validateWorkoutComplete(1, "app", null, null, null); idle()
        val log = read(dayWisePath)!!
        // The stored values are the raw inputs: feedbackV2 holds 7 and duration holds 1800
        // seconds.
        assertEquals(7L, (log["feedbackV2"] as Number).toLong())
        assertEquals(1800L, (log["duration"] as Number).toLong())
        assertEquals(true, log["is_complete"])
        assertEquals(true, vm.mMarkCompleteFinished.value!!.peekContent())
    }

    @Test
    fun anOtherWorkoutIsNotSavedWithAnEmptyName() {
        // A manual workout whose subType is "o-other" and whose name is empty.
        val vm = form(Workout(id = "w1", name = "", type = "manual", subType = "o-other"))
        vm.updateManualWorkoutState(isManualWorkout = true, isHeaderClickable = false)
        vm.updateManualWorkoutChanged("")
        assertEquals("", vm.mCellList.filterIsInstance<UserInputCell>().first { it.key == "session_name" }.value)

        vm.validateWorkoutComplete(1, "app", "manual", null, null); idle()
        // The emitted value is the key of the field that failed, and the read below shows that
        // nothing was written.
        assertEquals("session_name", vm.validationUiState.value!!.peekContent())
        assertNull(read(dayWisePath))
    }

    @Test
    fun anIntensityOfTheTenPointScaleIsShownAndSavedOnTheTrainersFivePointScale() {
        // The company defines five titled RPE levels, and loadAccount runs again so this company
        // document is picked up.
        seed("companies/t1", mapOf("features" to mapOf("rpeLevels" to (1..5).associate { "$it" to mapOf("title" to "Level $it") })))
        loadAccount()
        val vm = form(Workout(id = "w1", name = "Push", type = "workout"))
        // 8 on a 10-point scale maps onto the five levels as 8 / 10 × 5 = 4, so "Level 4" is
        // shown.
        vm.updateUiState(feedback = 8, feedbackMax = 10)
        assertEquals("Level 4", vm.value("session_rpe"))
        // The cells are made again, and the form saved.
        vm.updateSelectedDuration(30 * 60)
        // The converted level survives when the cells are rebuilt after the duration changes.
        assertEquals("Level 4", vm.value("session_rpe"))
        vm.validateWorkoutComplete(1, "app", null, null, null); idle()
        val log = read(dayWisePath)!!
        // The saved values are on the company's scale: feedbackV2 4 out of feedbackMax 5.
        assertEquals(listOf(4L, 5L), listOf("feedbackV2", "feedbackMax").map { (log[it] as Number).toLong() })
    }

    @Test
    fun aManualWorkoutMovedToAnotherDayIsSavedUnderItsLatinDigitDayIdInAnArabicLocale() {
        // Switches the default locale to Arabic (Egypt), where locale-aware number formatting uses
        // non-Latin digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        val vm = form(Workout(id = "w1", name = "Run", type = "manual"))
        vm.updateManualWorkoutState(isManualWorkout = true, isHeaderClickable = false)
        // GregorianCalendar months start at 0. The chosen day becomes the yyyyMMdd prefix of the
        // document id read below.
        vm.selectedStartDate = GregorianCalendar(2024, 0, 5, 10, 0).time
        vm.validateWorkoutComplete(1, "app", "manual", null, null); idle()
        assertEquals(true, read("user_profiles/u1/daywise/20240105:w1:workout:free")?.get("is_complete"))
    }
}
