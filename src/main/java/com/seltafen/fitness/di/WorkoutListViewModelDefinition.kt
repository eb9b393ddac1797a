/*
 * Koin definition that builds a WorkoutListViewModel from two dependencies resolved by type from
 * the scope. The definition parameters are not read.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.viewmodel.WorkoutListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WorkoutListViewModelDefinition :
    Function2<Scope, DefinitionParameters, WorkoutListViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): WorkoutListViewModel {
        return WorkoutListViewModel(
            scope.get(),
            scope.get()
        )
    }
}
