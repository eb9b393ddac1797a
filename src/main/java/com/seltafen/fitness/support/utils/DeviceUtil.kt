package com.seltafen.fitness.support.utils

import android.content.res.Resources

object DeviceUtil {
    /** Size keys of config maps, the best fit for this screen first. */
    fun idealSizeOpts(): List<String>? {
        val sw = Resources.getSystem().configuration.smallestScreenWidthDp
        return if (sw >= 600) listOf("tablet", "phone") else listOf("phone")
    }
}
