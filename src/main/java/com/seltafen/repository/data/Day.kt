/*
 * Plain data record for one day, mapped to Firestore under short field names. Each field carries
 * PropertyName on both getter and setter so that reads and writes use the same key. The meta and
 * extra maps are excluded from that mapping, so they only ever hold values set in memory.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

data class Day(
    @get:PropertyName("id") @set:PropertyName("id") var dailyId: String? = null,
    @get:PropertyName("activity") @set:PropertyName("activity") var activity: Activity? = null,
    @get:PropertyName("ml") @set:PropertyName("ml") var meals: List<Meals>? = null,
    @get:PropertyName("sl") @set:PropertyName("sl") var supplements: List<Meals>? = null,
    @get:PropertyName("wo") @set:PropertyName("wo") var workouts: List<Workout>? = null,
    @get:PropertyName("w_opt")
    @set:PropertyName("w_opt")
    var w_opt: Boolean? = null,

    @get:PropertyName("w_last")
    @set:PropertyName("w_last")
    var w_last: Boolean? = null,

    @get:Exclude
    @set:Exclude
    var meta: HashMap<String, Any?>? = null,

    @get:Exclude
    @set:Exclude
    var extra: HashMap<String, Any?>? = null
) : Model() {
    /**
     * Evaluated once at construction from the workouts passed in, so assigning workouts later
     * through its setter does not change this value.
     */
    val hasWorkouts: Boolean = !workouts.isNullOrEmpty()
}
