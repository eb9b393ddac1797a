/*
 * Tests how GroceryViewModel merges recipe ingredients into grocery cells. Two recipe paths and a
 * two-day date range are loaded. An ingredient listed by both recipes collapses to one cell. The
 * checked flag comes from a locally stored GroceryData entry keyed by ingredient id and typeId,
 * and the image comes from the ingredients collection. Recipe observers are removed in setUp, so
 * listeners from an earlier test cannot post into this test's view model. A macro-based plan whose
 * recipes have no ingredients is expected to show only the macro note and to disable the filter.
 */
package com.seltafen.fitness.modules.grocery

import com.seltafen.fitness.modules.grocery.viewmodel.GroceryViewModel
import com.seltafen.repository.RepositoryTestSupport
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.db.GroceryData
import com.seltafen.repository.db.LocalStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroceryViewModelTest {
    private val r1 = "companies/t1/foodRecipes/r1"
    private val r2 = "companies/t1/foodRecipes/r2"
    /**
     * The range passed to loadGroceries. Stored check marks are compared against these days.
     */
    private val dates = listOf("2024-01-01", "2024-01-02")

    @Before
    fun setUp() {
        RepositoryTestSupport.start()
        FoodRecipeRepository.removeAllObservers()
    }

    @After
    fun tearDown() = stopKoin()

    private fun ingredient(id: String, name: String, typeId: String? = null) =
        mapOf("id" to id, "typeId" to typeId, "name" to name)

    private fun load(viewModel: GroceryViewModel) {
        viewModel.loadGroceries(listOf(r1, r2), dates)
        // Five idle passes give the load's queued main-looper work time to post cells before they
        // are read.
        repeat(5) { RepositoryTestSupport.idle() }
    }

    /**
     * peekContent reads the posted event's content without marking it handled, so repeated reads
     * see the same list.
     */
    private fun posted(viewModel: GroceryViewModel) = viewModel.mGroceryCellsLive.value!!.peekContent()

    @Test
    fun groceryCellsComeFromTheRecipesIngredients() {
        RepositoryTestSupport.seed(r1, mapOf("ingredients" to listOf(ingredient("egg", "Egg", "2"), ingredient("spinach", "Spinach"))))
        RepositoryTestSupport.seed(r2, mapOf("ingredients" to listOf(ingredient("egg", "Egg", "2"), ingredient("oats", "Oats"))))
        RepositoryTestSupport.seed("ingredients/egg", mapOf("image" to "https://img/egg.png"))
        // The key joins id and typeId. Its dates cover both range days plus one more, so egg is
        // expected to be checked.
        LocalStore.write("grocery", "egg-2", GroceryData("egg-2", dates + "2024-01-03"))
        // Spinach's stored dates cover only the first day of the range, so it is expected to be
        // unchecked.
        LocalStore.write("grocery", "spinach", GroceryData("spinach", dates.take(1)))
        val viewModel = GroceryViewModel(RuntimeEnvironment.getApplication())

        load(viewModel)

        val cells = posted(viewModel).map { it as GroceryFoodCell }
        // Egg appears once although both recipes list it, and order follows first appearance
        // across the recipes.
        assertEquals(listOf("Egg", "Spinach", "Oats"), cells.map { it.name })
        assertEquals(listOf(true, false, false), cells.map { it.isChecked })
        // The image is looked up from the ingredients collection by ingredient id.
        assertEquals("https://img/egg.png", cells[0].imageUrl)
        assertEquals(false, viewModel.disableFilterLiveData.value!!.peekContent())
    }

    @Test
    fun aRecipeChangeRebuildsTheListOnce() {
        RepositoryTestSupport.seed(r1, mapOf("ingredients" to listOf(ingredient("egg", "Egg"))))
        RepositoryTestSupport.seed(r2, mapOf("ingredients" to listOf(ingredient("oats", "Oats"))))
        val viewModel = GroceryViewModel(RuntimeEnvironment.getApplication())
        load(viewModel)

        // Reseeding r2 replaces oats with rice, and the recipe observer is expected to rebuild the
        // list.
        RepositoryTestSupport.seed(r2, mapOf("ingredients" to listOf(ingredient("rice", "Rice"))))
        repeat(5) { RepositoryTestSupport.idle() }

        assertEquals(listOf("Egg", "Rice"), posted(viewModel).map { (it as GroceryFoodCell).name })
        // A size of two means the rebuild replaced the cells rather than appending to them.
        assertEquals(2, viewModel.mGroceryCells.size)
    }

    @Test
    fun macroPlanWithoutIngredientsShowsOnlyTheMacroNoteAndDisablesTheFilter() {
        RepositoryTestSupport.seed(r1, mapOf("name" to "Water"))
        RepositoryTestSupport.seed(r2, mapOf("name" to "Tea"))
        val viewModel = GroceryViewModel(RuntimeEnvironment.getApplication())
        // Set before loading, so the ingredient-less recipes are handled as a macro-based plan.
        viewModel.mMealMacroBase = true

        load(viewModel)

        assertEquals(listOf(GroceryMacroInfoCell("")), posted(viewModel))
        assertTrue(viewModel.mGroceryCells.isEmpty())
        assertEquals(true, viewModel.disableFilterLiveData.value!!.peekContent())
    }
}
