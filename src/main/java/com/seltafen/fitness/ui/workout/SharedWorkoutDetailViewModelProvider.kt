/*
 * Wraps Koin's getSharedViewModel in a function object that returns the WorkoutDetailViewModel
 * scoped to the fragment's activity, so fragments sharing that activity get the same instance.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SharedWorkoutDetailViewModelProvider(val fragment : Fragment, val qualifier: Qualifier?, val parameters:(() -> DefinitionParameters)?): () -> ViewModel {
    override fun invoke(): ViewModel {
        return fragment.getSharedViewModel<WorkoutDetailViewModel>(WorkoutDetailViewModel::class, qualifier, parameters)
    }
}
