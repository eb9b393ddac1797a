package com.seltafen.repository.components

import com.seltafen.repository.data.Exercise
import com.seltafen.repository.data.FoodRecipe
import com.seltafen.repository.data.Week
import com.seltafen.repository.data.Workout

class WeekWrap(id: String, path: String, val week: Week) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = week
}

class WorkoutWrap(id: String, path: String, val workout: Workout) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = workout
}

class ExerciseWrap(id: String, path: String, val exDetail: Exercise) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = exDetail
}

class FoodRecipeWrap(id: String, path: String, val recipe: FoodRecipe) : DocumentWrap(id, path) {
    override fun toDataObject(): Any = recipe
}
