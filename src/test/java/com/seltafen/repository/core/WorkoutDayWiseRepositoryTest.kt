/*
 * Tests how workout day-wise logs are written, read back, updated and deleted, and how their ids
 * are built. setUp seeds a user on plan p1 with saved exercise notes and loads the account, so
 * that ids and paths resolve to p1. Adding a day-wise record also writes the plan's workout
 * aggregate, the user's od_workout aggregate and the program progress. The first test checks each
 * of these, with polling for the progress write because it arrives late.
 */
package com.seltafen.repository.core

import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutMode
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.domain.program.ProgramMeta
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutDayWiseRepositoryTest {

    /**
     * A log key is the exercise document path followed by a group suffix, and hasLog below looks
     * logs up in this form.
     */
    private val logKey = "companies/t1/exercises/ex1:group0"

    @Before
    fun setUp() {
        start()
        WorkoutDayWiseRepository.removeAllObservers()
        seed("user_profiles/u1", mapOf("aplan" to "p1"))
        seed("plans/p1", mapOf("startDate" to "20240101"))
        // The notes are keyed by exercise id and log type, and the day-wise history later copies
        // them into its entry for ex1.
        seed("user_profiles/u1/aggregate/exercise_info", mapOf("ex1:reps_w_weight" to mapOf("notes" to "Knees out")))
        loadAccount()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Reads the document up to 100 times, 20 ms apart (about 2 s), until the check passes. After
     * that it returns one final read whatever it holds.
     */
    private fun waitFor(path: String, check: (Map<String, Any>?) -> Boolean): Map<String, Any>? {
        repeat(100) { read(path).let { if (check(it)) return it }; Thread.sleep(20) }
        return read(path)
    }

    @Test
    fun dayWiseLogIsAddedReadBackUpdatedAndDeleted() {
        AppInfoRepository.observeExerciseInfo(); idle()
        // The exercise info snapshot is copied into the cache that the repository uses to fill the
        // exercise history.
        AppInfoRepository.cachedExerciseInfoCopy = AppInfoRepository.getCachedData("user_profiles/u1/aggregate/exercise_info")
        val bundle = WorkoutPassableBundle(woId = "w1", dayId = "d3", originalDayId = "d2",
            programMetaList = listOf(ProgramMeta("prog1", null, "a", schDayIndex = 4)))
        // In Live mode the id is built from dayId, woId, the word "workout" and the plan, which
        // here gives "d3:w1:workout:p1".
        val id = bundle.getWorkoutDayWiseId(WorkoutMode.Live)!!
        val wrap = WorkoutDayWiseWrap.make(id).apply {
            dayWise.workoutId = "d3:w1"
            dayWise.meta = Workout(id = "w1", name = "Legs", duration = 30)
            dayWise.completed = 1
            dayWise.is_complete = true
            dayWise.log = hashMapOf(logKey to arrayListOf(
                WorkoutLog(completed = true, ref_type = "reps_w_weight", value1 = 50.0, value2 = 10.0, eid = "ex1", name = "Squat"),
                WorkoutLog(ref_type = "reps_w_weight", value1 = 40.0, value2 = 8.0, eid = "ex1")))
        }
        // The repository keeps this wrap as its local copy, and the later update and delete calls
        // work on that copy.
        WorkoutDayWiseRepository.localCopy = wrap

        WorkoutDayWiseRepository.addWorkoutDayWise(wrap, bundle)
        val live = WorkoutDayWiseRepository.getWorkoutDayWiseById(id); idle()

        val saved = live.value!!.data()!!
        assertEquals("user_profiles/u1/daywise/d3:w1:workout:p1", saved.remotePath)
        assertEquals(listOf(50.0 to 10.0, 40.0 to 8.0), saved.dayWise.log!![logKey]!!.map { it.value1 to it.value2 })
        assertEquals(true, saved.hasLog("companies/t1/exercises/ex1", 0, 0))
        // The history entry for "ex1:reps_w_weight" takes its weights from each log's value1, in
        // order (50 then 40), and its notes from the seeded exercise info.
        val history = saved.dayWise.exHistory!!["ex1:reps_w_weight"]!!
        assertEquals(listOf(50.0, 40.0), history.log!!.map { it.weight })
        assertEquals("Knees out", history.notes)
        @Suppress("UNCHECKED_CAST")
        val aggregate = read("plans/p1/aggregate/workout")!!["d3:w1"] as Map<String, Any>
        assertEquals("Legs", aggregate["title"])
        assertEquals(true, aggregate["is_complete"])
        @Suppress("UNCHECKED_CAST")
        val od = (read("user_profiles/u1/aggregate/od_workout")!!["d3"] as Map<String, Map<String, Any>>)["w1"]!!
        // The scheduled day index 4 and the schedule id are taken from the bundle's program meta.
        assertEquals(4L, od["sch_day_index"])
        assertEquals("prog1", od["schedule_id"])
        // The program progress document is written later than the others, so it is polled instead
        // of read once.
        val progress = waitFor("plans/p1/aggregate/program_progress") { it != null }
        // The progress is nested by schedule id, then by scheduled day index as a string key
        // ("4"), then by workout id. Duration and calories are 0 because neither was set.
        assertEquals(mapOf("prog1" to mapOf("days" to mapOf("4" to mapOf("w1" to mapOf(
            "pId" to null, "is_complete" to true, "duration" to 0L, "cals" to 0L, "dayId" to "d3"))))), progress)

        wrap.dayWise.notes = "Heavy"
        WorkoutDayWiseRepository.updateDayWise(wrap, bundle); idle()
        assertEquals("Heavy", live.value!!.data()!!.dayWise.notes)

        WorkoutDayWiseRepository.deleteWorkout("d3", "w1", bundle); idle()
        assertNull(read(saved.remotePath))
        // Once the document is deleted, the live value turns into a parse error.
        assertEquals("Workout Daywise could not be parsed", live.value!!.error!!.message)
    }

    @Test
    fun dayWiseIdsFollowTheModeAndThePlan() {
        val bundle = WorkoutPassableBundle(woId = "w1", dayId = "d3", originalDayId = "d2")
        assertEquals("d3:w1:workout:p1", bundle.getWorkoutDayWiseId(WorkoutMode.Live))
        // Manual mode uses originalDayId ("d2") where Live mode uses dayId ("d3").
        assertEquals("d2:w1:workout:p1", bundle.getWorkoutDayWiseId(WorkoutMode.Manual))
        // When originalDayId is empty, the Manual aggregate id falls back to dayId.
        assertEquals("d3:w1", WorkoutPassableBundle(woId = "w1", dayId = "d3", originalDayId = "").getAggregateId(WorkoutMode.Manual))
        // With no workout id, no day-wise id can be built.
        assertNull(WorkoutPassableBundle(woId = "", dayId = "d3").getWorkoutDayWiseId(WorkoutMode.Live))
        // A free user's schedule program is not primary; a challenge would be.
        start(); seed("user_profiles/u1", mapOf("name" to "Free")); loadAccount()
        assertEquals("d3:w1:workout:free", bundle.getWorkoutDayWiseId(WorkoutMode.Live))
        // For a free user, a schedule program gives no loggable progress, while a challenge (one
        // with chmId) gives a single entry with a null second value.
        assertEquals(emptyList<Any>(), WorkoutPassableBundle("w1", "d3", programMetaList = listOf(ProgramMeta("prog1", null, "a"))).loggableProgresses())
        assertEquals(listOf("ch1" to null), WorkoutPassableBundle("w1", "d3", programMetaList = listOf(ProgramMeta("ch1", null, "a", chmId = "c1"))).loggableProgresses())
    }
}
