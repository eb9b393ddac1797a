/*
 * Robolectric tests for the services grid HomeActivity shows with screen=services, plus the slot
 * picker, the service detail and the landing adapter. open() seeds the company's column setting
 * and services, loads trainer t1 through IFDTrainerRepo, idles, then opens the activity and lays
 * out the grid at 1000×2000 so view holders exist for taps. The trainer repo is killed before and
 * after each test, and between two opens within one test, so a later open reads freshly seeded
 * config instead of the cached trainer. Taps first advance the main looper one second.
 */
package com.seltafen.fitness.groupClasses

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.seltafen.fitness.R
import com.seltafen.fitness.groupClasses.adapter.GcLandingAdapter
import com.seltafen.fitness.groupClasses.delegate.GroupClassErrorCell
import com.seltafen.fitness.groupClasses.fragments.ServicesDetailFragment
import com.seltafen.fitness.groupClasses.fragments.ServicesListFragment
import com.seltafen.fitness.groupClasses.fragments.SlotPickerBottomSheetFragment
import com.seltafen.fitness.modules.groupClasses.GcBookingHorizontalCell
import com.seltafen.fitness.modules.home.dashboard.AppointmentStatus
import com.seltafen.fitness.modules.home.dashboard.SectionHeaderCell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.views.DialogPopup
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.trainer.IFDTrainerRepo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ServicesListFragmentTest {

    /**
     * Set by open(); a test must call open() before touching it.
     */
    private lateinit var activity: HomeActivity

    /**
     * Blocks until the trainer repo is torn down.
     */
    private fun dropTrainer() = runBlocking { Repo.get<IFDTrainerRepo>().killTrainerRepo() }

    @Before
    fun setUp() {
        RepositoryTestSupport.start()
        dropTrainer()
    }

    @After
    fun tearDown() {
        dropTrainer()
        stopKoin()
    }

    /**
     * Each hour adds 3,600,000 ms to a fixed base, so slot(1) is one hour after the base and
     * slot(5) four hours after slot(1).
     */
    private fun slot(hour: Long) = Timestamp(Date(2_000_000_000_000 + hour * 3_600_000))

    /** Seeds the trainer's config and services, opens screen=services and returns its grid. */
    private fun open(columns: Double = 2.0, vararg services: Pair<String, Map<String, Any?>>): RecyclerView {
        RepositoryTestSupport.seed("companies/t1", mapOf("dashboard_schedule" to mapOf("services_cols" to columns)))
        services.forEach { (id, data) -> RepositoryTestSupport.seed("companies/t1/services/$id", data) }
        // Loads the trainer before the activity exists and idles, so the load has finished when
        // the screen reads it.
        Repo.get<IFDTrainerRepo>().getTrainer("t1")
        RepositoryTestSupport.idle()
        activity = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("screen", "services")).setup().get()
        RepositoryTestSupport.idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.container) as ServicesListFragment
        // Measuring and laying out by hand makes the grid bind view holders, which
        // findViewHolderForAdapterPosition needs.
        return list._binding!!.recyclerView.also { it.measure(1000, 2000); it.layout(0, 0, 1000, 2000) }
    }

    /** Taps after a second has passed, as the views ignore taps closer together. */
    private fun RecyclerView.tap(position: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idles so navigation or dialogs triggered by the tap have happened before the caller
        // checks.
        RepositoryTestSupport.idle()
    }

    /**
     * Assumes every child is a TextView; any other child fails the cast.
     */
    private fun texts(group: ViewGroup) = (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }

    @Test
    fun showsTheServicesAndOpensADetail() {
        val grid = open(2.0, "s1" to mapOf("title" to "Yoga", "description" to "Stretch"), "s2" to mapOf("title" to "Boxing"))
        assertEquals(2, grid.adapter!!.itemCount)
        // The column setting 2.0 becomes a span count of 2.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        grid.tap(0)
        val detail = activity.supportFragmentManager.findFragmentById(R.id.container) as ServicesDetailFragment
        // A plain service opens ServicesDetailFragment in the container, showing the title then
        // the description.
        assertEquals(listOf("Yoga", "Stretch"), texts(detail.view as ViewGroup))
    }

    @Test
    fun columnCountRoundsHalfToEven() {
        // 2.5 rounds down to 2 and 2.6 up to 3; dropTrainer between the opens forces the second
        // value to be reloaded.
        assertEquals(2, (open(2.5).layoutManager as GridLayoutManager).spanCount)
        dropTrainer()
        assertEquals(3, (open(2.6).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun slotPickerListsTheSlotsInTimeOrderAndAPickOpensTheDetail() {
        // Slots are seeded at hours 5, 1, 3, out of time order.
        val grid = open(2.0, "gc" to mapOf("title" to "Spin", "slots" to listOf(slot(5), slot(1), slot(3))))
        grid.tap(0)
        val list = activity.supportFragmentManager.findFragmentById(R.id.container) as ServicesListFragment
        // The picker is a child fragment of the list, not of the activity.
        val picker = list.childFragmentManager.fragments.filterIsInstance<SlotPickerBottomSheetFragment>().single()
        val rows = picker.view as ViewGroup
        val times = listOf(1L, 3L, 5L).map { SlotPickerBottomSheetFragment.format(slot(it).toDate()) }
        // The rows must come ascending by time, formatted with the picker's own formatter; drop(1)
        // skips the first child, which is not a slot row.
        assertEquals(times, texts(rows).drop(1))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Child 1 is the earliest slot; picking it opens the detail with the title and the gc_slot
        // text for that time.
        rows.getChildAt(1).performClick()
        RepositoryTestSupport.idle()
        val detail = activity.supportFragmentManager.findFragmentById(R.id.container) as ServicesDetailFragment
        assertEquals(listOf("Spin", activity.getString(R.string.gc_slot, times[0])), texts(detail.view as ViewGroup))
    }

    @Test
    fun aClassWithoutSlotsShowsADialog() {
        open(2.0, "gc" to mapOf("title" to "Spin", "slots" to emptyList<Any>())).tap(0)
        // An empty slot list shows a dialog instead of the picker.
        assertTrue(activity.supportFragmentManager.fragments.any { it is DialogPopup })
    }

    @Test
    fun theListShownAgainAfterADetailHandlesATapOnce() {
        open(2.0, "s1" to mapOf("title" to "Yoga"), "s2" to mapOf("title" to "Spin", "slots" to emptyList<Any>())).tap(0)
        activity.supportFragmentManager.popBackStackImmediate()
        val list = activity.supportFragmentManager.findFragmentById(R.id.container) as ServicesListFragment
        // After the pop the list's views are new, so they are laid out again before tapping Spin,
        // which has no slots.
        list._binding!!.recyclerView.apply { measure(1000, 2000); layout(0, 0, 1000, 2000) }.tap(1)
        // Exactly one dialog: a second one would mean the returned list handled the same tap
        // twice.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is DialogPopup })
    }

    @Test
    fun aPaidServiceOpensThePurchaseScreenWithItsPacks() {
        // paid true routes to purchase instead of the detail.
        open(2.0, "s1" to mapOf("title" to "PT", "paid" to true, "packs" to listOf("p1"), "drop_in" to 20)).tap(0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlanPurchaseActivity::class.java.name, intent.component!!.className)
        assertEquals(arrayListOf("p1"), intent.getStringArrayListExtra("planIdList"))
        // The intent carries the packs as planIdList and the service id as bundleInstanceId.
        assertEquals("s1", intent.getStringExtra("bundleInstanceId"))
    }

    @Test
    fun landingAdapterShowsBookingsHeadersAndErrors() {
        val grid = open()
        val list = activity.supportFragmentManager.findFragmentById(R.id.container) as ServicesListFragment
        // The fragment serves as both listeners the adapter takes.
        val adapter = GcLandingAdapter(list, list)
        // One column so each cell takes a full row.
        grid.layoutManager = GridLayoutManager(activity, 1)
        grid.adapter = adapter
        adapter.update(listOf(SectionHeaderCell("services", "Your classes"), GcBookingHorizontalCell("Spin", AppointmentStatus.WAITLISTED),
            GroupClassErrorCell("Classes could not load")))
        grid.measure(1000, 2000); grid.layout(0, 0, 1000, 2000)
        val shown = (0 until 3).map { (grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title)).text.toString() }
        // Each cell type writes into tv_title; the booking cell puts its status, lower-cased, on a
        // second line.
        assertEquals(listOf("Your classes", "Spin\nwaitlisted", "Classes could not load"), shown)
    }
}
