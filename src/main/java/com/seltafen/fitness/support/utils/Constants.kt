/*
 * Holds a fixed operating-system name string for code that needs one.
 */
package com.seltafen.fitness.support.utils

object Constants {
    const val OS_NAME = "android"
}
