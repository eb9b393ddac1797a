package com.seltafen.repository.platform.data.domain.config.theme

import android.graphics.Color

/**
 * Two colours of a gradient; config values come as colour strings ("#RRGGBB").
 */
data class GradientColor(val endColor: Int?, val startColor: Int?) {
    constructor(endColor: String?, startColor: String?) : this(
        endColor?.let { Color.parseColor(it) },
        startColor?.let { Color.parseColor(it) }
    )
}
