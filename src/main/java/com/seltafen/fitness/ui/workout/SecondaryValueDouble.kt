/*
 * Ignores its argument and returns the local default value of the tracker held in the shared
 * reference, or 0.0 when it holds none.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.workout.ExTracker
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

private class SecondaryValueDouble(private val exTrackerSecondary: Ref.ObjectRef<ExTracker?>) :
    Lambda<Double>(1), (Double?) -> Double {
    override fun invoke(p1: Double?) : Double {
        return exTrackerSecondary.element?.localDefaultValue ?: 0.0
    }
}
