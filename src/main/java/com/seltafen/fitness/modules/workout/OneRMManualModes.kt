/*
 * Defines two modes, Defined and Calculated, each with a lowercase string value.
 */
package com.seltafen.fitness.modules.workout

enum class OneRMManualModes(val value: String) {
    Defined("defined"),
    Calculated("calculated")
}
