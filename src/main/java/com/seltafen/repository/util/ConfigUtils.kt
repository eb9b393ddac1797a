package com.seltafen.repository.util

import android.graphics.Color
import com.seltafen.repository.core.ConfigRepository

object ConfigUtils {
    /** The accent colour of the app config, or null while it has none. */
    fun getNotificationColor(): Int? =
        ConfigRepository.getAppConfig()?.getAccentColor()?.let { Color.parseColor(it) }
}
