/*
 * Collects the combined recipe flows so grocery models rebuild on each emission; an upstream
 * exception is caught and the models are built once more instead.
 */
package com.seltafen.fitness.modules.grocery.viewmodel

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.FoodRecipeWrap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun GroceryViewModel.loadRecipeFlow(
    flowList: MutableList<Flow<Resource<FoodRecipeWrap>>>
) {
    RecipeFlowCombine(flowList.toTypedArray(), this).catch {
        createGroceryModels()
    }.collect()
}
