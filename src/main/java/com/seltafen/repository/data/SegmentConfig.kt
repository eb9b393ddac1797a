package com.seltafen.repository.data

/** How a group's segments are counted (sets or rounds) and labelled. */
data class SegmentConfig(private val set: Boolean, val prefix: String) {
    fun isSet(): Boolean = set

    /** NONE: "Set"/"Round"; ONLY_SELF: the group type's name; BOTH: "<Type> Set". */
    enum class Prefix(val v: String) {
        NONE("none"),
        ONLY_SELF("self"),
        BOTH("both")
    }
}

/** The group types of a workout and their segment labels. */
enum class ExerciseTypeWo(val value: String, private val config: SegmentConfig) {
    DEFAULT(WorkoutSetType.DEFAULT.value, SegmentConfig(true, SegmentConfig.Prefix.NONE.v)),
    AMRAP(WorkoutSetType.AMRAP.value, SegmentConfig(false, SegmentConfig.Prefix.ONLY_SELF.v)),
    EMOM(WorkoutSetType.EMOM.value, SegmentConfig(false, SegmentConfig.Prefix.BOTH.v));

    fun segmentConfig(): SegmentConfig = config

    companion object {
        fun from(type: String?): ExerciseTypeWo? = values().firstOrNull { it.value == type }
    }
}
