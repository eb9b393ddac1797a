/*
 * Edits the logged sets and notes of one exercise in a list screen. The factory packs the workout
 * bundle, exercise name and its position into arguments. viewInitialization reads them back,
 * routes adapter callbacks to the view model, observes its LiveData and then calls setUp. The
 * header buttons, onSave and onBackPressed either clear a pending deletion mark or leave the
 * screen. During a live workout they pop the parent fragment's manager, and otherwise the
 * activity's manager. The duringLiveWorkout flag also decides whether the shared repository copy
 * is cleared when the view is destroyed.
 */
package com.seltafen.fitness.ui.workout

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.seltafen.fitness.R
import com.seltafen.fitness.databinding.FragmentRepWeightEditBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.RepWeightEditCell
import com.seltafen.fitness.profile.SaveListener
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnAddSetClickListener
import com.seltafen.fitness.views.HeaderMediaModel
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutPassableBundle

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject

/**
 * The fragment is handed to the adapter as its first two arguments, so the list's add and save
 * actions arrive in onAddSet and onSave, which forward to the view model.
 */
class RepWeightEditFragment : BaseFragment<ExTrackerLogViewModel, FragmentRepWeightEditBinding>(),
    OnAddSetClickListener, SaveListener {

    companion object {
        /**
         * Argument key shared by instance and viewInitialization, and a missing value reads as
         * false.
         */
        const val KeyDuringLiveWorkout = "keyDuringLiveWorkout"
        /**
         * The string keys written here must match the ones read in viewInitialization. If they
         * differ, setUp is skipped or gets defaults: an empty exercise name and index 0.
         */
        fun instance(
            woBundle: WorkoutPassableBundle,
            selectedExercise: String,
            selectedGroupIndex: Int,
            exIndexInGroup: Int,
            duringLiveWorkout: Boolean = false,
        ): RepWeightEditFragment {
            val repWeightEditFragment = RepWeightEditFragment()

            val bundle = Bundle()
            bundle.putParcelable("workoutPassable", woBundle)
            bundle.putString("selected_exercise", selectedExercise)
            bundle.putInt("selected_group_index", selectedGroupIndex)
            bundle.putInt("selected_ex_index_in_group", exIndexInGroup)
            bundle.putBoolean(KeyDuringLiveWorkout, duringLiveWorkout)

            repWeightEditFragment.arguments = bundle
            return repWeightEditFragment
        }
    }

    override val viewModel by inject<ExTrackerLogViewModel>()

    /**
     * Stays false until viewInitialization reads the argument, so until then navigation and
     * cleanup behave as they do outside a live workout.
     */
    private var duringLiveWorkout = false
    private lateinit var repWeightViewModel: ExTrackerLogViewModel

    override fun getBindingView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentRepWeightEditBinding.inflate(inflater, container, false)

    /**
     * Requests portrait only when the current configuration is landscape, and a portrait start
     * leaves the requested orientation untouched. In live mode, leaving this screen calls
     * resetOrientation on the LiveWorkoutFragment host.
     */
    override fun onStart() {
        super.onStart()
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        repWeightViewModel = ViewModelProvider(this).get(ExTrackerLogViewModel::class.java)

        _binding?.let {
            setupHeader()
            it.root.setBackgroundColor(Colors.bg.secondary)
            it.recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // With no item animator, each submitted list redraws its rows without change
            // animations.
            it.recyclerView.itemAnimator = null
            // Each lambda sends one kind of edit to the view model and ignores cells of any other
            // type. The first takes title cells, the second, third and fifth take edit cells, and
            // the notes lambda passes its value straight through.
            val repWeightAdapter =
                RepWeightEditAdapter(this, this, {
                    when (it) {
                        is RepWeightExerciseTitleCell -> {
                            repWeightViewModel.onAltChangeDefault(it)
                        }
                        else -> {}
                    }
                }, { cell ->
                    when (cell) {
                        is RepWeightEditCell -> {
                            repWeightViewModel.onAltChangePerSet(cell)
                        }
                        else -> {}
                    }
                }, { cell ->
                    when (cell) {
                        is RepWeightEditCell -> {
                            repWeightViewModel.onLogValueChange(cell)
                        }
                        else -> {}
                    }
                }, {
                    repWeightViewModel.onNotesChange(it)
                }, { cell ->
                    when (cell) {
                        is RepWeightEditCell -> {
                            repWeightViewModel.onSetDelete(cell)
                        }
                        else -> {}
                    }
                })
            it.recyclerView.adapter = repWeightAdapter

            // With no arguments or no workout bundle, nothing is observed and setUp never runs, so
            // the list stays empty.
            arguments?.let { args ->
                val keyPassable = args.getParcelable<WorkoutPassableBundle>("workoutPassable")
                val selectedExercise = args.getString("selected_exercise", "")
                val selectedGroupIndex = args.getInt("selected_group_index")
                val selectedExIndexInGroup = args.getInt("selected_ex_index_in_group")

                duringLiveWorkout = args.getBoolean(KeyDuringLiveWorkout, false)

                if (keyPassable != null) {
                    repWeightViewModel.apply {
                        // Observed only to keep the mediator sources active
                        dayMediatorLiveData.observe(viewLifecycleOwner, Observer { })
                        dayWiseLiveData.observe(viewLifecycleOwner, Observer { })
                        // Each new cell list also refreshes the header's delete button from the
                        // view model's current deletion mark.
                        stateCellsLiveData.observe(viewLifecycleOwner, Observer { data ->
                            it.fdHeader.rightButtonVisibility(isMarkedForDeletion())
                            repWeightAdapter.submit(data)
                        })
                        exerciseNameLiveData.observe(viewLifecycleOwner, Observer { data ->
                            it.fdHeader.updateHeaderTitle(data)
                        })
                        loadDataLD.observe(viewLifecycleOwner, Observer {
                            // A null loading value counts as not loading.
                            showLoading(it ?: false)
                        })
                        // Runs last, after every observer is attached, with the live-workout flag
                        // read above.
                        setUp(
                            keyPassable,
                            selectedExercise,
                            selectedGroupIndex,
                            selectedExIndexInGroup,
                            isDuringLiveWorkout = duringLiveWorkout
                        )
                    }

                }
            }
        }

    }

    private fun setupHeader() {
        // Returns early when the binding is already gone.
        val viewBinding = _binding ?: return

        viewBinding.fdHeader.apply {
            this.setTopLevelViewRef(viewBinding.recyclerView, requireActivity())
            setHeaderModel(
                HeaderMediaModel.getHeaderModel(
                    requireContext().keyToString(
                        "exerciseLogTitle", R.string.exerciseLogTitle
                    )
                ), Colors.bg.secondary, Colors.bg.default, Colors.bg.separator, false
            )
            // When a set is marked, back only cancels the mark, and a second press leaves. In live
            // mode it defers to onBackPressed, which also resets the host's orientation.
            setLeftButton(com.seltafen.fitness.ui.R.drawable.ic_back) {
                if (repWeightViewModel.isMarkedForDeletion()) {
                    repWeightViewModel.unMarkDeletion()
                } else {
                    if (duringLiveWorkout) {
                        onBackPressed()
                    } else {
                        activity?.supportFragmentManager?.popBackStack()
                    }
                }
            }
            // Deletes whatever the view model currently has marked.
            setRightButton(R.drawable.ic_fd_toolbar_delete) {
                repWeightViewModel.deleteSet()
            }
        }
    }

    override fun onAddSet() {
        repWeightViewModel.onAddSet()
    }

    /**
     * Saves first and then leaves the screen. In live mode, a LiveWorkoutFragment parent receives
     * the log key before this fragment is popped from the parent's manager.
     */
    override fun onSave() {
        repWeightViewModel.save()

        if (duringLiveWorkout) {
            (parentFragment as? LiveWorkoutFragment)?.onLogsSaved(
                repWeightViewModel.logKey()
            )
            // Without a parent fragment, the host is the fragment in the activity's
            // workout_details container. Orientation is reset only when that host is a
            // LiveWorkoutFragment.
            val hostFragment = parentFragment ?: requireActivity().supportFragmentManager.findFragmentById(R.id.workout_details)

            if (hostFragment is LiveWorkoutFragment) {
                hostFragment.resetOrientation()
            }
            parentFragmentManager.popBackStack()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }


    /**
     * Same steps as the header's back button, which calls this in live mode.
     */
    fun onBackPressed() {
        if (repWeightViewModel.isMarkedForDeletion()) {
            repWeightViewModel.unMarkDeletion()
        } else {
            if (duringLiveWorkout) {

                val hostFragment = parentFragment ?: requireActivity().supportFragmentManager.findFragmentById(R.id.workout_details)

                if (hostFragment is LiveWorkoutFragment) {
                    hostFragment.resetOrientation()
                }
                parentFragmentManager.popBackStack()
            } else {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The shared repository copy is cleared only outside a live workout. During one it stays
        // in place for the live-workout screen.
        if (!duringLiveWorkout) {
            WorkoutDayWiseRepository.localCopy = null
        }
    }
}
