/*
 * Drives the trainer intro screen end to end under Robolectric. The test seeds a profile, an intro
 * document and two schedule programs, then opens HomeActivity on the intro screen. It inspects the
 * cell types in the fragment's adapter and the program lock flags. It then calls the fragment's
 * click handlers and reads the intents they start. Koin is stopped after the test so the next
 * start() builds a fresh graph.
 */
package com.seltafen.fitness.intro

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.ProgramScheduleDetailsActivity
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.ui.chat.VIDEO_URL
import com.seltafen.fitness.ui.chat.VideoPlayerActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.repository.RepositoryTestSupport.idle
import com.seltafen.repository.RepositoryTestSupport.loadAccount
import com.seltafen.repository.RepositoryTestSupport.seed
import com.seltafen.repository.RepositoryTestSupport.start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroFragmentTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun introShowsTheTrainersCellsAndItsProgramsOpenTheirScheduleOrThePurchase() {
        start()
        seed("user_profiles/u1", mapOf("name" to "Ann"))
        // The intro document supplies the title, subtitle, video, about text and pack list that
        // the header, video, text and programs cells checked below rely on.
        seed("companies/t1/misc/intro", mapOf("title" to "Coach Kim", "subtitle" to "Lift with me",
            "video" to mapOf("url" to "v.mp4", "title" to "Hello"), "about" to "Ten years coaching", "packs" to listOf("pack1")))
        seed("companies/t1/explore/p1", mapOf("type" to "schedules", "title" to "Strength"))
        // Only p2 names a pack. Sorted by exploreId, the test expects p1 unlocked and p2 locked.
        seed("companies/t1/explore/p2", mapOf("type" to "schedules", "title" to "Yoga", "packs" to listOf("pack1")))
        loadAccount()

        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("screen", "intro")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Each idle runs pending main-looper tasks. The second call picks up work posted during
        // the first, before the fragment is read.
        idle(); idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as IntroFragment
        // The fragment's root view is expected to be the RecyclerView itself, so this cast fails
        // if the layout wraps it.
        val cells = ((fragment.view as RecyclerView).adapter as IntroAdapter).items
        assertEquals(listOf(IntroHeaderCell::class, IntroVideoCell::class, IntroTextCell::class, IntroProgramsCell::class, IntroTextCell::class),
            cells.map { it::class })
        val programs = (cells[3] as IntroProgramsCell).programs.map { it as IntroProgramsItemCell }
        assertEquals(listOf(false, true), programs.sortedBy { it.exploreId }.map { it.isLocked })

        // programs.first() is taken in adapter order, not in the exploreId order used for the lock
        // check above.
        fragment.onProgramSelected(programs.first())
        // nextStartedActivity consumes the recorded intent, so each later call returns the next
        // started activity in order.
        assertEquals(ProgramScheduleDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        fragment.onPurchaseNowClicked(cells[3] as IntroProgramsCell)
        val purchase = shadowOf(activity).nextStartedActivity
        assertEquals(PlanPurchaseActivity::class.java.name, purchase.component!!.className)
        // The purchase intent is expected to carry the intro's pack ids as planIdList.
        assertEquals(listOf("pack1"), purchase.getStringArrayListExtra("planIdList"))
        fragment.onVideoClicked(cells[1] as IntroVideoCell)
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)
        // The video intent carries the url from the intro's video map under VIDEO_URL.
        assertEquals("v.mp4", video.getStringExtra(VIDEO_URL))
    }
}
