/*
 * Shows the live workout's steps as ViewPager2 pages. Each page is keyed by its cell's hashCode.
 * update swaps in a new list and redraws every page.
 */
package com.seltafen.fitness.ui.workout

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.R
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme
import com.seltafen.fitness.ui.cell.Cell

/** The live workout's pages: an exercise page per exercise cell, a rest page per rest. */
class WorkoutPagerAdapter(private val cells: ArrayList<Cell>, fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = cells.size

    /**
     * FragmentStateAdapter keeps fragments by these ids, so containsItem must compute them the
     * same way for fragments of removed cells to be dropped.
     */
    override fun getItemId(position: Int) = cells[position].hashCode().toLong()

    override fun containsItem(itemId: Long) = cells.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
        if (cells[position] is RestCell) RestPageFragment() else ASExerciseFragment.instance(position)

    fun update(list: List<Cell>) {
        // cells is the list passed to the constructor, so clearing it changes that list for anyone
        // else holding it.
        cells.clear()
        cells.addAll(list)
        notifyDataSetChanged()
    }
}

/** A rest between exercises: the word and the time left. */
class RestPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            textSize = 32f
            setTextColor(Colors.fg.primary(Theme.workoutTheme))
            text = getString(R.string.rest)
            (parentFragment as? LiveWorkoutFragment)?.liveViewModel?.restTimerLiveData?.observe(viewLifecycleOwner) {
                text = "${getString(R.string.rest)}\n${formatMinutesOfExercise(it ?: 0)}"
            }
        }
}
