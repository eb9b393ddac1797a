/*
 * Checks that CaloriesDescendingComparator orders food items by quantity times their recipe's
 * calories, largest first, with recipes loaded through FoodRecipeRepository from the Firestore
 * test instance.
 */
package com.seltafen.fitness.home

import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.modules.home.viewmodel.CaloriesDescendingComparator
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.data.FoodItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaloriesDescendingComparatorTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun foodsSortByQuantityTimesRecipeCaloriesLargestFirst() {
        val store = FirebaseFirestore.getInstance()
        store.document("recipes/oats").set(mapOf("macro" to mapOf("calories" to 150.0)))
        store.document("recipes/salad").set(mapOf("macro" to mapOf("calories" to 80.0)))
        // Requests all three recipes, including one with no document, and idles so the loads
        // finish before sorting.
        listOf("recipes/oats", "recipes/salad", "recipes/unknown").forEach { FoodRecipeRepository.get(it) }
        shadowOf(Looper.getMainLooper()).idle()

        val oats = FoodItem(store.document("recipes/oats"), 1.0)
        val salad = FoodItem(store.document("recipes/salad"), 3.0)
        val unknown = FoodItem(store.document("recipes/unknown"), 5.0)
        // salad 3 × 80 = 240 and oats 1 × 150 = 150; unknown has no recipe calories and ends last
        // despite its quantity of 5.
        val sorted = listOf(oats, unknown, salad).sortedWith(CaloriesDescendingComparator<FoodItem>())

        assertEquals(listOf(salad, oats, unknown), sorted)
    }
}
