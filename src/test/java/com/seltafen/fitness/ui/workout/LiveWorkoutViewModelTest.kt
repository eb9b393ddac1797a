/*
 * Drives LiveWorkoutViewModel against a seeded repository under Robolectric. Before each test,
 * setUp clears observers left on the singleton repositories, seeds a profile and three named
 * exercises, and loads the account. The live helper then sets the view model up and starts the
 * workout, idling after each step. The tests read stateCells through kinds, move activeIndex with
 * the jump methods, advance the main looper to tick the rest timer, and read back the day-wise log
 * document that completion writes.
 */
package com.seltafen.fitness.ui.workout

import android.os.Looper
import org.robolectric.RuntimeEnvironment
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
import com.seltafen.repository.prefs.AppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveWorkoutViewModelTest {

    /**
     * Builds a reps exercise with value 10 under the same company path that setUp seeds, so ex1 to
     * ex3 each resolve to a named exercise document.
     */
    private fun ex(id: String) = ExerciseMeta("companies/t1/exercises/$id", "reps", value = "10")

    /** Three exercises: a group of two sets with 30 s rest after each set, and an AMRAP group. */
    private fun workout(vararg groups: WOGroup = arrayOf(
        WOGroup("default", 2, listOf(30, 0), restAfter = "set", exerciseMetaList = listOf(ex("ex1"), ex("ex2"))),
        WOGroup("amrap", 3, duration = 300, exerciseMetaList = listOf(ex("ex3")))
    )) = Workout(id = "w1", name = "Full body", type = "workout", wOGroups = groups.toList())

    @Before
    fun setUp() {
        start()
        listOf(WorkoutDayWiseRepository, ExerciseRepository).forEach { it.removeAllObservers() }
        // localCopy is cleared so that the day-wise exCount checked later counts only this test's
        // workout.
        WorkoutDayWiseRepository.localCopy = null
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        (1..3).forEach { seed("companies/t1/exercises/ex$it", mapOf("name" to "Exercise $it")) }
        loadAccount()
    }

    @After
    fun tearDown() = stopKoin()

    /** Sets the view model up and starts the workout, as the live fragment does. */
    private fun live(workout: Workout = workout()) =
        LiveWorkoutViewModel(RuntimeEnvironment.getApplication(), AppPreference.get()).apply {
            // The LiveData is given a permanent observer so it stays active, and setUp's results
            // reach it during the test.
            dayMediatorLiveData.observeForever { }
            setUp(WorkoutPassableBundle("w1", "d1").apply { baseWorkout = workout })
            // Each idle lets work posted by the previous call finish before the next call depends
            // on it.
            idle()
            startWorkout()
            idle()
        }

    /**
     * Turns each cell into R for a RestCell and E for any other cell. For example, "EEREERE" reads
     * as set 1 (ex1, ex2, rest), set 2 (ex1, ex2, rest), then the AMRAP cell.
     */
    private fun LiveWorkoutViewModel.kinds() = stateCells.joinToString("") { if (it is RestCell) "R" else "E" }

    @Test
    fun buildsCellsAndMovesThroughThem() {
        val vm = live()
        // The default group gives 2 sets × 2 exercises = 4 exercise cells, plus a rest after each
        // set because restAfter is "set". The AMRAP group adds a single cell.
        assertEquals("EEREERE", vm.kinds())
        // The AMRAP group is declared with 3 sets, yet sets() reports 1, which is why it
        // contributes only one cell.
        assertEquals(1, vm.workout!!.wOGroups!![1].sets())
        // 5 = 4 exercise cells from the default group + 1 AMRAP cell.
        assertEquals(5, WorkoutDayWiseRepository.localCopy!!.dayWise.exCount)
        assertEquals(0, vm.activeIndex)

        vm.jumpToNext(true); idle()
        assertEquals(1, vm.activeIndex)
        assertTrue(vm.getExerciseCell(0).isComplete())
        // One completed cell out of five is 1 / 5 × 100 = 20.
        assertEquals(20, vm.completedPercentage())
        vm.jumpToPrevious(true); idle()
        assertEquals(0, vm.activeIndex)
        // Both exercises of set 1 are logged now; set 2 starts at cell 3.
        vm.jumpToUnfinishedExercise(true); idle()
        assertEquals(3, vm.activeIndex)
    }

    @Test
    fun countsRestPausesAndResumes() {
        val vm = live()
        // Index 2 is the first rest cell, and its 30 comes from the first entry of the group's
        // rest list.
        vm.jumpToIndex(2, saveCurrent = true); idle()
        assertEquals(30, vm.restTimerLiveData.value)
        // 10.1 s of looper time gives ten whole ticks: 30 − 10 = 20. The extra 100 ms makes the
        // tenth tick fall inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_100))
        assertEquals(20, vm.lastRestCountTillFinish)

        vm.requestPause(); idle()
        // While paused, five more seconds pass and the count stays at 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(20, vm.lastRestCountTillFinish)
        assertEquals(true, vm.pauseListener.value)

        vm.requestResume(); idle()
        // After resuming, 5.1 s gives five more ticks: 20 − 5 = 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_100))
        assertEquals(15, vm.lastRestCountTillFinish)
        assertEquals(false, vm.pauseListener.value)
    }

    @Test
    fun completesExercisesAndLogsTheDay() {
        val vm = live()
        // completeExercise is called once per distinct log key, and that brings the completed
        // share to 100.
        vm.stateCells.filterIsInstance<ExerciseCell>().distinctBy { it.logKey() }.forEach { vm.completeExercise(it) }
        assertEquals(100, vm.completedPercentage())
        // postList is followed by validateAndComplete, and idle runs both. The document is then
        // read at the path made from day id d1 and workout id w1.
        vm.postList(); idle()
        vm.validateAndComplete(); idle()

        val log = read("user_profiles/u1/daywise/d1:w1:workout:free")!!
        assertEquals(true, log["is_complete"])
        assertEquals(5L, (log["completed"] as Number).toLong())
        assertEquals(true, vm.workoutFinishLiveData.value)
    }

    @Test
    fun circuitRestOnlyWhenAnEntryIsAboveZero() {
        // A one-set group has a 10 s rest after the set and circuit rest enabled. The circuit list
        // is varied between the two calls below.
        fun group(circuit: List<Int>) = WOGroup(
            "default", 1, listOf(10, 0), restAfter = "set", restAfterCircuit = circuit,
            restAfterCircuitEnable = true, exerciseMetaList = listOf(ex("ex1"))
        )
        // When every circuit entry is 0, no rest cell is built, even though the set rest list
        // starts with 10.
        assertEquals("E", live(workout(group(listOf(0, 0)))).kinds())
        val withRest = live(workout(group(listOf(0, 20))))
        assertEquals("ER", withRest.kinds())
        // The rest takes its 20 from the circuit list, not the 10 from the set rest list.
        assertEquals(20, withRest.getRestCell(1).consideredDuration())
    }

    @Test
    fun jumpsStayWithinTheirLimits() {
        val vm = live()
        // Moving back from index 0 leaves activeIndex at 0.
        vm.jumpToPrevious(true); idle()
        assertEquals(0, vm.activeIndex)
        assertEquals(-1, vm.jumpIndex(vm.getExerciseCell(0)))
        assertEquals(1, vm.jumpIndex(vm.getExerciseCell(1)))
        // An AMRAP group is entered only at its first cell, and left only for another group's first.
        assertTrue(vm.canJump(vm.getExerciseCell(6)))
        vm.jumpToIndex(6, saveCurrent = true); idle()
        // Cell 1 is the second cell of the default group, so it is not a group's first cell and is
        // refused once cell 6 is active.
        assertFalse(vm.canJump(vm.getExerciseCell(1)))
    }

    @Test
    fun percentageIsZeroWithNoExercises() {
        // An empty exercise list builds no cells, and completedPercentage returns 0 when the total
        // is zero.
        val vm = live(workout(WOGroup("default", 1, exerciseMetaList = listOf())))
        assertEquals("", vm.kinds())
        assertEquals(0, vm.completedPercentage())
    }

    @Test
    fun settingsArePersisted() {
        val vm = live()
        // The setters and toggleMode write through to AppPreference, which is read back below.
        // autoScrollEnabled is checked only on the view model.
        vm.toggleMode()
        vm.speechAssistance = true
        vm.prepTime = false
        vm.autoScrollEnabled = false
        val prefs = AppPreference.get()
        assertEquals(true, prefs.startsInListMode)
        assertEquals(true, prefs.ttsEnabled)
        assertEquals(false, prefs.prepTime)
        assertFalse(vm.autoScrollEnabled)
    }
}
