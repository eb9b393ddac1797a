package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.RestAfter
import com.seltafen.fitness.modules.workout.WorkoutDetailCardFooterCell
import com.seltafen.fitness.modules.workout.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.modules.workout.WorkoutDetailCardSeperatorCell
import com.seltafen.fitness.modules.workout.WorkoutDetailExerciseSeparatorCell
import com.seltafen.fitness.modules.workout.WorkoutDetailSegmentHeaderCell
import com.seltafen.fitness.modules.workout.WorkoutUserRepCell
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.data.ExerciseTypeWo

class LiveWorkoutViewModel : BaseWorkoutViewModel(), IRDPlaybackSession, IWebVideoCastSession {
    private val stateCells: ArrayList<BaseExCell> = ArrayList()

    /**
     * Flattens state cells into advance-mode rows. Each woGroup becomes one card, spaced by
     * separators and ordered by first appearance. Each card holds an optional segment header, the
     * card header, optional notes, rep cells with any rests between them, and an optional trailing
     * rest footer.
     */
    private fun makeAdvanceModeCells(stateCells: List<BaseExCell>): List<Cell> {
        val list = mutableListOf<Cell>()
        val activeCell = getActiveCell()

        list.add(WorkoutDetailCardSeperatorCell(R.dimen.dimen_30))
        // Group cells by woGroup and process each group
        stateCells.groupBy { it.woGroup }.forEach { group ->
            val groupCells = group.value.filterIsInstance<ExerciseCell>()
            // A null flag is treated as disabled.
            val restAfterCircuitEnable = group.key.restAfterCircuitEnable ?: false
            // True only when at least one circuit rest is positive. A null list or an all-zero
            // list gives false.
            val hasCircuitRests =
                group.key.restAfterCircuit?.filter { p -> p > 0 }?.isNotEmpty() == true
            // The header shows 0 when sets() is null.
            val repsTotal = group.key.sets() ?: 0
            val headerCell = WorkoutDetailCardHeaderCell(
                repsTotal = repsTotal,
                type = group.key.type,
                duration = group.key.duration
            )

            // Set-style types are worded as "sets", all others as "rounds". A null sets() count
            // picks the quantity-1 form.
            val isSet = ExerciseTypeWo.from(group.key.type ?: "")?.segmentConfig()?.isSet() == true
            val roundPlural = if (isSet) getApp().resources.getQuantityString(
                R.plurals.sets,
                group.key.sets() ?: 1
            ) else getApp().resources.getQuantityString(R.plurals.rounds, group.key.sets() ?: 1)
            // Always the quantity-1 form, paired with the plural in footers.
            val roundSingularPlural = if (isSet) getApp().resources.getQuantityString(
                R.plurals.sets,
                1
            ) else getApp().resources.getQuantityString(R.plurals.rounds, 1)
            // Group by exerciseIndex and create WorkoutUserRepCell objects
            val userSetCells = groupCells.groupBy { it.exerciseIndex }.mapNotNull { indexGroup ->
                val first = indexGroup.value.firstOrNull()
                // Only the first cell for each exerciseIndex becomes a rep cell. Cells without a
                // refPath map to null and are dropped by mapNotNull.
                first?.let { exerciseCell ->
                    val exercise = exerciseCell.exercise
                    val refPath = exercise?.refPath
                    if (!refPath.isNullOrBlank()) {
                        val setDetail = exerciseCell.exerciseWrap?.exDetail
                        val alternateWid = exerciseCell.exerciseWrap?.id
                        val exTrackerPrimarySuffix =
                                ExTracker.getExTrackerPrimary(getApp(), exercise)
                        val exTrackerSecondarySuffix =
                            ExTracker.getExTrackerSecondary(getApp(), exercise)
                        val exTrackerPrimary: Pair<String, String> =
                            exTrackerPrimarySuffix.groupDisplayValue()
                        var exTrackerSecondary: Pair<String, String>? =
                            exTrackerSecondarySuffix?.groupDisplayValue()
                        val currentRm = WorkoutUtils.getCurrentRM(refPath)
                        val rmValue = currentRm?.value ?: 0.0
                        // When the secondary tracker is RM and a positive current RM exists, it is
                        // shown as a weight tracker. The value is relabelled as "<weight unit>
                        // (<oneRMUnit>)", and the weight tracker's group is kept.
                        if (exTrackerSecondarySuffix is ExTracker.RM) {
                            if (rmValue > 0) {
                                val weight = ExTracker.getTrackerType(
                                    getApp(),
                                    ExerciseTypeKeys.WEIGHT.value,
                                    exercise,
                                )
                                exTrackerSecondary = weight.groupDisplayValue()
                                exTrackerSecondary = exTrackerSecondary.first to
                                    "${localUnit("weight")} (${getApp().keyToString("oneRMUnit", R.string.oneRMUnit)})"
                            }
                        }
                        // The exercise's own side wins over the set detail's. The value "none" is
                        // shown as empty.
                        val exSide = exercise.side ?: setDetail?.side
                        val side = if (exSide == "none") "" else exSide
                        val loggedPrimary: MutableList<Pair<String, String>> = arrayListOf()
                        val loggedSecondary: MutableList<Pair<String, String>> = arrayListOf()
                        val selectedExercise: MutableList<String> = arrayListOf()
                        val name = setDetail?.nameLocalized
                        val gifUrl = setDetail?.thumbnail
                        var isExecuted = false

                        WorkoutDayWiseRepository.localCopy?.dayWise?.log?.let { logMap ->
                            var keyS = "$refPath:group${exerciseCell.groupIndex}"
                            if (exerciseCell.exerciseRepeatIndex > 0) {
                                keyS = "$keyS:${exerciseCell.exerciseRepeatIndex}"
                            }
                            val logs = logMap[keyS]
                            // An AMRAP entry counts as executed once any log is completed. Other
                            // types need at least as many completed logs as the group's sets, and
                            // a null sets count is taken as 0.
                            if (group.key.type == WorkoutSetType.AMRAP.value) {
                                isExecuted = logs?.any { p -> p.completed } == true
                            } else {
                                val logDone = logs?.count { p -> p.completed } ?: 0
                                val set = group.key.sets ?: 0
                                isExecuted = logDone >= set
                            }

                            loggedPrimary.addAll(
                                exTrackerPrimarySuffix.getLoggedDisplayPairs(logs)
                            )

                            exTrackerSecondarySuffix?.getLoggedDisplayPairs(logs)
                                ?.let { loggedSecondary.addAll(it) }

                            // Adds one entry per log, keeping positions aligned with the logs. The
                            // entry is blank when the log has no eid or uses the wrap's own id,
                            // and is the logged name otherwise.
                            logs?.forEach { log ->
                                val eid =
                                    if (log.eid.isNullOrEmpty() || log.eid == alternateWid) "" else log.name
                                        ?: ""
                                selectedExercise.add(eid)
                            }

                            // Clear if all sameId selected
                            val ids =
                                logs?.map { if (it.eid.isNullOrEmpty()) alternateWid else it.eid }?.toSet()
                            // Logs with an empty eid count as the wrap id. When the logs resolve
                            // to at most one distinct id, or there are no logs, no per-set names
                            // are shown.
                            if (ids.isNullOrEmpty() || ids.size == 1) {
                                selectedExercise.clear()
                            }

                            val names = logs?.map { it.name }?.toSet()
                            if (names?.size == 1 && !names.first().isNullOrEmpty()) {
                                names.first()
                            }
                        }

                        // History is looked up by the cell's position in state, not by
                        // exerciseIndex.
                        val cellIndex = indexOfCell(exerciseCell)
                        val hasHistory = getExerciseHistory(cellIndex) != null

                        WorkoutUserRepCell(
                            exercisesGifUrl = gifUrl,
                            exercisesName = name,
                            exercisesType = exercise.type,
                            primaryGroup = exTrackerPrimary.first,
                            primaryValue = exTrackerPrimary.second,
                            secondaryGroup = exTrackerSecondary?.first,
                            secondaryValue = exTrackerSecondary?.second,
                            side = side,
                            refPath = refPath,
                            executed = loggedPrimary,
                            executedSecondary = loggedSecondary,
                            selectedExerciseName = selectedExercise,
                            exerciseIndex = exerciseCell.groupIndex,
                            showSideDetail = false,
                            workoutSetInfo = group.key,
                            repeatIndex = exerciseCell.exerciseRepeatIndex,
                            isAdvanceMode = true,
                            showHistory = hasHistory,
                            hasAlternatives = exerciseCell.hasAlternates(),
                            isExecuted = isExecuted,
                            isActive = activeCell is ExerciseCell && activeCell.logKey() == exerciseCell.logKey()
                        )
                    } else {
                        null
                    }
                }
            }

            // The segment header is added only when the group has a non-empty title or
            // description.
            val seenTitle = group.key.title
            val seenDescription = group.key.description
            // Build the group
            if (!seenTitle.isNullOrEmpty() || !seenDescription.isNullOrEmpty())
                list.add(
                    WorkoutDetailSegmentHeaderCell(
                        seenTitle ?: "",
                        seenDescription ?: ""
                    )
                )

            list.add(headerCell)
            list.add(WorkoutDetailExerciseSeparatorCell(null))
            // Blank notes add no separator.
            group.key.localizedNotes?.takeIf { it.isNotBlank() }?.let {
                list.add(WorkoutDetailExerciseSeparatorCell(it))
            }

            when (group.key.restAfter) {
                RestAfter.EXERCISE.value -> {
                    val exerciseMetaList = group.key.exerciseMetaList
                    exerciseMetaList?.forEachIndexed { index, exercise ->
                        val exCell = userSetCells.getOrNull(index)
                        if (exCell != null) {
                            list.add(exCell)
                            // Between-exercise rest is only added before the next exercise. The
                            // rest after the last one is handled by the trailing-rest block below.
                            if (index != exerciseMetaList.lastIndex) {
                                val positiveRests =
                                    exercise.rest?.filter { p -> p > 0 }?.isNotEmpty() == true
                                if (positiveRests) {
                                    list.add(WorkoutDetailExerciseSeparatorCell(null))
                                    // All rest values are shown, including zeros, joined as a
                                    // range, e.g. [30, 0, 45] becomes "30 - 0 - 45".
                                    val restSeconds = exercise.rest?.joinToString(" - ")
                                    val roundProperty = roundPlural to roundSingularPlural
                                    list.add(
                                        WorkoutDetailCardFooterCell(
                                            restSeconds,
                                            false,
                                            null,
                                            roundProperty,
                                            true,
                                            isActive = activeCell is RestCell && activeCell.exKey == exCell.logKey(),
                                            exKey = exCell.logKey()
                                        ),
                                    )
                                } else {
                                    list.add(WorkoutDetailExerciseSeparatorCell(null))
                                }
                            }
                        }
                    }
                }

                else -> {
                    // Without per-exercise rest, exercises are separated by plain separators, with
                    // none after the last.
                    userSetCells.forEachIndexed { index, cell ->
                        list.add(cell)
                        if (index != userSetCells.lastIndex) {
                            list.add(WorkoutDetailExerciseSeparatorCell(null))
                        }
                    }
                }
            }

            // Second pass adds the rest footer that trails the whole group.
            when (group.key.restAfter) {
                RestAfter.SET.value -> {
                    // Last rep cell added so far, possibly from an earlier group
                    val exerciseKey = list.filterIsInstance<WorkoutUserRepCell>().lastOrNull()?.logKey()
                    val positiveGroupRests =
                        group.key.rest?.filter { p -> p > 0 }.isNullOrEmpty().not()
                    val positiveRestGroup = positiveGroupRests
                    if (positiveRestGroup) {
                        list.add(WorkoutDetailExerciseSeparatorCell(null))
                        val restSecond = group.key.rest?.joinToString(" - ") ?: ""
                        // Circuit rest is passed only when enabled and at least one of its values
                        // is positive.
                        val restRoundSecond =
                            if (restAfterCircuitEnable && hasCircuitRests) group.key.restAfterCircuit?.joinToString(
                                " - "
                            ) else null
                        val roundProperty = roundPlural to roundSingularPlural
                        list.add(
                            WorkoutDetailCardFooterCell(
                                restSecond,
                                restAfterCircuitEnable,
                                restRoundSecond,
                                roundProperty,
                                false,
                                isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                exKey = exerciseKey
                            ),
                        )
                    } else {
                        // With no positive per-set rest, a footer is still shown when circuit rest
                        // is enabled and positive. Its set-rest slot is left null.
                        if (restAfterCircuitEnable && hasCircuitRests) {
                            list.add(WorkoutDetailExerciseSeparatorCell(null))
                            val restRoundSecond =
                                group.key.restAfterCircuit?.joinToString(" - ")
                            val roundProperty = roundPlural to roundSingularPlural
                            list.add(
                                WorkoutDetailCardFooterCell(
                                    null,
                                    false,
                                    restRoundSecond,
                                    roundProperty,
                                    false,
                                    isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                    exKey = exerciseKey
                                ),
                            )
                        }
                    }
                }

                RestAfter.EXERCISE.value -> {
                    // Last rep cell added so far, possibly from an earlier group
                    val exerciseKey = list.filterIsInstance<WorkoutUserRepCell>().lastOrNull()?.logKey()
                    val isAmrap = group.key.type == WorkoutSetType.AMRAP.value
                    val exerciseMetaList = group.key.exerciseMetaList
                    val positiveMetaRest =
                        exerciseMetaList?.lastOrNull()?.rest?.filter { p -> p > 0 }
                                ?.isNullOrEmpty()
                                ?.not() ?: false
                    if (positiveMetaRest) {
                        list.add(WorkoutDetailExerciseSeparatorCell(null))
                        // For AMRAP with circuit rest enabled, the circuit rest replaces the last
                        // exercise's rest. The separate circuit value and flag are then left off.
                        val restSeconds = if (isAmrap && restAfterCircuitEnable) {
                            group.key.restAfterCircuit?.joinToString(" - ")
                        } else {
                            // positiveMetaRest guarantees the last rest list is non-null here, so
                            // toString never sees null.
                            group.key.exerciseMetaList?.lastOrNull()?.rest?.joinToString(" - ").toString()
                        }
                        val restRoundSecond =
                            if (restAfterCircuitEnable && hasCircuitRests && !isAmrap) group.key.restAfterCircuit?.joinToString(
                                " - "
                            ) else null
                        val roundProperty = roundPlural to roundSingularPlural
                        list.add(
                            WorkoutDetailCardFooterCell(
                                restSeconds,
                                if (restAfterCircuitEnable && !isAmrap) true else false,
                                restRoundSecond,
                                roundProperty,
                                false,
                                isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                exKey = exerciseKey
                            ),
                        )
                    } else {
                        // Same fallback as the per-set case, but the rest slot gets an empty
                        // string rather than null.
                        if (restAfterCircuitEnable && hasCircuitRests) {
                            list.add(WorkoutDetailExerciseSeparatorCell(null))
                            val restRoundSecond =
                                group.key.restAfterCircuit?.joinToString(" - ")
                            val roundProperty = roundPlural to roundSingularPlural
                            list.add(
                                WorkoutDetailCardFooterCell(
                                    "",
                                    false,
                                    restRoundSecond,
                                    roundProperty,
                                    false,
                                    isActive = activeCell is RestCell && activeCell.exKey == exerciseKey,
                                    exKey = exerciseKey
                                ),
                            )
                        }
                    }
                }

                else -> Unit
            }

            (list.lastOrNull() as? WorkoutUserRepCell)?.lastGroupIndex = true
            // Closes the card with the same spacer used before the first card.
            list.add(WorkoutDetailCardSeperatorCell(R.dimen.dimen_30))
        }

        return list
    }

}
