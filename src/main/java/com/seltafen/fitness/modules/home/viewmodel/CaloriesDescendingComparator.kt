/*
 * Sorts food items by total calories, highest first, where each total is the item's quantity times
 * its cached recipe's calories.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.data.FoodItem
import kotlin.comparisons.compareValues

class CaloriesDescendingComparator<T> : Comparator<FoodItem> {
    override fun compare(a: FoodItem, b: FoodItem): Int {
        val bCalories = (b.quantity ?: 0.0) * (FoodRecipeRepository.getCachedData(b.ref?.path!!)?.recipe?.macro?.calories
            ?: 0.0)
        val aCalories = (a.quantity ?: 0.0) *  (FoodRecipeRepository.getCachedData(a.ref?.path!!)?.recipe?.macro?.calories ?: 0.0)
        // The arguments are swapped to sort in descending order: quantity 2 at 100 gives 200,
        // which sorts before 1 at 150.
        return compareValues(bCalories, aCalories)
    }
}
