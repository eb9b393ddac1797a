package com.seltafen.repository.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A set count changed from [o] (original) to [t] (target). */
@Parcelize
data class AdjustmentTuple(val o: Int, val t: Int) : Parcelable {
    fun toList(): List<Int> = listOf(o, t)

    companion object {
        /** [original, target]; null when the list holds fewer than two numbers. */
        fun makeTuple(list: List<Number>): AdjustmentTuple? =
            if (list.size < 2) null else AdjustmentTuple(list[0].toInt(), list[1].toInt())
    }
}

/** Set adjustments by exercise key. */
@Parcelize
data class SetAdjustmentMap(val map: HashMap<String, AdjustmentTuple>) : Parcelable {
    fun toFirebaseMap(): Map<String, List<Int>> = map.mapValues { it.value.toList() }

    companion object {
        fun makeAdjustmentMap(map: HashMap<String, AdjustmentTuple>) = SetAdjustmentMap(map)
    }
}

/** Group round adjustments, one per group in order. */
@Parcelize
data class GroupAdjustment(val list: List<AdjustmentTuple>) : Parcelable {
    fun toFirebaseMap(): List<Map<String, Int>> = list.map { mapOf("o" to it.o, "t" to it.t) }

    companion object {
        fun makeGroupAdjustment(list: List<AdjustmentTuple>) = GroupAdjustment(list)
    }
}
