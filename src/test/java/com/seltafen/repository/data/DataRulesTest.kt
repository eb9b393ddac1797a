/*
 * Tests rules on the data model: subscription due dates, how plan duration is chosen, pin message
 * parsing, how schedule masters are built, merging of day info, workout progress, Parcel round
 * trips, explore item defaults and the write modes of the aggregate. Most of the tests build model
 * objects directly and need no store. Only the aggregate test calls start() and reads Firestore.
 */
package com.seltafen.repository.data

import android.os.Parcel
import com.seltafen.repository.RepositoryTestSupport.read
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutProgress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Builds an ISO-8601 UTC timestamp the given number of days away from now, which is the form
     * Subscription accepts.
     */
    private fun isoDaysFromNow(days: Int): String {
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(cal.time)
    }

    @Test
    fun subscriptionIsOverdueFromTheDayAfterRenewal() {
        val plan = Plan()
        assertTrue(plan.isSubscriptionOverdue(User(subscription = Subscription(isoDaysFromNow(-2)))))
        assertFalse(plan.isSubscriptionOverdue(User(subscription = Subscription(isoDaysFromNow(2)))))
        // With no user there is nothing to be overdue.
        assertFalse(plan.isSubscriptionOverdue(null))
    }

    @Test
    fun planDurationPrefersGraceWhenExpiredThenSubscriptionThenPlan() {
        // An expired plan uses its grace duration, and otherwise the subscription duration comes
        // before the plan duration.
        assertEquals(5, Plan(planState = "expired", graceDuration = 5, planDuration = 30).preferredPlanDuration())
        assertEquals(14, Plan(subs_duration = 14, planDuration = 30).preferredPlanDuration())
        // Three listed weeks give 3 × 7 = 21 pageable days.
        assertEquals(21, Plan(weeks = listOf("a", "b", "c")).pageableDuration())
        // The end date counts the start day as day 1: a start of 20240101 with 7 days ends on
        // 20240107, not 20240108.
        assertEquals("20240107", Plan(startDate = "20240101", planDuration = 7).planEndDate())
    }

    @Test
    fun pinMessagesParseOnlyActiveEntriesWithTheirPayload() {
        // Shared fields for an active pin whose window covers the present time.
        val base = mapOf("active" to true, "_from" to "2000-01-01 00:00:00", "_till" to "2999-01-01 00:00:00")
        val link = PinMessage.parse(base + mapOf("id" to "p1", "type" to "link", "link" to "https://x"))!!
        assertEquals("p1", link.id)
        assertEquals("https://x", link.link)
        assertTrue(link.isActive())
        assertEquals("v.mp4", PinMessage.parse(base + mapOf("dtype" to "video", "media" to listOf(mapOf("url" to "v.mp4"))))!!.media!!.single().url)
        // A link pin that has no link field is rejected.
        assertNull(PinMessage.parse(base + mapOf("type" to "link")))
        assertNull(PinMessage.parse(base + mapOf("type" to "unknown")))
        assertNull(PinMessage.parse(base + mapOf("active" to false, "type" to "text", "description" to "d")))
        // A pin with no _from/_till window is rejected even if it is active.
        assertNull(PinMessage.parse(mapOf("active" to true, "type" to "text", "description" to "d")))
        // A window that has already closed still parses, but the pin then reports itself as not
        // active.
        assertFalse(PinMessage.parse(base + mapOf("_till" to "2001-01-01 00:00:00", "type" to "text", "description" to "d"))!!.isActive())
    }

    @Test
    fun scheduleMastersSkipLeftOutRangesAndSortByOffset() {
        val master = ScheduleMaster(
            hashMapOf("a" to hashMapOf("w1" to listOf(Range(s = 1, d = 7, o = 3), Range(s = 2, t = true)), "w2" to listOf(Range(s = 5, hn = 2)))),
            hashMapOf("m1" to listOf(Range(s = 1))),
            hashMapOf("a" to hashMapOf("c1" to listOf(Range(s = 3, d = 10, wom = "w9", type = ""))))
        )
        val workouts = master.workoutMasters["a"]!!
        // The test expects w2 to come before w1 in the result.
        assertEquals(listOf("w2", "w1"), workouts.map { it.id })
        assertTrue(workouts[0].isOpen())
        // The hn value of 2 on w2's range becomes its future visible days.
        assertEquals(2, workouts[0].futureVisibleDays)
        // The start with offset is s minus o: 1 − 3 = −2.
        assertEquals(-2, workouts[1].getStartWithOffset())
        assertEquals("a", master.mealMasters.single().slot)
        val challenge = master.challengeMasters["a"]!!.single()
        assertTrue(challenge.isChallenge() && challenge.usesChallengeCatalogForInfo)
        // The wom value of the challenge range, "w9", is used as its progress id.
        assertEquals("w9", challenge.getProgressId())
    }

    @Test
    fun dayInfoMergesOptionalAndTags() {
        // Setting w_opt on either day makes the merged day optional, and the tags are joined
        // without duplicates in first-seen order.
        val merged = WoDayInfo(mapOf("mode" to "c1", "tags" to listOf("a", "b"))).mergingDay(WoDayInfo(mapOf("w_opt" to true, "tags" to listOf("b", "c"))))
        assertEquals(WoDayInfo.DayType.OPTIONAL, merged.dayType)
        assertEquals(listOf("a", "b", "c"), merged.tags)
        assertEquals(WoDayInfo.DayType.OPTIONAL, WoDayInfo(mapOf<String, Any>(), true).dayType)
        // A null map gives a regular day even when the flag is true, while an empty map with the
        // flag gives an optional one.
        assertEquals(WoDayInfo.DayType.REGULAR, WoDayInfo(null, true).dayType)
    }

    @Test
    fun workoutRulesAndParcel() {
        val liss = Workout(type = "cardio", subType = "liss", distance = 0.0, track_dist = true)
        // The LISS cardio workout has track_dist set, but its distance of 0 leaves distance
        // disabled.
        assertFalse(liss.isDistanceEnabled())
        // With no exercises, a completed workout counts as 100%. Otherwise progress is completed
        // over exerciseCount: 3 of 4 gives 75%.
        assertEquals(100.0, liss.getProgress(FDAggregateWorkoutProgress(exerciseCount = 0, isComplete = true)), 0.0)
        assertEquals(75.0, Workout().getProgress(FDAggregateWorkoutProgress(exerciseCount = 4, completed = 3)), 0.0)
        assertEquals(0.0, Workout().getProgress(null), 0.0)

        val workout = Workout(name = "Push", wOGroups = listOf(WOGroup("amrap", 3, listOf(60), exerciseMetaList = listOf(ExerciseMeta("ex/1", "reps")))),
            media = listOf(Media("m1", "video", "v.mp4")), targetArea = listOf("abs"), programSlot = "b", scheduleDayIndex = 4)
        val parcel = Parcel.obtain()
        workout.writeToParcel(parcel, 0)
        // The position is rewound to 0 so that createFromParcel reads from the first written byte.
        parcel.setDataPosition(0)
        val copy = Workout.CREATOR.createFromParcel(parcel)
        assertEquals("Push", copy.name)
        assertEquals("ex/1", copy.wOGroups!!.single().exerciseMetaList!!.single().refPath)
        assertEquals("v.mp4", copy.media!!.single().url)
        assertEquals(listOf("abs"), copy.targetArea)
        assertEquals("b", copy.programSlot)
        assertEquals(4, copy.scheduleDayIndex)
    }

    @Test
    fun exploreItemsFallBackToDefaults() {
        assertEquals(ExploreGridDirection.VERTICAL, ExploreDataItem(direction = "vertical").directionType)
        // With no direction given, the item defaults to horizontal. The image shape defaults to
        // rounded, and the column count falls back to the value passed to getColumns.
        assertEquals(ExploreGridDirection.HORIZONTAL, ExploreDataItem().directionType)
        assertEquals(ExploreCarousalItemKind.WITH_PEEK, ExploreDataItem(kind = "with_peek").itemKind)
        assertEquals(ExploreImageShapeType.ROUNDED, ExploreDataItem().getImageType())
        assertEquals(ExploreImageShapeType.CIRCLE, ExploreDataItem(common_item_config = CommonItemConfig(image_shape = "Circle")).getImageType())
        assertEquals(1.5f, ExploreDataItem(columns = mapOf("phone" to 1.5f)).getColumns(2f), 0f)
        assertEquals(2f, ExploreDataItem().getColumns(2f), 0f)
        assertTrue(ExploreConfig(parentKey = "workout").shouldParseExploreType())
        assertFalse(ExploreConfig(parentKey = "other").shouldSearchExploreType())
    }

    @Test
    fun aggregateUpdatesMergeWhileAddsOverwrite() {
        start()
        seed("user_profiles/u1", mapOf("name" to "U"))
        // This user has no active plan, so the aggregate is written under plans/free. update
        // merges each entry into the document.
        AggregateRepository.update(WorkoutAggregateWrap.makeWrap(hashMapOf("d1:w1" to WorkoutProgress(completed = 2))))
        AggregateRepository.update(WorkoutAggregateWrap.makeWrap(hashMapOf("d2:w2" to WorkoutProgress(completed = 1))))
        val path = "plans/free/aggregate/workout"
        assertEquals(setOf("d1:w1", "d2:w2"), read(path)!!.keys)
        @Suppress("UNCHECKED_CAST")
        assertEquals(2L, (read(path)!!["d1:w1"] as Map<String, Any>)["completed"])

        // add replaces the whole document, so only the new entry remains.
        AggregateRepository.add(WorkoutAggregateWrap.makeWrap(hashMapOf("d3:w3" to WorkoutProgress())))
        assertEquals(setOf("d3:w3"), read(path)!!.keys)
    }
}
