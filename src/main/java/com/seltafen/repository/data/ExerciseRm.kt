/*
 * Holds the rm entry nested inside ExerciseMaxType, with the same Gson and Firestore key mapping;
 * every field is nullable, so a partly filled document still loads.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class ExerciseRm(
    @SerializedName("_uat")
    @get:PropertyName("_uat") @set:PropertyName("_uat")
    var _uat: String? = null,
    @SerializedName("formula")
    @get:PropertyName("formula") @set:PropertyName("formula")
    var formula: String? = null,
    @SerializedName("mode")
    @get:PropertyName("mode") @set:PropertyName("mode")
    var mode: String? = null,
    @SerializedName("value")
    @get:PropertyName("value") @set:PropertyName("value")
    var value: Double? = null,
    @SerializedName("reps")
    @get:PropertyName("reps") @set:PropertyName("reps")
    var reps: Int? = null,
    @SerializedName("weight")
    @get:PropertyName("weight") @set:PropertyName("weight")
    var weight: Double? = null
)
