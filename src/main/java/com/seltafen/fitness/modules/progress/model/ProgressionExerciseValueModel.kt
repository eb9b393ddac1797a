/*
 * Serializable start and end values, each a string paired with a nullable ExerciseMax; the end
 * value defaults to null.
 */
package com.seltafen.fitness.modules.progress.model

import com.seltafen.repository.data.ExerciseMax

import java.io.Serializable

import kotlin.Pair

data class ProgressionExerciseValueModel(
    val startValue:Pair<String, ExerciseMax?>?,
    val endValue: Pair<String,ExerciseMax?>?=null
):Serializable
