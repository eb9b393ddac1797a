/*
 * Shows a list of workout cards passed in through fragment arguments, optionally topped by one
 * cell that joins the inline tags, and opens the workout detail screen when a card is tapped. The
 * companion's instance packs the cells, date, day id, source, title, program meta and tags into a
 * Bundle. viewInitialization reads them back, builds the header and adapter, and rebuilds the list
 * whenever the view model's aggregate data emits. onCellSelected reads the same arguments again to
 * build a WorkoutPassableBundle for the detail activity, so the keys written in instance must
 * match the keys read here.
 */
package com.seltafen.fitness.ui.home.cardView

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentWorkoutListBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.cell.homeActivity.getChallengeMetaList
import com.seltafen.fitness.modules.home.dashboard.DashboardInlineTagCell
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.modules.home.viewmodel.WorkoutListViewModel
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.fitness.support.utils.camelCase
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.cardView.adapter.WorkoutListAdapter
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.fitness.views.HeaderMediaModel
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.domain.WorkoutSource
import com.seltafen.repository.platform.data.domain.config.dashboard.SectionType
import com.seltafen.repository.platform.data.domain.program.ProgramMeta

import org.koin.androidx.viewmodel.ext.android.viewModel

class WorkoutListFragment : BaseFragment<WorkoutListViewModel, FragmentWorkoutListBinding>(),
	OnCellSelectListener {
	override val viewModel: WorkoutListViewModel by viewModel()
	/**
	 * Filled from the arguments in viewInitialization before addInlineTagCell first runs; while it
	 * is null or empty, no tag cell is added.
	 */
	private var inlineTags: ArrayList<String>? = null

	override fun getBindingView(
		inflater: LayoutInflater,
		container: ViewGroup?
	): FragmentWorkoutListBinding = FragmentWorkoutListBinding.inflate(inflater, container, false)

	override fun viewInitialization(view: View) {
		super.viewInitialization(view)
		// If the binding is gone, nothing is set up: no header, adapter or observer.
		val binding = _binding ?: return

		val cellList =
			requireArguments().getParcelableArrayList<WorkoutCardCell>(KEY_WORKOUT_CELLS)
		inlineTags = requireArguments().getStringArrayList(KEY_INLINE_TAGS)
		// A missing date becomes an empty string here, while onCellSelected falls back to todayId
		// instead.
		val selectedDate = requireArguments().getString("selectedDate") ?: ""

		binding.root.setBackgroundColor(Colors.bg.primary)
		val title = arguments?.getString("bundleTitle")
		setupHeader(title ?: requireContext().keyToString("workouts", R.string.workouts), true)

		val workoutCardAdapter = WorkoutListAdapter(this)
		workoutCardAdapter.setData(addInlineTagCell(cellList?.toMutableList()))
		binding.recyclerView.adapter = workoutCardAdapter

		// The emitted value is ignored; each emission passes the same cellList to updateList and
		// then gives the adapter a fresh list with the tag cell prepended again. Nothing happens
		// when no cells were passed.
		viewModel.workoutAggregateLiveData.observe(
			viewLifecycleOwner
		) { _ ->
			if (cellList != null) {
				viewModel.updateList(selectedDate, cellList)
				workoutCardAdapter.setData(addInlineTagCell(cellList.toMutableList()))
			}
		}
	}

	// Prepends a cell showing the sorted inline tags joined by bullets
	fun addInlineTagCell(cells: List<Cell>?): MutableList<Cell> {
		val list = mutableListOf<Cell>()
		cells?.let { list.addAll(it) }
		inlineTags?.let {
			if (it.isNotEmpty()) {
				// For example, tags ["yoga", "core"] sort to ["core", "yoga"]; the first item
				// stays alone as its camel-cased form, and each later item is appended after a
				// space, the bullet string and a space.
				val tag = it
					.sorted()
					.fold("") { acc, item ->
						if (acc.isEmpty()) item.camelCase()
						else acc + " " + getString(R.string.bullet) + " " + item.camelCase()
					}
				// Index 0 puts the tag cell above every workout card.
				list.add(0, DashboardInlineTagCell(SectionType.Workouts.type, 0, 0, tag))
			}
		}
		return list
	}

	private fun setupHeader(title: String, canGoBack: Boolean) {
		val binding = _binding ?: return
		with(binding.fdHeader) {
			setTopLevelViewRef(binding.recyclerView, requireActivity())
			setHeaderModel(
				HeaderMediaModel.getHeaderModel(title), Colors.bg.secondary,
				Colors.bg.default
			)
			// viewInitialization always passes true, so the back button is always shown.
			if (canGoBack) {
				setLeftButton(R.drawable.ic_fd_back) {
					activity?.onBackPressed()
				}
			}
		}
	}

	companion object {
		const val KEY_WORKOUT_CELLS = "key_workout_cells"
		const val KEY_INLINE_TAGS = "key_inline_tags"
		fun instance(
			cells: ArrayList<WorkoutCardCell>,
			selectedDate: String,
			dayId: String,
			source: String,
			title: String,
			programMeta: ProgramMeta?,
			isFromLastWeek: Boolean = false,
			inlineTags: ArrayList<String>?
		): WorkoutListFragment {
			// The arguments are set before the fragment is attached, so requireArguments in
			// viewInitialization finds them.
			return WorkoutListFragment().apply {
				val b = Bundle()
				b.putParcelableArrayList(KEY_WORKOUT_CELLS, cells)
				b.putString("selectedDate", selectedDate)
				b.putString("dayId", dayId)
				b.putString("workoutSource", source)
				b.putString("bundleTitle", title)
				b.putParcelable("program_meta", programMeta)
				b.putBoolean("last_week", isFromLastWeek)
				b.putStringArrayList(KEY_INLINE_TAGS, inlineTags)
				arguments = b
			}
		}
	}

	override fun onCellSelected(cell: Cell) {
		val date = arguments?.getString("selectedDate") ?: todayId()
		val launchSource = arguments?.getString("workoutSource") ?: WorkoutSource.EXPLORE.value
		val workoutDayId = arguments?.getString("dayId")
		// Expects the selected cell to be a WorkoutCardCell; any other Cell type throws
		// ClassCastException here.
		val workoutCard = cell as WorkoutCardCell
		val workoutCardIntent =
			Intent(requireActivity(), WorkoutDetailActivity::class.java)
		val meta: ProgramMeta? = arguments?.getParcelable("program_meta")
		// The challenge metadata lookup always uses the SCHEDULE source, whatever launchSource
		// holds.
		val challengeMetaList =
			getChallengeMetaList(
				date,
				workoutCard.sourceSlot,
				WorkoutSource.SCHEDULE.value
			)
		val passable = WorkoutPassableBundle(
			workoutCard.id,
			workoutDayId ?: ""
		).apply {
			baseWorkout = workoutCard.workout
			woType = workoutCard.workout.type
			selectedDate = date
			source = launchSource
			// source keeps the value from the arguments, while the bundle's own launchSource is
			// always EXPLORE.
			this.launchSource = WorkoutSource.EXPLORE.value
			alternateWorkouts = workoutCard.alts?.map { it.workout } ?: listOf()
			// Turns the optional program meta into a list of zero or one element.
			programMetaList = if (meta == null) listOf() else listOf(meta)
			keyThumbnail = workoutCard.bgUrl
			selectedAlternate = workoutCard.selectedAltIndex
			this.challengeMetaList = challengeMetaList
		}
		// The detail activity receives everything through this single extra.
		workoutCardIntent.putExtra("workoutPassable", passable)
		startActivity(workoutCardIntent)
	}
}
