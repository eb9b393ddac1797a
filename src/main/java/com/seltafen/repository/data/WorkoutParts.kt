/*
 * Defines the parts a workout is built from: workout and group type keys, a group of exercise
 * entries, media items and cardio segments. WOGroup, Media and CardioWorkout are parcelled by
 * hand, so each writeToParcel and its CREATOR must list fields in the same order. The closing
 * extension gives a segment's total seconds as duration times rounds, with null, zero or negative
 * rounds counted as one. For example, 60 seconds over 3 rounds gives 180, and a null duration
 * gives 0.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName
import kotlinx.parcelize.Parcelize

enum class WorkoutType(val value: String) {
    WORKOUT("workout"),
    CARDIO("cardio"),
    REST("rest")
}

/**
 * These values are the keys ExerciseTypeWo.from matches, so renaming one makes from return null
 * for that group type.
 */
enum class WorkoutSetType(val value: String) {
    DEFAULT("default"),
    AMRAP("amrap"),
    EMOM("emom")
}

/** An exercise of a group: the exercise document it names, how it is tracked and its rest ([start, end] seconds). */
@Parcelize
data class ExerciseMeta(
    @get:PropertyName("ref") @set:PropertyName("ref")
    var refPath: String? = null,
    var ref_type: String? = null,
    var side: String? = null,
    var tempo: String? = null,
    var value: String? = null,
    var type: String? = null,
    var rest: List<Int>? = null
) : Parcelable

/**
 * A group of exercises done for a number of sets (rounds); rest comes after each exercise or each
 * set ([restAfter]), and optionally after the whole circuit. AMRAP and EMOM groups run for
 * [duration] seconds.
 */
data class WOGroup(
    var type: String? = null,
    var sets: Int? = null,
    var rest: List<Int>? = null,
    @get:PropertyName("rest_after") @set:PropertyName("rest_after")
    var restAfter: String? = null,
    @get:PropertyName("rest_after_circuit") @set:PropertyName("rest_after_circuit")
    var restAfterCircuit: List<Int>? = null,
    @get:PropertyName("rest_after_circuit_enable") @set:PropertyName("rest_after_circuit_enable")
    var restAfterCircuitEnable: Boolean? = null,
    var duration: Int? = null,
    @get:PropertyName("emom_type") @set:PropertyName("emom_type")
    var emomType: String? = null,
    var title: String? = null,
    var description: String? = null,
    var notes: String? = null,
    @get:PropertyName("exercises") @set:PropertyName("exercises")
    var exerciseMetaList: List<ExerciseMeta>? = null
) : Parcelable {
    /**
     * Returns the raw count, which stays null for a group stored without one.
     */
    fun sets(): Int? = sets

    /**
     * Accepts only a non-null count, unlike assigning the property directly.
     */
    fun setSets(count: Int) {
        sets = count
    }

    val localizedNotes: String? get() = notes

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each value with its type, so nulls and boxed numbers come back as
        // written. These eleven fields become indices 0 to 10 when reading.
        listOf(type, sets, rest, restAfter, restAfterCircuit, restAfterCircuitEnable, duration, emomType, title, description, notes)
            .forEach { parcel.writeValue(it) }
        // Written last so it lands at index 11; writeValue stores each ExerciseMeta of the list as
        // a parcelable.
        parcel.writeValue(exerciseMetaList)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WOGroup> = object : Parcelable.Creator<WOGroup> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): WOGroup {
                // Reads exactly twelve values in write order, and the class's loader lets
                // readValue rebuild the ExerciseMeta items. A change of order on either side would
                // put values under the wrong fields and break the casts.
                val v = List(12) { source.readValue(WOGroup::class.java.classLoader) }
                // Positional arguments follow the constructor order, so v[1] is sets and v[11] is
                // exerciseMetaList.
                return WOGroup(
                    v[0] as String?, v[1] as Int?, v[2] as List<Int>?, v[3] as String?, v[4] as List<Int>?, v[5] as Boolean?,
                    v[6] as Int?, v[7] as String?, v[8] as String?, v[9] as String?, v[10] as String?, v[11] as List<ExerciseMeta>?
                )
            }

            override fun newArray(size: Int): Array<WOGroup?> = arrayOfNulls(size)
        }
    }
}

/** A video or image of a workout. */
data class Media(
    var id: String? = null,
    override var type: String? = null,
    override var url: String? = null,
    var title: String? = null,
    var duration: Int? = null
) : Parcelable, MediaModel {
    /**
     * Another name for id; it has no field of its own.
     */
    val videoId: String? get() = id

    /**
     * Four strings come first, then duration through writeValue because it may be null.
     * createFromParcel reads them back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeValue(duration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = object : Parcelable.Creator<Media> {
            override fun createFromParcel(source: Parcel) = Media(
                source.readString(), source.readString(), source.readString(), source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun newArray(size: Int): Array<Media?> = arrayOfNulls(size)
        }
    }
}

/** A cardio segment (warm-up, cool-down, intervals) of a cardio workout. */
data class CardioWorkout(
    var duration: Int? = null,
    var intensity: String? = null,
    var rounds: Int? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * duration and rounds go through writeValue so a null survives. The reader takes duration,
     * intensity and rounds in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(duration)
        parcel.writeString(intensity)
        parcel.writeValue(rounds)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardioWorkout> = object : Parcelable.Creator<CardioWorkout> {
            override fun createFromParcel(source: Parcel) = CardioWorkout(
                source.readValue(Int::class.java.classLoader) as Int?, source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun newArray(size: Int): Array<CardioWorkout?> = arrayOfNulls(size)
        }
    }
}

/** The segment's length in seconds, all its rounds together. */
fun CardioWorkout.duration(): Int = (duration ?: 0) * (rounds ?: 1).coerceAtLeast(1)
