/*
 * One group of a day's food, such as a meal of some type, mapped to Firestore. It stores calories,
 * its food items, a type string and optional manual macros. The derived consumedMacros adds both
 * sources together and is kept out of stored documents.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

data class DayGroup(
    @get:PropertyName("calories")
    @set:PropertyName("calories")
    var calories: Double = 0.0,

    @get:PropertyName("food_items")
    @set:PropertyName("food_items")
    var foodItems: List<DayFoodItem>? = null,

    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String = "",

    @get:PropertyName("manualMacros")
    @set:PropertyName("manualMacros")
    var manualMacros: ManualMacros? = null
) {
    /**
     * Excluded so Firestore neither writes this computed total nor expects it when reading.
     */
    @get:Exclude
    val consumedMacros: Macros
        get() {
            // Starts from a fresh Macros() and adds onto it, so a null or empty foodItems with no
            // manualMacros returns that default object unchanged.
            val macros: Macros = Macros()
            // Any null item, macro or single field adds 0.0. For example, items of 200 and 150
            // calories total 350 here.
            for (i in 0 until (foodItems?.size ?: 0)) {
                macros.calories += foodItems?.get(i)?.macro?.calories ?: 0.0
                macros.carbs += foodItems?.get(i)?.macro?.carbs ?: 0.0
                macros.fat += foodItems?.get(i)?.macro?.fat ?: 0.0
                macros.protein += foodItems?.get(i)?.macro?.protein ?: 0.0
            }
            // Manual macros are added on top of the item totals, not in place of them. With 50
            // manual calories, the 350 above becomes 400.
            manualMacros?.let {
                macros.calories += it.macros?.calories ?: 0.0
                macros.carbs += it.macros?.carbs ?: 0.0
                macros.fat += it.macros?.fat ?: 0.0
                macros.protein += it.macros?.protein ?: 0.0
            }
            return macros
        }
}
