/*
 * Opens HomeActivity on its grocery screen for two recipes and two dates, passed as
 * semicolon-separated extras. The ingredients of both recipes are listed in recipe order, three in
 * all, each unchecked. A tap on one row checks it, and opening the screen again shows it still
 * checked, so the state outlives the activity.
 */
package com.seltafen.fitness.ui.grocery

import android.content.Intent
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.platform.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroceryFragmentTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Builds a fresh activity on each call and waits until all three ingredient rows are attached
     * before returning their text views.
     */
    private fun open(): List<CheckedTextView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("screen", "grocery").putExtra("recipes", "r1;r2").putExtra("dates", "2024-01-01;2024-01-02")
        val list = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 3 }
        return (0 until 3).map { list.getChildAt(it).findViewById(R.id.tvIngredient) }
    }

    @Test
    fun groceryShowsTheRecipesIngredientsAndATapChecksOneForGood() {
        RepositoryTestSupport.start()
        // Drops any observers left on FoodRecipeRepository before the recipes are seeded.
        FoodRecipeRepository.removeAllObservers()
        RepositoryTestSupport.seed("companies/t1/foodRecipes/r1", mapOf("ingredients" to listOf(mapOf("id" to "egg", "typeId" to "2", "name" to "Egg"))))
        RepositoryTestSupport.seed("companies/t1/foodRecipes/r2", mapOf("ingredients" to listOf(mapOf("id" to "oats", "name" to "Oats"), mapOf("id" to "rice", "name" to "Rice"))))

        val rows = open()
        assertEquals(listOf("Egg", "Oats", "Rice"), rows.map { it.text.toString() })
        assertEquals(listOf(false, false, false), rows.map { it.isChecked })

        (rows[0].parent as android.view.View).performClick()
        // The tap went to the row that holds the text view; the check does not show at once, hence
        // the wait.
        waitUntil { rows[0].isChecked }

        // A second activity reads the saved state back: only the first ingredient is checked.
        assertEquals(listOf(true, false, false), open().map { it.isChecked })
    }
}
