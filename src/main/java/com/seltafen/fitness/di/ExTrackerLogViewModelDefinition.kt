/*
 * Koin definition that builds an ExTrackerLogViewModel from one dependency resolved from the scope
 * by type, ignoring the definition parameters.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.ui.workout.ExTrackerLogViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExTrackerLogViewModelDefinition :
    Function2<Scope, DefinitionParameters, ExTrackerLogViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExTrackerLogViewModel {
        return ExTrackerLogViewModel(
            scope.get()
        )
    }
}
