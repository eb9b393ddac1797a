/*
 * Supplies WorkoutDetailViewModel as a plain function. Each invoke asks Koin for the view model
 * shared through the fragment's activity, passing the stored qualifier and parameters.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment

import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class WorkoutDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> WorkoutDetailViewModel {
    /**
     * Either argument may be null.
     */
    override fun invoke(): WorkoutDetailViewModel =
        this.fragment.getSharedViewModel(WorkoutDetailViewModel::class, qualifier, parameters)
}
