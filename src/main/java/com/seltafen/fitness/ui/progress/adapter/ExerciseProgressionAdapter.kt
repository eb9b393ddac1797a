package com.seltafen.fitness.ui.progress.adapter

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.progress.adapter.delegate.exerciseProgressionDelegate

/** Exercise progression cards, in a horizontal strip or a vertical list. */
class ExerciseProgressionAdapter(isHorizontal: Boolean, listener: ExerciseInteractionListener) :
    ListDelegationAdapter<List<Cell>>(exerciseProgressionDelegate(isHorizontal, listener)) {

    interface ExerciseInteractionListener {
        fun onExerciseCardClick(exercise: ProgressionExerciseModel)
    }
}
