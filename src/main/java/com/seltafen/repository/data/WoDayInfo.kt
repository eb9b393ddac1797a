/*
 * Holds a day's type and tags, built from a flag or from a loosely typed map, and can merge two
 * days. The map constructor prefers an explicit mode string, then the w_opt flag, then
 * fallbackOpt.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

class WoDayInfo(optional:Boolean = false, tags:List<String>? = null):Parcelable {
    enum class DayType(var value:String) {
        REGULAR(""),
        OPTIONAL("opt"),
        CHOOSE1("c1");

        companion object {
            /**
             * Anything that is not a String counts as an empty string, so unknown or non-text
             * modes give REGULAR.
             */
            fun getType(mode: Any):DayType {
                val modeStr = mode as? String ?: ""
                return when(modeStr) {
                    OPTIONAL.value -> OPTIONAL
                    CHOOSE1.value -> CHOOSE1
                    else -> REGULAR
                }
            }
        }
    }
    var dayType:DayType = DayType.REGULAR
    var tags:List<String>? = null
    init {
        this.dayType = if (optional) DayType.OPTIONAL else DayType.REGULAR
        this.tags = tags
    }

    constructor(data: Any?, fallbackOpt: Boolean = false) : this() {
        val dayInfo = data as? Map<*, *>
        if(dayInfo!=null) {
            val mode = dayInfo["mode"]
            val type = mode?.let { DayType.getType(it) }
            // Type is never null once mode is present, so w_opt is read only when mode is missing;
            // {mode: x, w_opt: true} stays REGULAR.
            if(mode == null || type == null)
                this.dayType = (dayInfo["w_opt"] as? Boolean ?: fallbackOpt).let {
                    if (it) DayType.OPTIONAL else DayType.REGULAR
                }
            else
                this.dayType = type
            this.tags = dayInfo["tags"] as? List<String>
        }
        else {
            this.dayType = DayType.REGULAR
            this.tags = null
        }
    }

    fun mergingDay(info:WoDayInfo):WoDayInfo {

        val newTags = (tags?:emptyList()).union(info.tags?:emptyList()).toList()
        // CHOOSE1 on either side is not carried over, so the result is only OPTIONAL or REGULAR.
        // Tags are unioned in order: [a, b] and [b, c] give [a, b, c].
        val isOptional = this.dayType == DayType.OPTIONAL || info.dayType == DayType.OPTIONAL
        return WoDayInfo(isOptional, newTags.ifEmpty { emptyList() })
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WoDayInfo> = Creator()
    }

    class Creator : Parcelable.Creator<WoDayInfo> {
        override fun createFromParcel(parcel: Parcel): WoDayInfo {
            parcel.readInt()
            return WoDayInfo()
        }
        override fun newArray(size: Int): Array<WoDayInfo?> {
            return arrayOfNulls(size)
        }
    }
}
