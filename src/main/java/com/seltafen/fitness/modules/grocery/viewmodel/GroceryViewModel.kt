package com.seltafen.fitness.modules.grocery.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.modules.grocery.GroceryFoodCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.FoodRecipeRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/** The grocery list: the ingredients of the meal plan's recipes for the selected dates. */
class GroceryViewModel(app: Application) : BaseScopeViewModel(app) {

    val mGroceryCells = mutableListOf<Cell>()
    val mGroceryCellsLive = MutableLiveData<Event<MutableList<Cell>>>()
    val disableFilterLiveData = MutableLiveData<Event<Boolean>>()
    var selectedDateList = listOf<String>()
    var mMealMacroBase = false
    private var recipePaths = listOf<String>()

    /** Listens to the recipes at these paths and lists their ingredients, again on every change. */
    fun loadGroceries(paths: List<String>, dates: List<String>) {
        recipePaths = paths
        selectedDateList = dates
        launch { loadRecipeFlow(paths.map { FoodRecipeRepository.get(it).asFlow() }.toMutableList()) }
    }

    /** One cell per ingredient and type, in recipe order; an ingredient of several recipes once. */
    suspend fun createGroceryModels() {
        mGroceryCells.clear()
        val cells = LinkedHashMap<String, GroceryFoodCell>()
        recipePaths.mapNotNull { FoodRecipeRepository.getCachedData(it)?.recipe }
            .flatMap { it.ingredients.orEmpty() }
            .forEach { cells.getOrPut("${it.id}-${it.typeId}") { GroceryFoodCell(it.id, it.typeId, it.name) } }
        loadGroceryCells(cells.values.toMutableList(), cells.values.map { it.id }.toMutableSet())
    }

    /** Gives each cell the image of its ingredient document and shows the list again. */
    fun getImagesOfIngredients(ids: List<String>) {
        launch {
            val images = ids.associateWith {
                FirebaseFirestore.getInstance().document("ingredients/$it").get().await().getString("image")
            }
            mGroceryCells.filterIsInstance<GroceryFoodCell>().forEach { it.imageUrl = images[it.id] }
            repostGroceryCells()
        }
    }
}
