/*
 * Tests ExTrackerLogViewModel, taken from Koin and set up as the rep-and-weight editor does,
 * against repository documents seeded for one exercise of workout w1. The user keeps weights in
 * lbs, and the units config gives lbs a factor of 2.0 over kg. Stored weights are therefore
 * doubled on display and halved on save. setUp seeds and loads the shared documents, each test may
 * seed the day's log, and editor() builds the view model and waits for its cells. The tests change
 * sets through the view model's calls and then read either the cells or the saved day-wise
 * document.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.workout.RepWeightEditCell
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutPassableBundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExTrackerLogViewModelTest {

    private val exPath = "companies/t1/exercises/ex1"
    /**
     * Day-wise logs are keyed by exercise path plus ":group0", the first group of the workout.
     */
    private val logKey = "$exPath:group0"
    /**
     * The document id holds the day, workout, type and plan ("free") that the editor writes to.
     */
    private val dayWisePath = "user_profiles/u1/daywise/d1:w1:workout:free"
    /**
     * One group of two sets with a single reps-with-weight exercise; the two sets are the default
     * rows when nothing is logged.
     */
    private val workout = Workout(id = "w1", name = "Push", type = "workout",
        wOGroups = listOf(WOGroup("default", 2, exerciseMetaList = listOf(ExerciseMeta(exPath, "reps_w_weight")))))

    @Before
    fun setUp() {
        start()
        // Clears observers and the cached day-wise copy that an earlier test may have left, so
        // each test starts with no log.
        listOf(WorkoutDayWiseRepository, ExerciseRepository).forEach { it.removeAllObservers() }
        WorkoutDayWiseRepository.localCopy = null
        // The user's weight unit is lbs, so the editor converts stored kg values with the lbs
        // factor.
        seed("user_profiles/u1", mapOf("name" to "Ann", "units" to mapOf("weight" to "lbs")))
        seed("config/units", mapOf("weight" to mapOf(
            "kg" to mapOf("label" to "kg", "factor" to 1.0), "lbs" to mapOf("label" to "lbs", "factor" to 2.0))))
        seed(exPath, mapOf("name" to "Bench"))
        loadAccount()
        ConfigRepository.list()
        // An observer keeps the exercise document loading so the editor finds the exercise's name
        // when it builds its cells.
        ExerciseRepository.get(exPath).observeForever { }
        idle()
    }

    @After
    fun tearDown() {
        start(); seed("config/other", mapOf("a" to 1)); ConfigRepository.list(); idle()
        ExerciseRepository.removeAllObservers()
        stopKoin()
    }

    /**
     * Two completed sets in stored units: 8 reps at 50 and 6 reps at 60.
     */
    private fun seedTwoSets() = seed(dayWisePath, mapOf("workoutId" to "d1:w1", "log" to mapOf(logKey to listOf(
        mapOf("completed" to true, "ref_type" to "reps_w_weight", "value1" to 8.0, "value2" to 50.0, "eid" to "ex1"),
        mapOf("completed" to true, "ref_type" to "reps_w_weight", "value1" to 6.0, "value2" to 60.0, "eid" to "ex1")))))

    /** The view model as RepWeightEditFragment obtains and sets it up, outside a live workout unless [live]. */
    private fun editor(live: Boolean = false) = KoinContextHandler.get().get<ExTrackerLogViewModel>().apply {
        // The day's mediator must have an observer, or it never combines its sources and the cells
        // are never built.
        dayMediatorLiveData.observeForever { }
        // Uses workout w1 on day d1, group index 0 and exercise index 0; live picks the
        // live-workout path.
        setUp(WorkoutPassableBundle("w1", "d1").apply { baseWorkout = this@ExTrackerLogViewModelTest.workout }, exPath, 0, 0, live)
        idle()
    }

    private fun ExTrackerLogViewModel.sets() = stateCellsLiveData.value!!.filterIsInstance<RepWeightEditCell>()

    /**
     * The log maps each key to a list of set maps, and `!!` fails the test if the document or the
     * key was not saved.
     */
    @Suppress("UNCHECKED_CAST")
    private fun savedLog() = (read(dayWisePath)!!["log"] as Map<String, List<Map<String, Any>>>)[logKey]!!

    @Test
    fun showsLoggedSetsAndSavesAnAddedOne() {
        seedTwoSets()
        val vm = editor()
        // Stored weights are shown times the lbs factor 2.0: 50 becomes 100 and 60 becomes 120,
        // while reps stay unchanged.
        assertEquals(listOf(8.0 to 100.0, 6.0 to 120.0), vm.sets().map { it.primaryValue to it.secondaryValue })
        assertTrue(vm.stateCellsLiveData.value!!.any { it is ExerciseRepsAddNewCell })
        // Outside a live workout the cells include an add-set row and no title row.
        assertFalse(vm.stateCellsLiveData.value!!.any { it is RepWeightExerciseTitleCell })

        vm.onAddSet()
        assertEquals(3, vm.sets().size)
        // idle lets the write reach the repository before savedLog reads it back.
        vm.save(); idle()
        assertEquals(3, savedLog().size)
    }

    @Test
    fun aSetIsMarkedUnmarkedAndDeleted() {
        seedTwoSets()
        val vm = editor()
        // Asking to delete one set puts every set into deletion mode and selects only the one
        // asked for.
        vm.onSetDelete(vm.sets()[0])
        assertTrue(vm.isMarkedForDeletion())
        assertTrue(vm.sets().all { it.isCellMarkedForDeletion } && vm.sets()[0].isCellSelectedForDeletion)
        vm.unMarkDeletion()
        assertFalse(vm.isMarkedForDeletion() || vm.sets().any { it.isCellMarkedForDeletion })

        vm.onSetDelete(vm.sets()[0])
        // deleteSet removes only the selected first set, which leaves the 6-rep set.
        vm.deleteSet()
        assertEquals(listOf(6.0), vm.sets().map { it.primaryValue })
    }

    @Test
    fun editedValuesAreSavedInServerUnits() {
        seedTwoSets()
        val vm = editor()
        // The second set is shown as 120 lbs; setting 150 and saving stores 150 / 2.0 = 75, while
        // the untouched first set stays at 50.
        vm.onLogValueChange(vm.sets()[1].apply { secondaryValue = 150.0 })
        vm.save(); idle()
        assertEquals(listOf(50.0, 75.0), savedLog().map { (it["value2"] as Number).toDouble() })
    }

    @Test
    fun defaultsFillEachSetWhenNoneIsLogged() {
        val vm = editor()
        // 10 reps and 10 lbs (5 kg stored) for each of the group's two sets.
        assertEquals(listOf(10.0 to 10.0, 10.0 to 10.0), vm.sets().map { it.primaryValue to it.secondaryValue })
    }

    @Test
    fun aSetEditedAfterALiveSaveLeavesTheSavedLogAsItWas() {
        // A live workout works on this cached day-wise copy, and the test reads it without saving
        // to the repository.
        WorkoutDayWiseRepository.localCopy = WorkoutDayWiseWrap.make("d1:w1:workout:free")
        val vm = editor(live = true)
        // Saves the two default sets of 10 reps into the cached copy.
        vm.save()
        // Changing the set's value after the save must not alter the values already saved, so the
        // log still shows 10 and 10.
        vm.onLogValueChange(vm.sets()[0].apply { primaryValue = 12.0 })
        assertEquals(listOf(10.0, 10.0), WorkoutDayWiseRepository.localCopy!!.dayWise.log!![logKey]!!.map { it.value1 })
    }
}
