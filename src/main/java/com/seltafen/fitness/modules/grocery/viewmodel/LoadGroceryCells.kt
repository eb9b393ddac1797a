/*
 * Marks cells checked whose stored record holds every selected date, adds them to the shared cell
 * list, then posts a copy with an optional leading macro cell and requests ingredient images.
 */
package com.seltafen.fitness.modules.grocery.viewmodel

import com.seltafen.fitness.modules.grocery.GroceryFoodCell
import com.seltafen.fitness.modules.grocery.GroceryMacroInfoCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.repository.db.GroceryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**Prepares grocery items model cell*/
internal suspend fun GroceryViewModel.loadGroceryCells(
    finalList: MutableList<GroceryFoodCell>,
    ingredientsIds: MutableSet<String>
) {
    finalList.forEach {
        var id: String = it.id
        // Typed cells use a composite key, e.g. id "12" with typeId "a" looks up "12-a".
        if (it.typeId?.isNotEmpty() == true) {
            id += "-${it.typeId}"
        }
        // A missing record or date list leaves the cell unchecked.
        it.isChecked =
            GroceryRepository.getGroceryDataById(id)?.dateList?.containsAll(selectedDateList)
                ?: false
    }
    mGroceryCells.addAll(finalList)

    withContext(Dispatchers.Main) {
        disableFilterLiveData.postValue(Event(finalList.isEmpty()))
        mGroceryCellsLive.postValue(
            Event(mGroceryCells.toMutableList().apply {
                if (mMealMacroBase)
                    add(
                        0,
                        GroceryMacroInfoCell("")
                    )
            })
        )
    }
    getImagesOfIngredients(ingredientsIds.toList())
}
