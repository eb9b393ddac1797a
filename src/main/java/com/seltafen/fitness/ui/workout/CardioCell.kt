/*
 * Turns a workout into its ordered cardio segments and shows each segment as one swipeable page.
 * CardioCell.of flattens the workout into cells. CardioPagerAdapter owns the cell list and gives
 * each position's cell to a new CardioPageFragment. That fragment renders the title, the duration
 * and the intensity as one centred text. update replaces the adapter's list in place and redraws
 * every page.
 */
package com.seltafen.fitness.ui.workout

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme
import com.seltafen.repository.data.CardioWorkout
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.duration

/** One segment of a cardio workout ("warm_up", "high_intensity", ...) and its length. */
data class CardioCell(val type: String, val cardioWorkout: CardioWorkout?) : com.seltafen.fitness.ui.cell.Cell {
    /**
     * Splits on underscores and capitalises each word's first character, e.g. "high_intensity"
     * becomes "High Intensity" and "cool_down" becomes "Cool Down".
     */
    fun title(context: Context): String = type.split("_").joinToString(" ") { it.replaceFirstChar(Char::uppercase) }

    companion object {
        /** A workout's segments in order: warm-up, the intervals round by round, cool-down; LISS is one block. */
        fun of(workout: Workout): List<CardioCell> {
            val cells = arrayListOf<CardioCell>()
            workout.warmUp?.let { cells.add(CardioCell("warm_up", it)) }
            // A "liss" workout adds its steady state once, as given, and ignores any
            // high-intensity part. Any other subtype repeats the pair once per round; a null, zero
            // or negative rounds value counts as 1.
            if (workout.subType == "liss") workout.steadyState?.let { cells.add(CardioCell("steady_state", it)) }
            else repeat(workout.rounds?.takeIf { it > 0 } ?: 1) {
                // With rounds = 3 and both parts present, this yields HI, SS, HI, SS, HI, SS. Each
                // copy carries rounds = 1, so each cell describes a single round.
                workout.highIntensity?.let { cells.add(CardioCell("high_intensity", it.copy(rounds = 1))) }
                workout.steadyState?.let { cells.add(CardioCell("steady_state", it.copy(rounds = 1))) }
            }
            // A workout with none of these parts yields an empty list.
            workout.coolDown?.let { cells.add(CardioCell("cool_down", it)) }
            return cells
        }
    }
}

/** The cardio pages: one per segment, its name and length. */
class CardioPagerAdapter(private val cells: ArrayList<CardioCell>, fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = cells.size

    /**
     * The cell is set on the new instance right after construction, before its onCreateView reads
     * it.
     */
    override fun createFragment(position: Int): Fragment = CardioPageFragment().also { it.cell = cells[position] }

    fun update(list: List<CardioCell>) {
        cells.clear()
        cells.addAll(list)
        // The whole list is swapped, so every page is invalidated rather than diffed.
        notifyDataSetChanged()
    }
}

class CardioPageFragment : Fragment() {
    var cell: CardioCell? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            textSize = 28f
            setTextColor(Colors.fg.primary(Theme.Style.Dark))
            // Three lines: the title, the duration as mm:ss (a missing workout shows "00:00"), and
            // the intensity or an empty line. A null cell leaves the text empty.
            text = cell?.let { "${it.title(context)}\n${formatMinutesOfExercise(it.cardioWorkout?.duration() ?: 0)}\n${it.cardioWorkout?.intensity.orEmpty()}" }
        }
}
