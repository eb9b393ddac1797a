/*
 * Small config holders. CheckInConfig uses Java serialization, while the other three implement
 * Parcelable by hand. Each CREATOR reads fields back in the order writeToParcel wrote them, and
 * null fields survive the round trip because of how each value is written.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** The user's check-in schedule. */
data class CheckInConfig(var frequency: Int? = null, var day: Int? = null) : Serializable

/** The user's calorie goal. */
data class CalConfig(var calories: Double? = null, var bmr: Double? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each value with its type, so a null calories or bmr reads back as null;
        // createFromParcel must read calories first, then bmr.
        parcel.writeValue(calories)
        parcel.writeValue(bmr)
    }

    /**
     * Zero: the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalConfig> = object : Parcelable.Creator<CalConfig> {
            // Reads calories then bmr, in the same order writeToParcel wrote them.
            override fun createFromParcel(source: Parcel) = CalConfig(
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readValue(Double::class.java.classLoader) as Double?
            )

            // Returns an array of nulls of the requested size for the Parcelable machinery to
            // fill.
            override fun newArray(size: Int): Array<CalConfig?> = arrayOfNulls(size)
        }
    }
}

/** The onboarding questionnaire: its question ids. */
data class OnBoardingData(var questions: List<String>? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a marker that createStringArrayList reads back as null, so
        // null questions stays null.
        parcel.writeStringList(questions)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnBoardingData> = object : Parcelable.Creator<OnBoardingData> {
            override fun createFromParcel(source: Parcel) = OnBoardingData(source.createStringArrayList())

            override fun newArray(size: Int): Array<OnBoardingData?> = arrayOfNulls(size)
        }
    }
}

/** Explore settings: the tab shown first. */
data class ExploreSetting(var defaultTab: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null defaultTab is written so that readString returns null for it.
        parcel.writeString(defaultTab)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExploreSetting> = object : Parcelable.Creator<ExploreSetting> {
            // Reads back the one string written by writeToParcel.
            override fun createFromParcel(source: Parcel) = ExploreSetting(source.readString())

            override fun newArray(size: Int): Array<ExploreSetting?> = arrayOfNulls(size)
        }
    }
}
