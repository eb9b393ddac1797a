/*
 * Runs the live workout and live cardio screens of WorkoutDetailActivity under Robolectric, using
 * seeded companies, exercises, workouts and a user. Each test launches the activity in live mode
 * for one workout id. It waits past the opening timer overlay, then drives pages, pause, logging,
 * summary and mark-complete screens through taps, and moves time forward with the main looper.
 * Results are checked in the fragments' bindings and child fragments, and in the day-wise document
 * the screens write. Shared state lives in repository singletons and AppPreference, which setUp
 * and tearDown reset around each test.
 */
package com.seltafen.fitness.ui.workout

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentAsExerciseBinding
import com.seltafen.fitness.databinding.FragmentLiveCardioBinding
import com.seltafen.fitness.databinding.FragmentLiveWorkoutBinding
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryNFragment
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.core.WorkoutRepository
import com.seltafen.repository.prefs.AppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveWorkoutFragmentTest {

    /** The repositories this screen reads keep no documents of other tests. */
    private fun clearRepositories() {
        // These repositories are singletons, so their observers and the cached day-wise copy carry
        // over between tests unless they are cleared.
        listOf(WorkoutDayWiseRepository, ExerciseRepository, WorkoutRepository, AppInfoRepository).forEach { it.removeAllObservers() }
        WorkoutDayWiseRepository.localCopy = null
    }

    @Before
    fun setUp() {
        start()
        clearRepositories()
        // Gives every media source default info, so the shadow media players the screens create
        // can prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Set logging starts off, so next moves straight to the next exercise unless a test turns
        // it on.
        AppPreference.get().logRepWeight = false
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        seed("companies/t1", mapOf("name" to "Gym"))
        // Three exercises ex1 to ex3; only Lunge (ex2) is one-sided, with side "left".
        listOf("Squat", "Lunge", "Plank").forEachIndexed { i, name ->
            seed("companies/t1/exercises/ex${i + 1}", mapOf("name" to name, "side" to if (i == 1) "left" else null))
        }
        // w1 has one group with one set of three reps exercises, of 9, 10 and 11 reps.
        seed("companies/t1/workouts/w1", mapOf("title" to "Full body", "type" to "workout", "groups" to listOf(
            mapOf("type" to "default", "sets" to 1, "exercises" to (1..3).map {
                mapOf("ref" to "companies/t1/exercises/ex$it", "ref_type" to "reps", "value" to "${8 + it}")
            })
        )))
        // The HIIT cardio has one round of four segments: 60 s warm-up, 30 s high intensity, 30 s
        // steady state and 60 s cool-down.
        seed("companies/t1/workouts/c1", mapOf("title" to "Intervals", "type" to "cardio", "sub_type" to "hiit", "rounds" to 1,
            "warm_up" to mapOf("duration" to 60), "high_intensity" to mapOf("duration" to 30),
            "steady_state" to mapOf("duration" to 30), "cool_down" to mapOf("duration" to 60)))
        loadAccount()
    }

    @After
    fun tearDown() {
        clearRepositories()
        // Puts the preference back to null so no test's choice leaks into the next.
        AppPreference.get().logRepWeight = null
        stopKoin()
    }

    /**
     * Live mode on day d1; two idles let the account, workout and exercise loads reach the screen.
     */
    private fun launch(workoutId: String) = Robolectric.buildActivity(WorkoutDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WorkoutDetailActivity::class.java)
            .putExtra("workoutId", workoutId).putExtra("dayId", "d1").putExtra("live", true)
    ).setup().get().also { idle(); idle() }

    /**
     * Moves the main looper's clock forward, running every delayed post due within that time.
     */
    private fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun liveWorkout(workoutId: String = "w1"): LiveWorkoutFragment {
        // The live screen first shows the timer overlay, and four seconds of looper time pass
        // before the test uses the pages.
        val live = launch(workoutId).supportFragmentManager.findFragmentById(R.id.workout_details) as LiveWorkoutFragment
        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) is TimerOverlayFragment)
        passSeconds(4)
        return live
    }

    /** Taps [view] as a user would, past the screens' 700 ms double-tap guard. */
    private fun tap(view: android.view.View) {
        // A real 710 ms sleep is used instead of looper time, just past the guard; the second of
        // looper time after the click lets the resulting transactions run.
        Thread.sleep(710)
        view.performClick()
        passSeconds(1)
    }

    /**
     * first throws if the pager has not yet created a page fragment for that position.
     */
    private fun LiveWorkoutFragment.page(index: Int) =
        childFragmentManager.fragments.filterIsInstance<ASExerciseFragment>().first { it.position == index }
            ._binding as FragmentAsExerciseBinding

    private val LiveWorkoutFragment.views get() = _binding as FragmentLiveWorkoutBinding

    @Test
    fun liveWorkoutOpensOnItsFirstExerciseAndMovesOn() {
        val live = liveWorkout()
        assertEquals(0, live.views.workoutPager.currentItem)
        val first = live.page(0).exerciseDetails
        assertEquals("Squat", first.tvExerciseName.text.toString())
        // The first exercise's 9 reps, with no space and no side label.
        assertEquals("9reps", first.tvRepsWeight.text.toString())
        assertEquals("Lunge", live.views.nextExercise.text.toString())

        tap(live.views.nextExerciseBtn)
        assertEquals(1, live.views.workoutPager.currentItem)
        // One of three exercises done gives 1 / 3 × 100, shown as 33.
        assertEquals(33, live.views.videoProgress.progress)
        // A one-sided exercise counts its reps per side.
        assertEquals("10 /side", live.page(1).exerciseDetails.tvRepsWeight.text.toString())

        // With set logging on, next opens the logger first; next again saves and moves on.
        AppPreference.get().logRepWeight = true
        // With logging on, the first next opens the logger in its own container, and the second
        // saves it and moves on.
        tap(live.views.nextExerciseBtn)
        assertTrue(live.childFragmentManager.findFragmentById(R.id.logging_container) is WeightRepLogFragment)
        tap(live.views.nextExerciseBtn)
        assertEquals(2, live.views.workoutPager.currentItem)
    }

    @Test
    fun theSetLoggersSaveCompletesTheSetWithItsDecimalWeightAndMovesOn() {
        // w2 has two sets of two reps-with-weight exercises, so the pager runs through four pages.
        seed("companies/t1/workouts/w2", mapOf("title" to "Pull", "type" to "workout", "groups" to listOf(
            mapOf("type" to "default", "sets" to 2, "exercises" to (1..2).map {
                mapOf("ref" to "companies/t1/exercises/ex$it", "ref_type" to "reps_w_weight", "value" to "5")
            })
        )))
        AppPreference.get().logRepWeight = true
        val live = liveWorkout("w2")
        // On each page, the first tap opens the logger and the second saves the typed weight and
        // moves to the next page.
        repeat(4) {
            assertEquals(it, live.views.workoutPager.currentItem)
            tap(live.views.nextExerciseBtn)
            val logger = live.childFragmentManager.findFragmentById(R.id.logging_container) as WeightRepLogFragment
            // Reps, then the weight.
            views(logger.requireView(), EditText::class.java).last().setText("62.5")
            tap(live.views.nextExerciseBtn)
        }
        // After the fourth save the summary overlay shows, and the day's document is then read.
        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) is WorkoutSummaryFragment)
        @Suppress("UNCHECKED_CAST")
        val log = read("user_profiles/u1/daywise/d1:w2:workout:free")!!["log"] as Map<String, List<Map<String, Any>>>
        assertEquals(listOf(true, true, true, true), log.values.flatten().map { it["completed"] })
        // Each of the four saved sets keeps the decimal 62.5 as its weight.
        assertEquals(listOf(62.5, 62.5, 62.5, 62.5), log.values.flatten().map { it["value2"] })
    }

    @Test
    fun startedBeforeTheUsersDocumentHasArrivedTheWorkoutKeepsTheDaysLog() {
        // Clearing the user repository's observers before launch means the workout starts before
        // the user's document has arrived.
        UserRepository.removeAllObservers()
        val live = liveWorkout()
        tap(live.views.nextExerciseBtn)
        // The day's log counts the first exercise.
        assertEquals(33, live.views.videoProgress.progress)
    }

    @Test
    fun pauseShowsThePausedScreenAndResumeReturns() {
        val live = liveWorkout()
        // Pause shows the paused screen in the overlay container and sets the chronometer-pause
        // flag.
        live.views.pause.performClick(); idle()
        val paused = live.childFragmentManager.findFragmentById(R.id.overlayContainer) as WorkoutPausedFragment
        assertEquals(true, live.liveViewModel.chronometerPauseListener.value)

        // Resume clears the overlay and sets the pause flag back to false.
        paused.onWorkoutResume(); idle()
        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) == null)
        assertEquals(false, live.liveViewModel.pauseListener.value)

        // Back while running pauses again.
        live.onBackPressed(); idle()
        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) is WorkoutPausedFragment)
    }

    @Test
    fun leavingTheLiveWorkoutLeavesNoExercisePageObservingItsPauseState() {
        val live = liveWorkout()
        val model = live.liveViewModel
        // commitNow removes the fragment and its child pages at once, so the observer check runs
        // after their views are gone.
        live.parentFragmentManager.beginTransaction().remove(live).commitNow()
        assertFalse(model.pauseListener.hasObservers())
    }

    @Test
    fun spotifyWithoutItsAppSaysSo() {
        val live = liveWorkout()
        // The extra two seconds let the screen finish starting before the Spotify icon is tapped.
        passSeconds(2)
        live.views.ivSpotify.performClick(); idle()
        assertEquals("Spotify is not installed on this device.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun completingTheLastExerciseShowsTheSummaryAndLogsTheDay() {
        val live = liveWorkout()
        // Three taps move past all three exercises, so none is left unfinished.
        repeat(3) { tap(live.views.nextExerciseBtn) }
        // Every exercise was done, so no unfinished-exercise question comes first.
        assertTrue(live.childFragmentManager.findFragmentByTag("DialogPopup") == null)
        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) is WorkoutSummaryFragment)
        val log = read("user_profiles/u1/daywise/d1:w1:workout:free")!!
        assertEquals(true, log["is_complete"])
        // The document counts the three completed exercises as a number, which is read as a Long.
        assertEquals(3L, (log["completed"] as Number).toLong())
    }

    /**
     * Collects views of the given type depth-first in layout order, which is the order that the
     * destructuring and the last() and first() calls depend on.
     */
    private fun <T : android.view.View> views(v: android.view.View, type: Class<T>): List<T> = when {
        type.isInstance(v) -> listOf(type.cast(v)!!)
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Pauses [live] and opens the mark-complete form from the paused screen's Complete. */
    private fun markCompleteForm(live: LiveWorkoutFragment): MarkCompleteFragment {
        live.views.pause.performClick(); idle()
        // The `!!` fails the test if pause did not put a fragment in the overlay container.
        val paused = live.childFragmentManager.findFragmentById(R.id.overlayContainer)!!
        views(paused.requireView(), Button::class.java).first { it.text == "Complete" }.performClick(); idle()
        return live.childFragmentManager.findFragmentById(R.id.overlayContainer) as MarkCompleteFragment
    }

    @Test
    fun thePausedScreensCompleteOpensTheMarkCompleteFormWhichSavesItsValues() {
        val live = liveWorkout()
        val form = markCompleteForm(live)

        // Calories, minimum, average and maximum heart rate, then the notes.
        val (cals, minHr, _, maxHr, notes) = views(form.requireView(), EditText::class.java)
        cals.setText("250"); notes.setText("Strong"); minHr.setText("60")
        val save = views(form.requireView(), Button::class.java).first { it.text == "Save" }
        // A minimum heart rate without a maximum is refused, and both fields say so.
        save.performClick(); idle()
        assertTrue(minHr.error != null && maxHr.error != null)
        assertEquals(null, read("user_profiles/u1/daywise/d1:w1:workout:free")?.get("is_complete"))
        maxHr.setText("150")

        // Sets intensity to 7 through its picker dialog before the second save.
        pickIntensity(form, 7)
        views(form.requireView(), Button::class.java).first { it.text == "Save" }.performClick(); passSeconds(1)

        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) is WorkoutSummaryFragment)
        val log = read("user_profiles/u1/daywise/d1:w1:workout:free")!!
        // The saved document holds 250 calories, heart rates 60 and 150, intensity 7 as
        // feedbackV2, and the notes.
        assertEquals(listOf(true, 250L, 60L, 150L, 7L, "Strong"), listOf(log["is_complete"], (log["cals"] as Number).toLong(),
            (log["min_hr"] as Number).toLong(), (log["max_hr"] as Number).toLong(), (log["feedbackV2"] as Number).toLong(), log["notes"]))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h800dp")
    fun theMarkCompleteFormOfAWorkoutWithTwoTargetAreasScrollsToAFullSizeSave() {
        seedBodyPartWorkout("legs", "back")
        val form = markCompleteForm(liveWorkout("w3"))
        val save = views(form.requireView(), Button::class.java).single { it.text == "Save" }
        // Save must be measured at no less than its minimum height, and that minimum must be set,
        // even with two target areas in the form.
        assertTrue("Save is ${save.height} px high", save.height >= save.minimumHeight && save.minimumHeight > 0)
    }

    /** Taps [screen]'s intensity row and picks [value] in its RPE picker. */
    private fun pickIntensity(screen: androidx.fragment.app.Fragment, value: Int) {
        // Taps the first TextView whose text starts with "Intensity", which opens an AlertDialog
        // with a single NumberPicker.
        views(screen.requireView(), TextView::class.java).first { it.text.startsWith("Intensity") }.performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        views(dialog.window!!.decorView, NumberPicker::class.java).single().value = value
        // The positive button confirms the picked value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
    }

    private fun done(summary: WorkoutSummaryFragment) =
        views(summary.requireView(), Button::class.java).first { it.text == "Done" }.performClick().also { idle() }

    @Test
    fun theSummarysDoneSavesHowTheWorkoutFeltAndTheNotes() {
        val live = liveWorkout()
        // Finishing all three exercises puts the summary in the overlay container.
        repeat(3) { tap(live.views.nextExerciseBtn) }
        val summary = live.childFragmentManager.findFragmentById(R.id.overlayContainer) as WorkoutSummaryFragment
        pickIntensity(summary, 7)
        views(summary.requireView(), EditText::class.java).single().setText("legs heavy")
        done(summary)
        val log = read("user_profiles/u1/daywise/d1:w1:workout:free")!!
        // Intensity 7 is saved as feedbackV2, and the test expects feedback 2 and feedbackMax 10
        // stored with it and the notes.
        assertEquals(listOf(7L, 2L, 10L, "legs heavy"), listOf("feedbackV2", "feedback", "feedbackMax").map { (log[it] as Number).toLong() } + log["notes"])
        // Done also finishes the activity.
        assertTrue(summary.requireActivity().isFinishing)
    }

    /** Workout w3 of one exercise, which targets [areas], and a trainer that asks a "Sore" scale 0 to 4 of each. */
    private fun seedBodyPartWorkout(vararg areas: String) {
        // Each target area key gets a capitalised label, so "legs" becomes "Legs"; bpFeedback
        // defines a single "sore" scale from 0 to 4.
        seed("companies/t1", mapOf("name" to "Gym", "appConfig" to mapOf("tags" to mapOf("bodyParts" to areas.associateWith { it.replaceFirstChar(Char::uppercase) })),
            "features" to mapOf("bpFeedback" to mapOf("title" to "Soreness", "list" to mapOf("sore" to mapOf("title" to "Sore", "min" to 0, "max" to 4))))))
        // target_area lists the given areas, and the single exercise is ex1 with 9 reps.
        seed("companies/t1/workouts/w3", mapOf("title" to "Legs", "type" to "workout", "target_area" to areas.toList(), "groups" to listOf(
            mapOf("type" to "default", "sets" to 1, "exercises" to listOf(mapOf("ref" to "companies/t1/exercises/ex1", "ref_type" to "reps", "value" to "9")))
        )))
    }

    @Test
    fun theBodyPartSummaryAsksTheTrainersBodyPartFeedbackAndSavesIt() {
        seedBodyPartWorkout("legs")
        val live = liveWorkout("w3")
        tap(live.views.nextExerciseBtn)
        // A workout with target areas gets the body-part summary and not the plain one.
        val summary = live.childFragmentManager.findFragmentById(R.id.overlayContainer) as WorkoutSummaryNFragment
        pickIntensity(summary, 8)
        val counter = views(summary.requireView(), NumberPicker::class.java).single()
        assertEquals(listOf(0, 4), listOf(counter.minValue, counter.maxValue))
        counter.value = 3
        // Setting value in code does not call NumberPicker's listener, so the test calls the
        // listener the summary registered itself.
        shadowOf(counter).onValueChangeListener.onValueChange(counter, 0, 3)
        done(summary)
        val log = read("user_profiles/u1/daywise/d1:w3:workout:free")!!
        // The soreness is saved under the area and then the scale key: legs, then sore, with 3.
        assertEquals(listOf(8L, mapOf("legs" to mapOf("sore" to 3L))), listOf((log["feedbackV2"] as Number).toLong(), log["bp_feedback"]))
    }

    @Test
    fun advanceModesAddLogsOpensTheLogEditorWhoseSaveComesBackToTheLiveWorkout() {
        val live = liveWorkout()
        // Advance mode shows its list in a separate container; a second of looper time lets the
        // fragment appear.
        live.liveViewModel.toggleAdvanceMode(true); passSeconds(1)
        val advance = live.childFragmentManager.findFragmentById(R.id.advanceModeContainer)!!
        views(advance.requireView(), TextView::class.java).first { it.text.startsWith("Squat") }.performClick(); idle()
        // Tapping the Squat row opens a popup window whose "add logs" entry opens the log editor
        // as an overlay.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<TextView>(R.id.tvAddLogs).performClick(); idle()

        val editor = live.childFragmentManager.findFragmentById(R.id.overlayContainer) as RepWeightEditFragment
        views(editor.requireView(), Button::class.java).first { it.text == "Save" }.performClick(); idle()
        assertTrue(live.childFragmentManager.findFragmentById(R.id.overlayContainer) !is RepWeightEditFragment)
        // Saving with no edits writes one set for ex1's first group into the cached day-wise copy.
        assertEquals(1, WorkoutDayWiseRepository.localCopy!!.dayWise.log!!["companies/t1/exercises/ex1:group0"]!!.size)
    }

    @Test
    fun cardioRunsItsSegmentsWithTheChronometerAndLogsTheDay() {
        val cardio = launch("c1").supportFragmentManager.findFragmentById(R.id.workout_details) as LiveCardioFragment
        val views = cardio._binding as FragmentLiveCardioBinding
        passSeconds(4)
        // The four segments of the single round each get a pager page.
        assertEquals(4, views.workoutPager.adapter!!.itemCount)
        // Previous is off on the first segment.
        assertFalse(views.prevExerciseBtn.isEnabled)
        passSeconds(5)
        assertTrue(SystemClock.elapsedRealtime() - views.chronometer.base >= 5000)

        // Together with the earlier nine seconds, 60 more pass the 60 s warm-up, so the active
        // segment becomes 1.
        passSeconds(60)
        assertEquals(1, cardio.liveViewModel.activeIndex)
        assertTrue(views.prevExerciseBtn.isEnabled)
        // A past-the-end index moves neither the progress nor the pager.
        cardio.liveViewModel.activeIndexLiveData.value = 9; passSeconds(1)
        assertEquals(1, views.workoutPager.currentItem)

        // Paused, the clock and the segment stand still.
        val clock = SystemClock.elapsedRealtime() - views.chronometer.base
        views.pause.performClick(); idle()
        passSeconds(30)
        assertEquals(1, cardio.liveViewModel.activeIndex)
        (cardio.childFragmentManager.findFragmentById(R.id.overlayContainer) as WorkoutPausedFragment).onWorkoutResume(); idle()
        // A 30 s pause adds less than one second to the shown time, so the chronometer's base
        // moved with the pause.
        assertTrue(SystemClock.elapsedRealtime() - views.chronometer.base - clock < 1000)

        // From segment 1, three taps pass segments 2 and 3 and then end the workout.
        repeat(3) { tap(views.nextExerciseBtn) }
        assertTrue(cardio.childFragmentManager.findFragmentById(R.id.overlayContainer) is WorkoutSummaryFragment)
        val log = read("user_profiles/u1/daywise/d1:c1:workout:free")!!
        // The cardio day is saved complete, with the workout id "d1:c1", plan "free" and type
        // "workout".
        assertEquals(listOf(true, "d1:c1", "free", "workout"), listOf(log["is_complete"], log["workoutId"], log["plan_id"], log["type"]))
        // Under the test clock the saved duration stays below 90, and the start time is set.
        assertTrue(log["start_time"] != null && (log["duration"] as Number).toInt() < 90)
        // The on-demand aggregate gets an entry for day d1.
        assertTrue(read("user_profiles/u1/aggregate/od_workout")!!.containsKey("d1"))
    }

    @Test
    fun theCardioScreensViewMadeAgainPausesItsOwnChronometerAndTheOldViewsBeepIsReleased() {
        val beeps = mutableListOf<ShadowMediaPlayer>()
        // Records every media player the screen creates, so the test can check what happened to
        // the beep player.
        ShadowMediaPlayer.setCreateListener { _, player -> beeps.add(player) }
        val cardio = launch("c1").supportFragmentManager.findFragmentById(R.id.workout_details) as LiveCardioFragment
        passSeconds(4)
        // Its view goes and comes back, as on a return from the back stack.
        cardio.parentFragmentManager.beginTransaction().detach(cardio).commitNow()
        assertEquals(ShadowMediaPlayer.State.END, beeps.single().state)
        // Attaching again makes a new view whose chronometer must pause and resume, as the checks
        // below show.
        cardio.parentFragmentManager.beginTransaction().attach(cardio).commitNow()
        passSeconds(10)
        val views = cardio._binding as FragmentLiveCardioBinding
        val clock = SystemClock.elapsedRealtime() - views.chronometer.base
        views.pause.performClick(); idle()
        passSeconds(30)
        (cardio.childFragmentManager.findFragmentById(R.id.overlayContainer) as WorkoutPausedFragment).onWorkoutResume(); idle()
        assertTrue(SystemClock.elapsedRealtime() - views.chronometer.base - clock < 1000)
    }
}
