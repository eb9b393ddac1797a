/*
 * Builds a bottom sheet in code: a column with the name, the side and the picture. It fills them
 * from the exercise document whose path instance put in the arguments. The views are returned at
 * once and filled in when the repository's LiveData delivers.
 */
package com.seltafen.fitness.ui.workout.exercisedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltafen.repository.core.ExerciseRepository

/** An exercise's sheet: its name, side and picture, read by its document path. */
class ExerciseDetailSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        val name = TextView(requireContext()).apply { textSize = 20f }
        val side = TextView(requireContext())
        val image = ImageView(requireContext()).apply { adjustViewBounds = true }
        listOf(name, side, image).forEach(column::addView)
        // Without a path the sheet shows its empty views.
        val path = arguments?.getString("path") ?: return column
        // Observing with viewLifecycleOwner stops updates once the sheet's view is destroyed. A
        // resource without data leaves the views as they were.
        ExerciseRepository.get(path).observe(viewLifecycleOwner) { resource ->
            val exercise = resource.data()?.exDetail ?: return@observe
            name.text = exercise.nameLocalized
            side.text = exercise.side.orEmpty()
            // With no thumbnail the image stays empty. Glide is bound to this fragment, so the
            // load stops with it.
            exercise.thumbnail?.let { Glide.with(this).load(it).into(image) }
        }
        return column
    }

    companion object {
        fun instance(path: String) = ExerciseDetailSheetFragment().apply { arguments = Bundle().apply { putString("path", path) } }
    }
}
