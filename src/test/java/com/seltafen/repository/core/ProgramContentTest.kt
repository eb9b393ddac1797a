/*
 * Tests the repositories that build program content: week days, single workouts and group chats.
 * setUp clears the shared store and the repository observers. It then seeds a user on plan p1 who
 * belongs to group g1, and a trainer whose app config names a fallback workout image. Most tests
 * call loadAccount after seeding, so that the user, trainer and plan are held in their
 * repositories before the code under test reads them.
 */
package com.seltafen.repository.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.RepositoryTestSupport.waitFor
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.seltafen.repository.db.LocalStore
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProgramContentTest {

    @Before
    fun setUp() {
        start()
        // start() only clears the user, trainer and plan repositories, so the week and workout
        // observers and the cached group chats are cleared here as well.
        WeekRepository.removeAllObservers()
        WorkoutRepository.removeAllObservers()
        GroupChatsRepository.clear()
        seed("user_profiles/u1", mapOf("aplan" to "p1", "groupPartOf" to mapOf("g1" to mapOf("read" to true))))
        // Workouts seeded without a thumbnail pick up this fallback image in the assertions below.
        seed("companies/t1", mapOf("appConfig" to mapOf("fallbackImages" to mapOf("workoutImage" to "fallback.png"))))
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun weekDaysAreBuiltFromTheWeekDocumentAndFoundByDate() {
        // Because the plan started yesterday, today is its second day, and so it reads the "d2"
        // entry of the week document.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time
        seed("plans/p1", mapOf("startDate" to DateHelper.format("yyyyMMdd", yesterday), "planDuration" to 14, "weeks" to listOf("w1", "w2")))
        // "wo1/wo2" yields a main workout and its alternate, and "rest" yields a rest entry.
        // "missing" has no copy entry and is dropped, so the day ends up with 3 workouts and not
        // 4. The meta for slot "a" sets the optional flag on the main workout.
        seed("plans/p1/weeks/w1", mapOf("data" to mapOf("d2" to mapOf(
            "id" to "day2",
            "wa" to listOf("wo1/wo2", "rest", "missing"),
            "meta" to mapOf("a" to mapOf("w_opt" to true)),
            "ma" to mapOf("single" to "m1"),
            "copy" to mapOf(
                "wo1" to mapOf("title" to "Push"),
                "wo2" to mapOf("title" to "Pull", "thumbnail" to "pull.png"),
                "m1" to mapOf("name" to "Oats"))))))
        loadAccount()

        WeekRepository.get("plans/p1/weeks/w1"); idle(); idle()

        val day = WeekRepository.getDay(todayId())!!
        assertEquals("day2", day.dailyId)
        val (main, alternate, rest) = day.workouts!!
        assertEquals("wo1", main.id)
        assertEquals("fallback.png", main.thumbnail)
        assertEquals(true, main.isOptional)
        assertEquals("a", main.programSlot)
        assertEquals("wo1", alternate.isAlternateTo)
        assertEquals("pull.png", alternate.thumbnail)
        assertEquals(WorkoutType.REST.value, rest.type)
        assertEquals(3, day.workouts!!.size)
        assertEquals("Oats", day.meals!!.single().name)
        // Before the plan start and past its duration there is no day.
        assertNull(WeekRepository.getDay(DateHelper.format("yyyyMMdd", Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -2) }.time)))
        // This date lies far past the 14-day plan duration, so no day is found for it.
        assertNull(WeekRepository.getDay("29991231"))
        // A missing week document is an error.
        assertEquals("Week could not be parsed", WeekRepository.get("plans/p1/weeks/w2").also { idle() }.value!!.error!!.message)
    }

    @Test
    fun workoutByIdComesFromTheTrainersWorkouts() {
        // Online with no trainer loaded yet, it comes from the device.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The shadow network is marked as having internet, so the repository counts as online. No
        // trainer is loaded yet, so the workout is read from the local store.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        LocalStore.write("workouts", "wo1", Workout(name = "Saved"))
        // The local read is finished off the main looper, so the test polls instead of running
        // idle once.
        val saved = WorkoutRepository.getById("wo1").also { waitFor { it.value != null } }
        assertEquals("Saved", saved.value!!.data()!!.workout.name)

        // After the trainer is seeded and loaded, the lookup uses companies/t1/workouts, as the
        // remote path below shows.
        seed("companies/t1/workouts/wo1", mapOf("title" to "Push", "duration" to 30, "type" to "workout"))
        loadAccount()

        val result = WorkoutRepository.getById("wo1"); idle()

        val wrap = result.value!!.data()!!
        assertEquals("companies/t1/workouts/wo1", wrap.remotePath)
        assertEquals("Push", wrap.workout.name)
        assertEquals(30, wrap.workout.duration)
        assertEquals("fallback.png", wrap.workout.thumbnail)
        // An id that has no document ends in a "Workout Not Found" error.
        assertEquals("Workout Not Found", WorkoutRepository.getById("none").also { idle() }.value!!.error!!.message)
    }

    @Test
    fun groupChatsAreListenedToMutedAndRead() {
        // Only the first pinned entry is active and inside its time window. The second one is left
        // out, so pinMessages holds a single message.
        seed("groupChats/g1", mapOf("name" to "Team", "totalMessages" to 5, "pinned" to listOf(
            mapOf("active" to true, "_from" to "2000-01-01 00:00:00", "_till" to "2999-01-01 00:00:00",
                "type" to "text", "description" to "Welcome", "title" to "Hi"),
            mapOf("active" to false, "_from" to "2000-01-01 00:00:00", "_till" to "2999-01-01 00:00:00", "type" to "text"))))
        seed("groupChats/g2", mapOf("name" to "Closed"))
        loadAccount()

        GroupChatsRepository.listenGroupChats(hashMapOf("g1" to GroupPart(read = true, read_count = 1), "g2" to GroupPart(read = false)))
        idle()

        // g2 was passed in as a group, yet only g1 comes back in the live data.
        val chat = GroupChatsRepository.getGroupChatsLiveData().value!!.single()
        assertEquals("g1", chat.id)
        assertEquals("Welcome", chat.pinMessages.single().description)
        assertTrue(chat.pinMessages.single().isActive())
        // The trainer id t1 also counts as a valid group, even though the user profile does not
        // list it.
        assertTrue(GroupChatsRepository.isValidGroup("g1") && GroupChatsRepository.isValidGroup("t1"))

        GroupChatsRepository.toggleMute("g1")
        GroupChatsRepository.updateReadCount("g1")
        idle()
        @Suppress("UNCHECKED_CAST")
        val part = (read("user_profiles/u1")!!["groupPartOf"] as Map<String, Map<String, Any>>)["g1"]!!
        assertEquals(true, part["mute"])
        // After updateReadCount, the stored read count equals the chat's totalMessages of 5. It
        // comes back as a Long because that is how Firestore stores whole numbers.
        assertEquals(5L, part["read_count"])
        assertEquals(true, part["read"])

        // Marking the chat as deleted takes it out of the list at the next snapshot, and then the
        // user has no groups.
        seed("groupChats/g1", mapOf("name" to "Team", "deleted" to true)); idle()
        assertEquals(emptyList<Any>(), GroupChatsRepository.getGroupChatsLiveData().value)
        assertEquals(false, GroupChatsRepository.hasGroups())
    }
}
