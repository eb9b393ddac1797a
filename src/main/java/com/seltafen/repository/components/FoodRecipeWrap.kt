package com.seltafen.repository.components

import com.seltafen.repository.data.FoodRecipe

class FoodRecipeWrap(id: String, path: String, val recipe: FoodRecipe) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = recipe
}
