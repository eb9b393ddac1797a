/*
 * Lists five whistle kinds, each carrying a string key, plus a shared offset constant of 2.
 */
package com.seltafen.fitness.modules.workout

enum class DingWhistle(val key: String) {
    Duration("duration"),
    PreDuration("preDuration"),
    Emom("emom"),
    Rest("rest"),
    Cardio("cardio");

    companion object {
        const val Ding_Whistle_Offset = 2
    }
}
