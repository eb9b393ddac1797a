package com.seltafen.fitness.modules.home.dashboard

import android.os.Parcelable
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.Workout
import kotlinx.parcelize.Parcelize

/**
 * A workout's card: drawn as [dt], of sub-section kind [tp], with its completion (0-100) and its
 * alternates; [selectedAltIndex] is the alternate shown, -1 for the workout itself.
 */
@Parcelize
data class WorkoutCardCell(
    val dt: DesignType,
    val tp: Int,
    val aspect: Float,
    val minHeight: Int,
    val isWorkout: Boolean,
    val id: String,
    val topLabel: String,
    val title: String?,
    val actualTitle: String,
    val imageUrl: String?,
    val duration: Int,
    val distance: Float,
    var completePercentage: Float,
    val targetAreaList: List<String>,
    val alts: List<WorkoutCardCell>?,
    val wo: Workout,
    val isOptional: Boolean?,
    val tags: List<String>?,
    var selectedAltIndex: Int = -1
) : Cell, Parcelable {
    val workout: Workout get() = wo
    val bgUrl: String? get() = imageUrl
    val sourceSlot: String? get() = wo.programSlot
}
