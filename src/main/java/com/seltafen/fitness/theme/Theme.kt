package com.seltafen.fitness.theme

import android.graphics.Color
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.repository.platform.data.domain.config.theme.ThemeConfig

object Theme {
    enum class Style { Light, Dark }

    /** The app config's theme; set when the config loads. Colours it does not name keep defaults. */
    var config: ThemeConfig? = null

    var template: ThemeConfig.Template = ThemeConfig.Template.Default

    /** The configured colour under key (a "#RRGGBB" or "#AARRGGBB" string), else the default. */
    fun color(key: String, default: Int): Int =
        (config?.colors?.get(key) as? String)?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: default

    /** The style of the app's screens. */
    var style: Style = Style.Light

    /** The style of the workout player's screens. */
    var workoutTheme: Style = Style.Dark

    /** Width of separators and strokes, in pixels. */
    val sepWidth: Int get() = 1.dpToPixels()
}
