/*
 * Exercises ExerciseProgressionDetailViewModel for one exercise path against a seeded plan
 * aggregate. setUp seeds a profile on plan p1, a plan start date and a kg weight unit, lists the
 * config and loads the account. open resolves the view model from Koin, observes its plan and log
 * live data, and calls setValues with a progression cell and a log type. Tests then read the tab
 * list, the graph header and its increase flag, the log cells after changeLogType, and the graph
 * points. Cases cover weight records with a one-rep max, a single record, a one-rep max alone, a
 * zero record and pace without meters.
 */
package com.seltafen.fitness.modules.progress

import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.cell.RMInfoCell
import com.seltafen.fitness.modules.progress.cell.StatsExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.ConfigRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExerciseProgressionDetailViewModelTest {

    private val exPath = "exercises/bench"

    @Before
    fun setUp() {
        start()
        // Clears aggregate observers left by an earlier test, so they cannot react to this test's
        // seeds.
        AggregateRepository.removeAllObservers()
        seed("user_profiles/u1", mapOf("aplan" to "p1"))
        seed("plans/p1", mapOf("startDate" to "20260101"))
        // A kg unit with factor 1 keeps displayed weights equal to the stored ones, so 100 shows
        // as "100 kg".
        seed("config/units", mapOf("weight" to mapOf("kg" to mapOf("label" to "kg", "factor" to 1.0))))
        ConfigRepository.list()
        loadAccount()
    }

    @After
    fun tearDown() = stopKoin()

    /** The view model as the detail fragment drives it: observed, then given the exercise and type. */
    private fun open(type: String): ExerciseProgressionDetailViewModel {
        val vm = KoinContextHandler.get().get<ExerciseProgressionDetailViewModel>()
        // Both live data are observed before setValues, as the fragment does, so they are active
        // when the first values arrive.
        vm.mPlanLive.observeForever { }
        vm.mExerciseLogListLive.observeForever { }
        vm.setValues(ProgressionExerciseCell(ProgressionExerciseModel(exPath, "Bench press", type, hashMapOf(), false)), type)
        // Two idle passes let the load started by setValues post its results.
        idle(); idle()
        return vm
    }

    /**
     * value1 holds reps and value2 the weight, matching the "reps · weight" rows checked below.
     */
    private fun record(weight: Double, reps: Int) = mapOf("value1" to reps.toDouble(), "value2" to weight, "sType" to "weight")

    @Test
    fun weightProgressionShowsTheSeededRecordsTheirChangeAndTheOneRepMax() {
        // Records are seeded out of date order. The later one is 10 heavier and ten days later.
        seed("plans/p1/aggregate/exercise", mapOf(exPath to mapOf("name" to "Bench press",
            "reps_w_weight" to mapOf("20260111" to record(110.0, 5), "20260101" to record(100.0, 5)),
            "rm" to mapOf("mode" to "manual", "value" to 120.0))))

        val vm = open("weight")
        // The reps_w_weight records surface as a single weight tab.
        assertEquals(listOf("weight"), vm.mTabList.value!!.peekContent())
        val (header, increase) = vm.mGraphHeader.value!!.peekContent()
        // The header shows the latest value, 110 kg, and its change from the first record: +10 kg
        // over 10 days. The flag is true for an increase, and the change text may be padded, hence
        // the trim.
        assertEquals("110 kg", header.value)
        assertEquals("+10 kg", header.change.trim())
        assertEquals("10 days", header.duration)
        assertEquals(true, increase)

        // changeLogType fills the log list for the chosen tab, and idle lets it post.
        vm.changeLogType("weight"); idle()
        val cells = vm.mExerciseLogListLive.value!!.peekContent()
        val rows = cells.filterIsInstance<StatsExerciseCell>()
        // Log rows run oldest first, unlike the header, which reports the newest value.
        assertEquals(listOf("01 Jan 2026", "11 Jan 2026"), rows.map { it.dateText })
        assertEquals(listOf("5 reps · 100 kg", "5 reps · 110 kg"),
            rows.map { "${it.firstValue} ${it.firstUnit} · ${it.secondValue} ${it.secondUnit}" })
        // The one-rep max is expected as the last cell, an RMInfoCell with its mode and value.
        assertEquals(RMInfoCell("manual", 120.0), cells.last())
        // Graph points keep the weights in date order.
        assertEquals(listOf(100.0, 110.0), vm.mExerciseGraphModelLive.value!!.peekContent().first.map { it.value2 })
    }

    @Test
    fun singleRecordShowsItsValueWithoutChange() {
        seed("plans/p1/aggregate/exercise", mapOf(exPath to mapOf("reps" to mapOf("20260105" to mapOf("value1" to 12.0)))))

        val (header, increase) = open("reps").mGraphHeader.value!!.peekContent()
        assertEquals("12 reps", header.value)
        assertEquals("05 Jan 2026", header.date)
        // With a single record there is nothing to compare against, so the change text is blank
        // and the increase flag is null.
        assertEquals("", header.change)
        assertEquals(null, increase)
    }

    @Test
    fun exerciseWithOnlyAOneRepMaxGetsAWeightTabHoldingIt() {
        // No reps or weight records, only a one-rep max.
        seed("plans/p1/aggregate/exercise", mapOf(exPath to mapOf("rm" to mapOf("mode" to "auto", "value" to 95.0))))

        val vm = open("reps")
        // Even when opened as reps, the only tab is weight, and its log holds just the one-rep max
        // cell.
        assertEquals(listOf("weight"), vm.mTabList.value!!.peekContent())
        vm.changeLogType("weight"); idle()
        assertEquals(listOf(RMInfoCell("auto", 95.0)), vm.mExerciseLogListLive.value!!.peekContent())
    }

    @Test
    fun exerciseWithNoRecordsGetsAnEmptyRepsTab() {
        // A single record of zero reps is treated as having no data.
        seed("plans/p1/aggregate/exercise", mapOf(exPath to mapOf("reps" to mapOf("20260105" to mapOf("value1" to 0.0)))))

        val vm = open("reps")
        // The reps tab still appears, but the header value is blank.
        assertEquals(listOf("reps"), vm.mTabList.value!!.peekContent())
        assertEquals("", vm.mGraphHeader.value!!.peekContent().first.value)
    }

    @Test
    fun paceWithoutMetersIsLeftEmptyInsteadOfCrashingOrInfinite() {
        // Pace needs a distance: one record has no meters key and the other has zero meters.
        val run = mapOf("value1" to 300.0, "duration" to 300.0, "sType" to "pace")
        seed("plans/p1/aggregate/exercise", mapOf(exPath to mapOf("duration" to mapOf("20260105" to run, "20260110" to run + ("meters" to 0.0)))))

        val vm = open("duration")
        vm.changeLogType("duration"); idle()
        // Both rows are expected to show a blank first value and both graph points a null value.
        assertEquals(listOf("", ""), vm.mExerciseLogListLive.value!!.peekContent().filterIsInstance<StatsExerciseCell>().map { it.firstValue })
        assertEquals(listOf(null, null), vm.mExerciseGraphModelLive.value!!.peekContent().first.map { it.value2 })
    }
}
