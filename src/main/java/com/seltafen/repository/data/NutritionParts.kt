package com.seltafen.repository.data

/** Calories and macronutrients in grams. */
data class Macros(
    var calories: Double = 0.0,
    var carbs: Double = 0.0,
    var fat: Double = 0.0,
    var protein: Double = 0.0
)

/** A food logged in a meal group. */
data class DayFoodItem(
    var name: String? = null,
    var quantity: Double? = null,
    var macro: Macros? = null
)

/** Macros the user entered by hand for a meal group. */
data class ManualMacros(var macros: Macros? = null)

/** A recipe document (companies/{cid}/foodRecipes/{id}). */
data class FoodRecipe(
    var name: String? = null,
    var thumbnail: String? = null,
    var macro: Macros? = null,
    var ingredients: List<RecipeIngredient>? = null
)

/** An ingredient of a recipe; typeId names its kind (e.g. "egg" of type "2"). */
data class RecipeIngredient(
    var id: String = "",
    var typeId: String? = null,
    var name: String? = null
)

/** A grocery entry: a recipe or food and its quantity. */
data class FoodItem(
    var ref: com.google.firebase.firestore.DocumentReference? = null,
    var quantity: Double? = null
)

/** A check-in answer option for the BMR questions. */
data class BmrOptions(val id: String?, val text: String?, val value: Double?) : java.io.Serializable
