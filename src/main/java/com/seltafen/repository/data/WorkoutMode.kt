/*
 * Two modes a workout can run in: Manual or Live.
 */
package com.seltafen.repository.data

enum class WorkoutMode {
    Manual,
    Live
}
