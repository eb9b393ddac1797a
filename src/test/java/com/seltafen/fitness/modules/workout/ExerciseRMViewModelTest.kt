/*
 * Tests ExerciseRMViewModel, which edits a one-rep max for one exercise and saves it into the
 * plan's exercise aggregate. The helpers mimic the form. cells reads flowRMLogCells, edit and
 * chooseMode push modified copies of the edit and spinner cells through onCellUpdate, and every
 * toast is collected into a list. saveState returns a Job, and finish idles the looper until that
 * Job completes. The result is then read back through the aggregate repo or parsed straight from
 * the aggregate path. Cases cover estimate and manual modes, validation toasts and reopening a
 * stored value.
 */
package com.seltafen.fitness.modules.workout

import com.seltafen.fitness.modules.workout.viewmodel.ExerciseRMViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.FormSpinnerCell
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.platform.awaitFirst
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMaxType
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.platform.data.domain.aggregate.RMMode
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExerciseRMViewModelTest {

    private val exPath = "exercises/bench"
    private val aggregatePath = "plans/p1/aggregate/exercise"
    /**
     * Every toast text is collected here. JUnit builds a new test instance per test, so each test
     * starts with an empty list.
     */
    private val toasts = mutableListOf<String>()

    @Before
    fun setUp() {
        start()
        // Kills repositories left from an earlier test right after start, before any account data
        // is seeded.
        runBlocking { Repo.killAll() }
        AppPreference.get().userId = "u1"
        seed("user_profiles/u1", mapOf("aplan" to "p1"))
        seed("plans/p1", mapOf("startDate" to "20260101"))
        loadAccount()
    }

    @After
    fun tearDown() = stopKoin()

    /** The view model as LogRMFragment obtains it, with its toasts collected. */
    private fun viewModel(): ExerciseRMViewModel =
        KoinContextHandler.get().get<ExerciseRMViewModel> { parametersOf(exPath) }.also { vm ->
            CoroutineScope(Dispatchers.Unconfined).launch { vm.flowToast.collect { toasts += it } }
        }

    /**
     * Throws if the cells flow has not emitted yet.
     */
    private fun ExerciseRMViewModel.cells(): List<Cell> = flowRMLogCells.value!!

    private fun ExerciseRMViewModel.edit(id: String, value: String) =
        onCellUpdate((cells().first { it is FormEditCell && it.id == id } as FormEditCell).copy(value = value))

    private fun ExerciseRMViewModel.chooseMode(mode: OneRMManualModes) {
        val spinner = cells().first { it is FormSpinnerCell } as FormSpinnerCell
        // Picks the spinner option whose first element equals the mode's value.
        onCellUpdate(spinner.copy(value = spinner.options.first { it.first == mode.value }))
    }

    private fun Job.finish() {
        val deadline = System.currentTimeMillis() + 5000
        // Runs pending main-looper work until the job completes or five seconds pass. It does not
        // fail on timeout, leaving that to the assertions that follow.
        while (!isCompleted && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
    }

    /**
     * Parses the exercise entry at the aggregate path, or returns null when nothing was saved.
     */
    private fun saved(): FDExerciseMaxType? = read(aggregatePath)?.get(exPath)?.let { FDExerciseMaxType.parse(it) }

    @Test
    fun estimatedOneRepMaxIsSavedFromRepsAndWeightAndReadsBack() {
        val vm = viewModel()
        vm.chooseMode(OneRMManualModes.Calculated)
        vm.edit("reps", "5")
        vm.edit("weight", "100")
        // Brzycki estimate: 100 × 36 / (37 − 5) = 3600 / 32 = 112.5.
        assertEquals("112.5", vm.flowRMCell.value!!.value)

        vm.saveState().finish()

        val repo = Repo.get() as IFDAggregateExerciseRepo
        // awaitFirst waits for a wrap whose map holds the exercise, since the save reaches the
        // repo asynchronously.
        val wrap = runBlocking { repo.connectAggregateExerciseWrap("u1") }.awaitFirst { it?.state?.map?.get(exPath) != null }
        val rm = wrap!!.state!!.map!![exPath]!!.exRM!!
        assertEquals(112.5, rm.value, 0.0)
        assertEquals(5, rm.reps)
        assertEquals("brzycki", rm.formula)
        // The calculated choice in the form is expected to be stored with mode Manual.
        assertEquals(RMMode.Manual.value, rm.mode)
        assertEquals(emptyList<String>(), toasts)
    }

    @Test
    fun newOneRepMaxOpensInEstimateModeAndManualModeHidesRepsAndWeight() {
        val vm = viewModel()
        assertEquals(listOf("reps", "weight", "rm"), vm.cells().filterIsInstance<FormEditCell>().map { it.id })
        // In estimate mode the rm field is disabled, so its value comes only from reps and weight.
        assertEquals(true, (vm.cells().last { it is FormEditCell } as FormEditCell).disabled)
        vm.chooseMode(OneRMManualModes.Defined)
        // Defined mode drops the reps and weight fields, leaving only rm.
        assertEquals(listOf("rm"), vm.cells().filterIsInstance<FormEditCell>().map { it.id })
    }

    @Test
    fun manualOneRepMaxIsSavedWithoutFormula() {
        val vm = viewModel()
        vm.chooseMode(OneRMManualModes.Defined)
        // A comma decimal is accepted and saved as 90.5. A manual value is expected to carry no
        // formula.
        vm.edit("rm", "90,5")
        vm.saveState().finish()

        val rm = saved()!!.exRM!!
        assertEquals(90.5, rm.value, 0.0)
        assertNull(rm.formula)
    }

    @Test
    fun zeroManualOneRepMaxIsRejected() {
        val vm = viewModel()
        vm.chooseMode(OneRMManualModes.Defined)
        // Saving with rm untouched is expected to produce the validation toast and write nothing.
        vm.saveState().finish()

        assertEquals(listOf("Please enter a valid 1RM"), toasts)
        assertNull(saved())
    }

    @Test
    fun estimateWithoutRepsIsRejected() {
        val vm = viewModel()
        // In the default estimate mode, weight and a typed rm without reps still fail validation.
        vm.edit("weight", "100")
        vm.edit("rm", "120")
        vm.saveState().finish()

        assertEquals(listOf("Please enter a valid 1RM"), toasts)
        assertNull(saved())
    }

    @Test
    fun storedOneRepMaxOpensInItsMode() {
        // A stored auto entry with brzycki, 5 reps and 100 weight is expected to reopen as the
        // Calculated option with reps filled in.
        seed(aggregatePath, mapOf(exPath to mapOf("name" to "Bench press",
            "rm" to mapOf("mode" to "auto", "formula" to "brzycki", "value" to 112.5, "reps" to 5, "weight" to 100.0))))
        val repo = Repo.get() as IFDAggregateExerciseRepo
        // Connecting and waiting before the view model exists means the view model finds the
        // stored entry when it starts.
        runBlocking { repo.connectAggregateExerciseWrap("u1") }.awaitFirst { it?.state?.map?.get(exPath) != null }

        val vm = viewModel()

        assertEquals("Bench press", vm.flowHeader.value)
        val spinner = vm.cells().first { it is FormSpinnerCell } as FormSpinnerCell
        assertEquals(OneRMManualModes.Calculated.value, spinner.value.first)
        assertEquals("5", (vm.cells().first { it is FormEditCell && it.id == "reps" } as FormEditCell).value)
    }
}
