package com.seltafen.repository.data

import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Represents a Check-In with its measurements, photos, tag and purpose.
 * @property date Date of the Check-In.
 * @property measurements The measurements associated with the Check-In.
 * @property photos Photo(s) associated with the Check-In.
 * @property plan_id The id of the plan.
 * @property tag The tag of the Check-In.
 * @property purpose The reason for the Check-In.
 * @property no_questions Represents whether the Check-In has no questions.
 * @property deleted Represents whether the Check-In is deleted or not.
 */
@Parcelize
data class CheckIn(
	@field:SerializedName("date") @get:PropertyName("date") @set:PropertyName("date") var date: String? = null,
	@field:SerializedName("measurements") @get:PropertyName("measurements") @set:PropertyName("measurements") var measurements: HashMap<String, Double?>? = null,
	@field:SerializedName("photos") @get:PropertyName("photos") @set:PropertyName("photos") var photos: Photo? = null,
	@field:SerializedName("plan_id") @get:PropertyName("plan_id") @set:PropertyName("plan_id") var plan_id: String? = null,
	@field:SerializedName("tag") @get:PropertyName("tag") @set:PropertyName("tag") var tag: String? = null,
	@field:SerializedName("purpose") @get:PropertyName("purpose") @set:PropertyName("purpose") var purpose: String? = null,
	@field:SerializedName("no_questions") @get:PropertyName("no_questions") @set:PropertyName("no_questions") var no_questions: Boolean? = null,
	@field:SerializedName("deleted") @get:PropertyName("deleted") @set:PropertyName("deleted") var deleted: Boolean? = null,
) : Parcelable, Model()
