/*
 * Turns recipe flows into one Unit flow that rebuilds the view model's grocery models on source
 * emissions.
 */
package com.seltafen.fitness.modules.grocery.viewmodel

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.FoodRecipeWrap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

/** Rebuilds the grocery models every time any of the recipe flows emits. */
class RecipeFlowCombine(
    private val flowArray: Array<Flow<Resource<FoodRecipeWrap>>>,
    private val viewModel: GroceryViewModel
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        // combineTransform runs the block only after every flow has emitted at least once, then
        // again on each later emission.
        combineTransform<Resource<FoodRecipeWrap>, Unit>(*flowArray) { _ ->
            viewModel.createGroceryModels()
            emit(Unit)
        }.collect(collector)
    }
}
