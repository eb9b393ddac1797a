package com.seltafen.repository.platform.data.domain.config.dashboard

/**
 * The kinds of dashboard section, by the type string the config uses.
 */
enum class SectionType(val type: String) {
    Workouts("workouts"),
    Nutrition("nutrition"),
    Activity("activity"),
    ForYou("foryou"),
    Services("services"),
    Unknown("unknown");

    companion object {
        fun find(type: String): SectionType? = values().find { it.type == type }
    }
}
