/*
 * Holds a program's identity and schedule placement, and answers date-based restriction and hiding
 * checks, challenge checks and the schedule day number. It is Parcelable, so the private
 * constructor must read fields in exactly the order writeToParcel writes them. The nullable
 * schDayIndex is stored as a presence flag followed by its value.
 */
package com.seltafen.repository.platform.data.domain.program

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.TrainerRepository

data class ProgramMeta(
        val id: String,
        val name: String?,
        val slot: String,
        var weekIndex: Int = -1,
        var dayOfWeekIndex: Int = -1,
        var restrictedDate: String? = null,
        var hiddenDate: String? = null,
        var chmId: String? = null,
        var schDayIndex: Int? = null
) : Parcelable {

    fun isRestricted(): Boolean {
        return DateHelper.isDateAfter(restrictedDate)
    }

    fun isHidden(): Boolean {
        return DateHelper.isDateAfter(hiddenDate)
    }

    fun isChallenge(): Boolean {
        // A null or blank chmId means the program is not a challenge.
        return chmId.isNullOrBlank().not()
    }

    fun isStrictChallenge(): Boolean {
        // This is also false when TrainerRepository has no trainer.
        return isChallenge() && TrainerRepository.getTrainer()?.isStrictChallenge == true
    }

    /**
     * An explicit schDayIndex wins. Otherwise -1 in either index means unset, and the result is
     * 1-based: week 2, day 3 gives 2*7 + 3 + 1 = 18.
     */
    fun getDayIndex(): Int? {
        if (schDayIndex != null) {
            return schDayIndex
        }
        if (weekIndex == -1 || dayOfWeekIndex == -1) {
            return null
        }
        return (weekIndex * 7) + dayOfWeekIndex + 1
    }

    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!, parcel.readInt(), parcel.readInt(),
            parcel.readString(), parcel.readString(), parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(slot)
        parcel.writeInt(weekIndex)
        parcel.writeInt(dayOfWeekIndex)
        parcel.writeString(restrictedDate)
        parcel.writeString(hiddenDate)
        parcel.writeString(chmId)
        // A non-null value writes flag 1 inside the let and then the value, while null writes only
        // 0, which matches the constructor's read.
        parcel.writeInt(
                schDayIndex?.let {
                    parcel.writeInt(1)
                    it
                } ?: 0
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProgramMeta> {
        override fun createFromParcel(parcel: Parcel): ProgramMeta {
            return ProgramMeta(parcel)
        }

        override fun newArray(size: Int): Array<ProgramMeta?> {
            return arrayOfNulls(size)
        }
    }
}
