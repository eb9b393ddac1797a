package com.seltafen.repository.util

import android.graphics.Color
import com.seltafen.repository.core.ConfigRepository

object ConfigUtils {
    /** The app config's accent colour; null when unset or not a colour. */
    fun getNotificationColor(): Int? =
        ConfigRepository.getAppConfig()?.getAccentColor()?.let { runCatching { Color.parseColor(it) }.getOrNull() }
}
