/*
 * Firestore-mapped day record whose fields are stored under the short keys given in PropertyName.
 * Paired a/b fields hold workouts as string lists and meal and supplement settings as MealConfig
 * values. Copy maps string keys to Workout objects. Unlike Day, meta and extra here are mapped, so
 * they are written to and read from the document.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class DayData(
    @get:PropertyName("id") @set:PropertyName("id") var id: String? = null,
    @get:PropertyName("wa") @set:PropertyName("wa") var wa: List<String>? = null,
    @get:PropertyName("wb") @set:PropertyName("wb") var wb: List<String>? = null,
    @get:PropertyName("ma") @set:PropertyName("ma") var ma: MealConfig? = null,
    @get:PropertyName("mb") @set:PropertyName("mb") var mb: MealConfig? = null,
    @get:PropertyName("sa") @set:PropertyName("sa") var sa: MealConfig? = null,
    @get:PropertyName("sb") @set:PropertyName("sb") var sb: MealConfig? = null,
    @get:PropertyName("copy") @set:PropertyName("copy") var copy: HashMap<String, Workout>? = null,
    @get:PropertyName("w_opt") @set:PropertyName("w_opt") var w_opt: Boolean? = null,
    @get:PropertyName("meta") @set:PropertyName("meta") var meta: HashMap<String, Any?>? = null,
    @get:PropertyName("extra") @set:PropertyName("extra") var extra: HashMap<String, Any?>? = null
) : Model()
