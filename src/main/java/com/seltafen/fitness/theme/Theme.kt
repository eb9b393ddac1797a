package com.seltafen.fitness.theme

import com.seltafen.fitness.support.extension.dpToPixels

object Theme {
    enum class Style { Light, Dark }

    /** The style of the app's screens. */
    var style: Style = Style.Light

    /** The style of the workout player's screens. */
    var workoutTheme: Style = Style.Dark

    /** Width of separators and strokes, in pixels. */
    val sepWidth: Int get() = 1.dpToPixels()
}
