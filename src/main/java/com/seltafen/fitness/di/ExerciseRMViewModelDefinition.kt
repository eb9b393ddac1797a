/*
 * Koin definition that builds an ExerciseRMViewModel from two scope-resolved dependencies plus a
 * String supplied at injection time.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.workout.viewmodel.ExerciseRMViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExerciseRMViewModelDefinition :
    Function2<Scope, DefinitionParameters, ExerciseRMViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExerciseRMViewModel {
        // The first String among the parameters is used. If there is none, first throws
        // NoSuchElementException.
        return ExerciseRMViewModel(
            scope.get(),
            scope.get(),
            params.values.first { it is String } as String
        )
    }
}
