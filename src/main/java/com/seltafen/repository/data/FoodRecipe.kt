package com.seltafen.repository.data

/** A recipe document: its macros and the ingredients it takes. */
data class FoodRecipe(
    var name: String? = null,
    var macro: Macros? = null,
    var ingredients: List<RecipeIngredient>? = null
)

/** An ingredient of a recipe; typeId names its kind (e.g. "egg" of type "2"). */
data class RecipeIngredient(
    var id: String = "",
    var typeId: String? = null,
    var name: String? = null
)
