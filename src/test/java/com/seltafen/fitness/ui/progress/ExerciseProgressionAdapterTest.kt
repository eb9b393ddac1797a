/*
 * Checks that ExerciseProgressionAdapter shows one bound card per progression model and reports
 * the tapped card's model to its listener. The cards helper does the shared work: it launches
 * HomeActivity, puts a RecyclerView that uses the adapter into the activity's container, and runs
 * the main looper. It then lays the list out by hand and returns the binding of each card in
 * adapter order. Each test passes a list that collects the clicked models and checks card texts,
 * clicks, visibility or width.
 */
package com.seltafen.fitness.ui.progress

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.CellHomeProgressExerciseBinding
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExerciseProgressionAdapterTest {

    /**
     * Clears the global Koin context that launching HomeActivity sets up, so the next test can
     * start it again.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Path "exercises/<name>", type "weight" and no logged values; only the name and the bookmark
     * flag change between cards.
     */
    private fun model(name: String, bookmark: Boolean) =
        ProgressionExerciseModel("exercises/$name", name, "weight", hashMapOf(), bookmark)

    /** The cards' bindings, laid out in a list under the launcher activity. */
    private fun cards(horizontal: Boolean, clicked: MutableList<ProgressionExerciseModel>, vararg models: ProgressionExerciseModel): List<CellHomeProgressExerciseBinding> {
        // setup() runs the activity through create, start and resume, so its container view exists
        // before the list is added.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
            adapter = ExerciseProgressionAdapter(horizontal, object : ExerciseProgressionAdapter.ExerciseInteractionListener {
                override fun onExerciseCardClick(exercise: ProgressionExerciseModel) {
                    clicked.add(exercise)
                }
            }).also { it.items = models.map { m -> ProgressionExerciseCell(m) } }
        }
        // R.id.container must be a FrameLayout in HomeActivity's layout, or this cast fails.
        activity.findViewById<FrameLayout>(R.id.container)
            .addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Runs the posted work from the activity start and the addView before the list is laid out
        // by hand.
        shadowOf(Looper.getMainLooper()).idle()
        // The plain numbers carry no mode bits, so they act as UNSPECIFIED measure specs; layout
        // then gives the 1080 by 1920 bounds in which the holders are bound.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // The `!!` fails the test if any position got no laid-out holder, so all models must fit
        // in the 1080 by 1920 area.
        return models.indices.map { CellHomeProgressExerciseBinding.bind(list.findViewHolderForAdapterPosition(it)!!.itemView) }
    }

    @Test
    fun cardsShowTheExerciseAndReportTheTappedOne() {
        val clicked = mutableListOf<ProgressionExerciseModel>()
        val bench = model("Bench", true)
        val rows = cards(false, clicked, bench, model("Squat", false))

        assertEquals(listOf("Bench", "Squat"), rows.map { it.tvTitle.text.toString() })
        // The click goes to the card's root view, which is where the adapter's listener is
        // expected to be wired.
        rows[0].root.performClick()
        assertEquals(listOf(bench), clicked)
    }

    @Test
    fun horizontalStripHidesTheBookmarkAndNarrowsCardsWhenThereAreSeveral() {
        val rows = cards(true, mutableListOf(), model("Bench", true), model("Squat", false))

        // Bench is bookmarked, so GONE here shows the horizontal layout hides the icon and not the
        // model's flag.
        assertEquals(android.view.View.GONE, rows[0].ivBookmark.visibility)
        // With two cards each one takes 85 % of the screen width; a screen 1080 px wide would give
        // (1080 × 0.85).toInt() = 918.
        assertEquals((com.seltafen.fitness.support.extension.getScreenWidth() * 0.85).toInt(), rows[0].root.layoutParams.width)
    }
}
