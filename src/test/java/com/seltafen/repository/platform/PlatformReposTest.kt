/*
 * Exercises the repositories that Repo.get returns against Firestore under Robolectric. Each test
 * writes documents by path and then waits on the repositories' flows with awaitFirst or waitUntil,
 * which poll while idling the main looper. setUp resets Firestore, and tearDown calls
 * Repo.killAll, clears auth.uid and the auth instance, and stops Koin. The aggregate tests write
 * under plans/p1/aggregate and first call signInOnPlan, because their expected results depend on
 * p1 being the active plan.
 */
package com.seltafen.repository.platform

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.seltafen.fitness.common.util.VmHandler
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateNutritionDay
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMax
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMaxType
import com.seltafen.repository.platform.data.domain.aggregate.FDNutritionMacros
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateCheckInRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateMeasurementsRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateNutritionRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInPhotoWrap
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInPose
import com.seltafen.repository.platform.data.domain.checkin.IFDCheckInRepo
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserProfile
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserSummary
import com.seltafen.repository.platform.data.domain.trainer.IFDLeaderboardUserRepo
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformReposTest {

    private val firestore get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() = FirebaseFirestore.reset()

    @After
    fun tearDown() {
        runBlocking { Repo.killAll() }
        System.clearProperty("auth.uid")
        FirebaseAuth.reset()
        stopKoin()
    }

    /**
     * Blocks on the set task so the document is stored before the test goes on to wait for it.
     */
    private fun write(path: String, data: Map<String, Any?>) = runBlocking { firestore.document(path).set(data).await() }

    @Test
    fun checkInFlowsFollowTheUsersCheckInDocuments() = runBlocking {
        val repo = Repo.get() as IFDCheckInRepo
        // Both flows are connected before any document exists and are expected to pick up the
        // writes that follow.
        val one = repo.connectCheckIn("u1", "c1")
        val valid = repo.connectAllValidCheckIns("u1")

        write("user_profiles/u1/checkins/c1", mapOf("date" to "20240105", "deleted" to false, "measurements" to mapOf("weight" to 70L)))
        write("user_profiles/u1/checkins/c2", mapOf("date" to "20240112", "deleted" to false))
        write("user_profiles/u1/checkins/c3", mapOf("date" to "20240119", "deleted" to true))

        // The first non-null value carries the check-in, with the stored 70L weight read back as
        // 70.0.
        val wrap = one.awaitFirst { it != null }!!
        assertEquals("20240105", wrap.checkIn.date)
        assertEquals(70.0, wrap.measurements["weight"])
        // Two, not three, because c3 is marked deleted. getAllCheckIns also leaves c3 out and
        // lists the later date, c2 (20240112), before c1 (20240105).
        valid.awaitFirst { it?.size == 2 }
        assertEquals(listOf("c2", "c1"), repo.getAllCheckIns("u1").map { it.id })

        signInOnPlan()
        wrap.identifier = "up1"
        // The pose is given with a null third value while the wrap carries up1. The stored pose is
        // expected back as (true, f.jpg, up1), with front as its only pose.
        wrap.photos = listOf(FDCheckInPhotoWrap("front", FDCheckInPose(true, "f.jpg", null), "up1"))
        repo.updateCheckIn(wrap)
        val photos = one.awaitFirst { it?.checkIn?.photos != null }!!.checkIn.photos!!
        assertEquals(FDCheckInPose(true, "f.jpg", "up1"), photos.poses["front"])
        assertEquals(setOf("front"), photos.poses.keys)
        // An always-true predicate returns the current value, here showing that the update kept
        // the date.
        assertEquals("20240105", one.awaitFirst { true }!!.checkIn.date)
    }

    @Test
    fun leaderboardIsOrderedByTheSummaryKeyAndLimited() = runBlocking {
        val repo = Repo.get<IFDLeaderboardUserRepo>()
        val path = "companies/t1/challenges/ch1/user_data"
        write("$path/a", mapOf("summary" to mapOf("calories" to 50L)))
        write("$path/b", mapOf("summary" to mapOf("calories" to 200L)))
        write("$path/c", mapOf("summary" to mapOf("calories" to 120L)))

        // With true and a limit of 2, the expected order is highest calories first: b (200), then
        // c (120), leaving a (50) out.
        val top = repo.connectLeaderboardUsersLimit("t1", "ch1", "calories", true, 2)
        assertEquals(listOf("b", "c"), top.awaitFirst { it != null }!!.map { it.id })

        // Giving a summary of 300 should move a to the top and push c out. The second summary
        // value is read back under duration, and the name under state.profile.
        repo.updateUserLeaderboard("t1", "ch1", "a", FDLeaderboardUserSummary(300L, 20L, 1L), FDLeaderboardUserProfile(name = "Ann"))
        val updated = top.awaitFirst { it?.firstOrNull()?.id == "a" }!!
        assertEquals(listOf("a", "b"), updated.map { it.id })
        assertEquals("Ann", updated[0].state.profile?.name)
        assertEquals(20L, updated[0].state.summary?.get("duration"))

        // A new limit query detaches the one before it.
        val top3 = repo.connectLeaderboardUsersLimit("t1", "ch1", "calories", true, 3)
        // d (400) now leads the three-item query, while the first flow's last value stays a, b
        // without d.
        write("$path/d", mapOf("summary" to mapOf("calories" to 400L)))
        assertEquals(listOf("d", "a", "b"), top3.awaitFirst { it?.size == 3 }!!.map { it.id })
        assertEquals(listOf("a", "b"), (top as StateFlow).value!!.map { it.id })
    }

    /** Signs u1 in on plan p1 and waits until the plan is the active one. */
    private fun signInOnPlan() {
        // Resetting after setting auth.uid makes the next FirebaseAuth.getInstance read u1. The
        // profile's aplan names p1, and the wait ends once PlanRepository has loaded it.
        System.setProperty("auth.uid", "u1")
        FirebaseAuth.reset()
        write("user_profiles/u1", mapOf("aplan" to "p1"))
        write("plans/p1", mapOf("name" to "Plan"))
        waitUntil { PlanRepository.activePlan != null }
    }

    @Test
    fun workoutAndExerciseAggregatesOfTheActivePlan() = runBlocking {
        signInOnPlan()
        val workouts = Repo.get() as IFDAggregateWorkoutRepo
        val flow = workouts.connectAggregateWorkoutWrap("u1")
        // Keys join the day and workout ids with a colon, so getWorkoutProgress("d1", "w1") finds
        // d1:w1. deleteWorkoutEntry takes the joined key, leaving only d1:w2.
        write("plans/p1/aggregate/workout", mapOf(
            "d1:w1" to mapOf("is_complete" to true, "duration" to 30L),
            "d1:w2" to mapOf("is_complete" to false)))
        flow.awaitFirst { it?.state?.map?.size == 2 }
        assertEquals(true, workouts.getAggregateWorkoutWrap("u1")?.getWorkoutProgress("d1", "w1")?.isComplete)
        workouts.deleteWorkoutEntry("u1", "d1:w1")
        assertEquals(setOf("d1:w2"), flow.awaitFirst { it?.state?.map?.size == 1 }!!.state.map!!.keys)

        val exercises = Repo.get() as IFDAggregateExerciseRepo
        val exFlow = exercises.connectAggregateExerciseWrap("u1")
        // save takes exercise ids mapped to their data, with no user id. Reps are keyed by date,
        // and 20240108 reads back as 12.0.
        exercises.save(mapOf("ex1" to FDExerciseMaxType(name = "Squat",
            reps = mutableMapOf("20240101" to FDExerciseMax(10.0), "20240108" to FDExerciseMax(12.0)))))
        val saved = exFlow.awaitFirst { it?.state?.map?.get("ex1") != null }!!.state.map!!["ex1"]!!
        assertEquals(12.0, saved.reps!!["20240108"]!!.value1)
        // Deleting one date under reps is expected to leave the other date and the exercise name
        // in place.
        exercises.delete("u1", "ex1", "reps", "20240101")
        val left = exFlow.awaitFirst { it?.state?.map?.get("ex1")?.reps?.size == 1 }!!.state.map!!["ex1"]!!
        assertEquals(setOf("20240108"), left.reps!!.keys)
        assertEquals("Squat", left.name)
    }

    @Test
    fun checkInMeasurementAndNutritionAggregatesOfTheActivePlan() = runBlocking {
        signInOnPlan()
        val checkIns = Repo.get() as IFDAggregateCheckInRepo
        val measurements = Repo.get() as IFDAggregateMeasurementsRepo
        val nutrition = Repo.get() as IFDAggregateNutritionRepo
        val checkInFlow = checkIns.connectAggregateCheckInWrap("u1")
        val measurementFlow = measurements.connectAggregateMeasurementsWrap("u1")
        val nutritionFlow = nutrition.connectAggregateNutritionWrap("u1")

        write("plans/p1/aggregate/checkin", mapOf(
            "data" to mapOf("20240101" to mapOf("weight" to 70L), "20240108" to mapOf("weight" to 69L)),
            "photos" to mapOf("20240101" to mapOf("front" to "f.jpg"))))
        write("plans/p1/aggregate/measurement", mapOf("20240101" to mapOf("weight" to 70L, "waist" to 80.5)))
        // The null second macro value is expected to read back as 0.0.
        nutrition.saveNutrition("u1", mapOf("20240101" to FDAggregateNutritionDay(FDNutritionMacros(1800.0, null, 60.0, 120.0), null)))

        // Deleting 20240101 should drop that date from both data and photos, leaving photos empty
        // rather than null and 20240108 still in data.
        checkIns.deleteAggregateCheckInWrap(listOf("20240101"))
        val checkIn = checkInFlow.awaitFirst { it?.state?.data?.size == 1 }!!.state
        assertEquals(setOf("20240108"), checkIn.data!!.keys)
        assertTrue(checkIn.photos!!.isEmpty())
        // The waist value comes back as the Double 80.5, as written.
        assertEquals(80.5, measurementFlow.awaitFirst { it != null }!!.state.map!!["20240101"]!!["waist"])
        val day = nutritionFlow.awaitFirst { it?.state?.map?.isNotEmpty() == true }!!.state.map!!["20240101"]!!
        assertEquals(FDNutritionMacros(1800.0, 0.0, 60.0, 120.0), day.macros)
        // The blocking getter is expected to return the same day the flow delivered.
        assertEquals(day, nutrition.getAggregateNutritionWrap("u1")?.state?.map?.get("20240101"))
    }

    @Test
    fun aggregatesStayEmptyWithoutAnActivePlan() = runBlocking {
        // No user is signed in and no plan is active, so both the getter and the flow's first
        // value are expected to be null.
        assertNull((Repo.get() as IFDAggregateWorkoutRepo).getAggregateWorkoutWrap("u1"))
        assertNull((Repo.get() as IFDAggregateMeasurementsRepo).connectAggregateMeasurementsWrap("u1").first())
    }

    @Test
    fun logoutKillsThePlatformReposRemovesRemindersAndSignsOut() = runBlocking {
        signInOnPlan()
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posts one notification so that its removal by logout can be checked.
        notifications.notify(1, NotificationCompat.Builder(app, "reminders").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        val leaderboard = Repo.get<IFDLeaderboardUserRepo>()
        val user = leaderboard.connectLeaderboardUser("t1", "ch1", "u1")
        write("companies/t1/challenges/ch1/user_data/u1", mapOf("summary" to mapOf("calories" to 10L)))
        user.awaitFirst { it != null }
        assertEquals(1, shadowOf(notifications).allNotifications.size)

        // logout is expected to drop the leaderboard's cached user and stop its flow from taking
        // later writes. It should also clear every notification, sign out of FirebaseAuth and
        // clear the stored user id.
        VmHandler.logout(app)

        assertNull(leaderboard.getLeaderboardUser("t1", "ch1", "u1"))
        write("companies/t1/challenges/ch1/user_data/u1", mapOf("summary" to mapOf("calories" to 20L)))
        waitUntil { true }
        // The flow keeps 10 rather than the 20 written after logout.
        assertEquals(10L, (user as StateFlow).value?.state?.summary?.get("calories"))
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(AppPreference.get().userId)
    }
}
