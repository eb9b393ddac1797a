package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

enum class WorkoutType(val value: String) {
    WORKOUT("workout"),
    CARDIO("cardio"),
    REST("rest")
}

enum class WorkoutSetType(val value: String) {
    DEFAULT("default"),
    AMRAP("amrap"),
    EMOM("emom")
}

/** An exercise of a group: the exercise document it names and how it is tracked. */
data class ExerciseMeta(
    @get:PropertyName("ref") @set:PropertyName("ref")
    var refPath: String? = null,
    var ref_type: String? = null,
    var side: String? = null,
    var tempo: String? = null,
    var value: String? = null
)

/** A group of exercises done for a number of sets. */
class WOGroup(
    var type: String? = null,
    var sets: Int? = null,
    var rest: Int? = null,
    @get:PropertyName("exercises") @set:PropertyName("exercises")
    var exerciseMetaList: List<ExerciseMeta>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeValue(sets)
        parcel.writeValue(rest)
        parcel.writeInt(exerciseMetaList?.size ?: -1)
        exerciseMetaList?.forEach {
            parcel.writeString(it.refPath); parcel.writeString(it.ref_type)
            parcel.writeString(it.side); parcel.writeString(it.tempo); parcel.writeString(it.value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WOGroup> = object : Parcelable.Creator<WOGroup> {
            override fun createFromParcel(source: Parcel): WOGroup {
                val type = source.readString()
                val sets = source.readValue(Int::class.java.classLoader) as Int?
                val rest = source.readValue(Int::class.java.classLoader) as Int?
                val size = source.readInt()
                val metas = if (size < 0) null else List(size) {
                    ExerciseMeta(source.readString(), source.readString(), source.readString(), source.readString(), source.readString())
                }
                return WOGroup(type, sets, rest, metas)
            }

            override fun newArray(size: Int): Array<WOGroup?> = arrayOfNulls(size)
        }
    }
}

/** A video or image of a workout. */
data class Media(
    var id: String? = null,
    var type: String? = null,
    var url: String? = null,
    var title: String? = null,
    var duration: Int? = null
) : Parcelable {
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
