/*
 * Opens HomeActivity on its check-ins screen with a plan and three check-ins seeded for u1, one of
 * them deleted. Only the two live check-ins are listed, newest first. Each row shows its week
 * within the plan, its non-zero measurements and its photo. Tapping a row widens its photo from a
 * fifth to half the screen width and records the row in HomeActivity.currentParentPosition; a
 * second tap undoes both.
 */
package com.seltafen.fitness.ui.checkin

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.ItemCheckInDetailBinding
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckInDetailsFragmentTest {

    @After
    fun tearDown() {
        // Repo.killAll suspends, so it runs in runBlocking; currentParentPosition is static and
        // would carry an opened row into the next test.
        runBlocking { Repo.killAll() }
        HomeActivity.currentParentPosition = -1
        stopKoin()
    }

    /**
     * Waist is 0 in every check-in, so each row lists its weight alone.
     */
    private fun checkIn(date: String, deleted: Boolean, weight: Double) = mapOf(
        "date" to date, "tag" to date, "plan_id" to "p1", "deleted" to deleted,
        "measurements" to mapOf("weight" to weight, "waist" to 0L),
        "photos" to mapOf("front" to mapOf("completed" to true, "image_data" to "file:///front.jpg"))
    )

    @Test
    fun checkInsShowOneRowPerValidCheckInAndARowOpensAndClosesOnTap() {
        RepositoryTestSupport.start()
        RepositoryTestSupport.seed("user_profiles/u1", mapOf("aplan" to "p1"))
        RepositoryTestSupport.seed("plans/p1", mapOf("startDate" to "20240101"))
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c1", checkIn("20240105", false, 72.5))
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c2", checkIn("20240112", false, 71.0))
        // Marked deleted, so it is left out of the list.
        RepositoryTestSupport.seed("user_profiles/u1/checkins/c3", checkIn("20240119", true, 70.0))
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("screen", "checkins")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Binds the attached child at i; rows not laid out have no child to bind.
        fun row(i: Int) = ItemCheckInDetailBinding.bind(list.getChildAt(i))
        fun photoWidth() = row(0).rvImages.getChildAt(0).layoutParams.width
        // Row taps are ignored within a second of the last one.
        fun tapFirstRow() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)).also { row(0).clickSurface.performClick() }
        // Waits for both rows and the first row's single photo before anything is read.
        waitUntil { list.childCount == 2 && row(0).rvImages.childCount == 1 }

        // Newest first; both check-ins fall after the plan's startDate, in its first and second
        // week.
        assertEquals(listOf("Fri, 12 Jan 2024", "Fri, 05 Jan 2024"), (0..1).map { row(it).tvDate.text.toString() })
        assertEquals(listOf("Week 2", "Week 1"), (0..1).map { row(it).tvWeek.text.toString() })
        // The weight of 71.0 is shown without decimals.
        assertEquals("Weight\n71", (row(0).rvValues.getChildAt(0) as TextView).text.toString())
        assertEquals(1, row(1).rvValues.adapter!!.itemCount)
        // Collapsed, each photo takes a fifth of the screen width.
        assertEquals(getScreenWidth() / 5, photoWidth())

        tapFirstRow()
        waitUntil { photoWidth() == getScreenWidth() / 2 }
        // The opened row's position is kept on HomeActivity; closing the row resets it to -1.
        assertEquals(0, HomeActivity.currentParentPosition)

        tapFirstRow()
        waitUntil { photoWidth() == getScreenWidth() / 5 }
        assertEquals(-1, HomeActivity.currentParentPosition)
    }
}
