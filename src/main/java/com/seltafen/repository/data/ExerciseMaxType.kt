/*
 * Holds one exercise's stored records in a form that Gson and Firestore both read and write under
 * the same keys, so one object moves between JSON and a Firestore document unchanged. Only
 * repsAndWeight has a key that differs from its name: reps_w_weight. Five maps group ExerciseMax
 * entries per measure, each keyed by a string.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so a no-argument constructor exists, which Firestore needs
 * before it calls the setters.
 */
data class ExerciseMaxType(
    @SerializedName("name")
    @get:PropertyName("name") @set:PropertyName("name")
    var name: String? = null,
    @SerializedName("rm")
    @get:PropertyName("rm") @set:PropertyName("rm")
    var rm: ExerciseRm? = null,
    @SerializedName("bookmark")
    @get:PropertyName("bookmark") @set:PropertyName("bookmark")
    var bookmark: HashMap<String, Boolean>? = null,
    @SerializedName("duration")
    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: HashMap<String, ExerciseMax>? = null,
    @SerializedName("cals")
    @get:PropertyName("cals") @set:PropertyName("cals")
    var cals: HashMap<String, ExerciseMax>? = null,
    @SerializedName("meters")
    @get:PropertyName("meters") @set:PropertyName("meters")
    var meters: HashMap<String, ExerciseMax>? = null,
    @SerializedName("distance")
    @get:PropertyName("distance") @set:PropertyName("distance")
    var distance: HashMap<String, ExerciseMax>? = null,
    @SerializedName("reps")
    @get:PropertyName("reps") @set:PropertyName("reps")
    var reps: HashMap<String, ExerciseMax>? = null,
    @SerializedName("reps_w_weight")
    @get:PropertyName("reps_w_weight") @set:PropertyName("reps_w_weight")
    var repsAndWeight: HashMap<String, ExerciseMax>? = null,
    @SerializedName("custom")
    @get:PropertyName("custom") @set:PropertyName("custom")
    var custom: Boolean? = null
): Model()
