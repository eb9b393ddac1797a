/*
 * Shows the logged sets of one exercise from a live workout in a bottom sheet. It works out which
 * cell to show from the optional index argument, reads that cell's history from the
 * LiveWorkoutViewModel it shares with the host fragment, and adds one row per set to
 * logsContainer. Each row's text comes from getSetInfoSpannedText, which reads the tracker types
 * from the history id or from the set itself. Closing the sheet asks the view model to resume the
 * workout, unless the graph button was tapped first.
 */
package com.seltafen.fitness.ui.workout

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.common.framents.BaseBottomSheetFragment
import com.seltafen.fitness.databinding.DialogExerciseLogHistoryBinding
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.WorkoutAppearance
import com.seltafen.fitness.theme.setContent
import com.seltafen.fitness.theme.setContents
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.repository.data.ExLogs
import com.seltafen.repository.prefs.AppPreference
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.android.ext.android.inject

class LogHistorySheetFragment : BaseBottomSheetFragment<DialogExerciseLogHistoryBinding>(),
    FragmentNavigation {

    val appPreference : AppPreference by inject()
    var liveViewModel: LiveWorkoutViewModel? = null
    /**
     * Only the graph button sets this to false, so onDismiss then skips requestResume and the
     * graph request takes over.
     */
    private var shouldResumeWorkout = true
    override fun getBindingView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogExerciseLogHistoryBinding {
        return DialogExerciseLogHistoryBinding.inflate(inflater, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The sheet's behaviour is attached to the parent of this fragment's root view, not the
        // root itself. Expanding it here opens the sheet at full height instead of the collapsed
        // peek.
        val bottomSheet = requireView().parent as View
        BottomSheetBehavior.from(bottomSheet).apply {
            maxWidth = ViewGroup.LayoutParams.MATCH_PARENT
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var parentFragment = parentFragment

        // When there is no parent fragment, the fragment in R.id.workout_details is used instead,
        // so both screens get the same view model instance. If neither exists, the !! on the next
        // call throws.
        if (parentFragment == null) {
            parentFragment = requireActivity().supportFragmentManager.findFragmentById(R.id.workout_details)
        }

        // _binding is null once the view is destroyed, so the setup stops here without touching
        // any views.
        val binding = _binding ?: return

        liveViewModel =
            ViewModelProviders.of(
                parentFragment!!,
                LiveWorkoutViewModel.PrefViewModelFactory(
                    requireActivity().application,
                    appPreference
                )
            ).get(LiveWorkoutViewModel::class.java)

        binding.root.setBackgroundColor(Colors.bg.popup)

        binding.headerContainer.setBackgroundColor(Colors.bg.popup)

        // -1 means no index was given. instance() only writes this argument when a cellIndex is
        // passed in.
        val index = arguments?.getInt(KeyCellIndex, -1) ?: -1

        // Without an explicit index, fall back to the next exercise cell
        val cellIndex = if (index < 0) {
            liveViewModel?.nextExerciseCell?.let { liveViewModel?.indexOfCell(it) } ?: -1
        } else index

        // With a usable index, the history comes from that cell. If the index is still -1 because
        // no next exercise cell was found, a rest cell shows the upcoming exercise's history and
        // any other cell shows the current exercise's history.
        val history = if (cellIndex < 0) {
            if (liveViewModel?.activeCell is RestCell) {
                liveViewModel?.getNextExerciseLogHistory()
            } else liveViewModel?.getExerciseLogHistory()
        } else liveViewModel?.getExerciseHistory(cellIndex)

        history?.let {

            it.exInfo.log?.forEachIndexed { index, logs ->
                val recordLog =
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.item_log_history_set, binding.logsContainer, false)

                recordLog.findViewById<TextView>(R.id.setTitle).setContent(
                    TextContent("${index + 1}.", Appearance.form.labelHeavy, Colors.fg.gray)
                )

                // The id is split on ':'. Its first part is the exercise key and its last part is
                // the default tracker type. For example, "a:b" gives key "a" and type "b", while
                // an id with no colon gives the whole string for both.
                val trackerList = history.exInfoId.split(":")

                trackerList.firstOrNull()?.let {
                    trackerList.lastOrNull()?.let { type ->
                        val setText =
                            getSetInfoSpannedText(it,type, logs)

                        recordLog.findViewById<TextView>(R.id.setInfo)
                            .setContents(*setText.toTypedArray())
                    }
                }



                binding.logsContainer.addView(recordLog)
            }
            binding.updatedOnTitle.setContent(TextContent(requireContext().keyToString("updatedOn", com.seltafen.fitness.ui.R.string.updatedOn),Appearance.detail.info, Colors.fg.gray))


            it.exInfo.startTime?.let { date ->

                binding.updatedOnTv.setContent(TextContent(DateHelper.format(date.toDate(), "dd MMM yyyy"),Appearance.detail.infoHeavy, Colors.fg.dark))
            }

            binding.titleTv.setContent(TextContent(it.exName, Appearance.detail.title, Colors.fg.primary))

            val notes = it.notes

            // The notes view is hidden when the notes are null or empty, but its text is still set
            // either way.
            Visibility(!notes.isNullOrEmpty(), binding.tvNotes)
            
            binding.tvNotes.setContent(TextContent(notes,Appearance.detail.featureSmall, Colors.fg.dark))
            
            // The graph button shows only when the view model has max data for cellIndex, and
            // cellIndex may still be -1 at this point.
            Visibility(liveViewModel?.getDateToExMax(cellIndex) != null, binding.ctaGraph)

            binding.ctaGraph.setTint(Colors.iconTint)
            binding.ctaGraph.setOnClickListener {
                liveViewModel?.requestExerciseGraph(cellIndex)
                shouldResumeWorkout = false
                dismiss()
            }
        }
    }

    /**
     * Builds the styled pieces for one set: the primary tracker's value and unit, then a bullet
     * with the secondary tracker's value and unit, then the set's exercise name when it differs
     * from primaryExKey.
     */
    private fun getSetInfoSpannedText(primaryExKey : String, type: String, exLog : ExLogs): List<TextContent> {
        var trackerType = exLog.ref_type


        // A set's own ref_type takes priority over the exercise-level type. "_w_" separates the
        // two tracker names, so "x_w_y" gives primary "x" and secondary "y", while "x" gives a
        // primary tracker only.
        val tracker = if (!trackerType.isNullOrBlank()) {
            trackerType.split("_w_")
        } else type.split("_w_")

        val primary = tracker.firstOrNull()
        val secondary = tracker.getOrNull(1)

        if (primary == null) {
            return emptyList()
        }

        val primaryTracker = ExTracker.getTrackerType(requireContext(), primary)
        val secondaryTracker = secondary?.let {
            ExTracker.getTrackerType(requireContext(), it)
        }


        // The returned pair holds the number text first and the unit text second, so the two can
        // be styled differently.
        val primaryTrackerValue = primaryTracker.getValueFromHistory(exLog)

        val spannedStringsList: MutableList<TextContent> = mutableListOf()

        spannedStringsList.add(
            TextContent(primaryTrackerValue.first, WorkoutAppearance.summary.number2, Colors.fg.primary)
        )

        spannedStringsList.add(
            TextContent(primaryTrackerValue.second, Appearance.form.unit, Colors.fg.primary)
        )

        if (secondaryTracker != null) {

            val secondaryTrackerValue = secondaryTracker.getValueFromHistory(exLog)

            spannedStringsList.add(
                TextContent(
                    getString(R.string.bullet),
                    WorkoutAppearance.summary.number2,
                    Colors.fg.primary
                )
            )

            spannedStringsList.add(
                TextContent(
                    secondaryTrackerValue.first,
                    WorkoutAppearance.summary.number2,
                    Colors.fg.primary
                )
            )

            spannedStringsList.add(
                TextContent(secondaryTrackerValue.second, Appearance.form.unit, Colors.fg.primary)
            )
        }

        // The name is added only when the set has an eid, that eid differs from the exercise key,
        // and the name is not blank.
        if (!exLog.eid.isNullOrBlank() && primaryExKey != exLog.eid && !exLog.name.isNullOrBlank()) {
            spannedStringsList.add(TextContent(exLog.name, Appearance.form.label, Colors.fg.gray))
        }
        return spannedStringsList
    }

    companion object {
        const val KeyCellIndex: String = "keyCellIndex"
        /**
         * Passing null leaves the arguments unset, so the sheet falls back to the next exercise
         * cell.
         */
        fun instance(cellIndex: Int? = null): LogHistorySheetFragment {
            return LogHistorySheetFragment().apply {
                if (cellIndex != null) {
                    arguments = bundleOf(KeyCellIndex to cellIndex)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resuming is skipped when the graph button closed the sheet.
        if(shouldResumeWorkout)
            liveViewModel?.requestResume()
    }
}
