/*
 * Two modes keyed by stored strings; fromValue returns null when no value matches exactly.
 */
package com.seltafen.repository.platform.data.domain.aggregate

enum class RMMode(val value: String) {
    AutoCalculate("auto"),
    Manual("manual");

    companion object {
        fun fromValue(v: String): RMMode? = values().find { it.value == v }
    }
}
