/*
 * Maps each theme colour to a light and a dark ARGB value and picks one of them by style. Each
 * bare property reads Theme.style on every access, so it follows a style change without being
 * rebuilt; bg.workout and bg.offWorkout read Theme.workoutTheme instead. The accent, and every
 * colour that forwards to it, is looked up in the theme config on each read, with a fixed default
 * when the config lacks it or holds an unreadable value.
 */
package com.seltafen.fitness.theme

import androidx.core.graphics.ColorUtils

/**
 * The theme's colours. A bare name gives the colour for the app's current style; called with a
 * style it gives the colour for that style.
 */
object Colors {
    /**
     * The light value is used only for Style.Light, and any other style gets the dark one. The
     * Long literals are narrowed with toInt, which keeps the low 32 bits, so the alpha byte stays
     * at the top of the Int.
     */
    private fun pick(style: Theme.Style, light: Long, dark: Long): Int =
        (if (style == Theme.Style.Light) light else dark).toInt()

    object bg {
        val primary get() = primary(Theme.style)
        fun primary(style: Theme.Style) = pick(style, 0xFFFFFFFF, 0xFF000000)
        val secondary get() = secondary(Theme.style)
        fun secondary(style: Theme.Style) = pick(style, 0xFFF2F2F7, 0xFF1C1C1E)
        val default get() = default(Theme.style)
        fun default(style: Theme.Style) = pick(style, 0xFFF2F2F7, 0xFF000000)
        val card get() = card(Theme.style)
        fun card(style: Theme.Style) = pick(style, 0xFFFFFFFF, 0xFF2C2C2E)
        val offPrimary get() = offPrimary(Theme.style)
        fun offPrimary(style: Theme.Style) = pick(style, 0xFFF7F7F7, 0xFF121212)
        val popup get() = popup(Theme.style)
        fun popup(style: Theme.Style) = pick(style, 0xFFFFFFFF, 0xFF2C2C2E)
        val separator get() = separator(Theme.style)
        fun separator(style: Theme.Style) = pick(style, 0xFFE0E0E0, 0xFF38383A)
        val translucent get() = translucent(Theme.style)
        fun translucent(style: Theme.Style) = pick(style, 0xCCFFFFFF, 0xCC000000)
        // Follows the workout player's style rather than the app's, so the app can be light while
        // the workout screens are dark.
        val workout get() = workout(Theme.workoutTheme)
        fun workout(style: Theme.Style) = pick(style, 0xFFFFFFFF, 0xFF000000)
        val offWorkout get() = offWorkout(Theme.workoutTheme)
        fun offWorkout(style: Theme.Style) = pick(style, 0xFFF2F2F7, 0xFF1C1C1E)
    }

    object fg {
        val primary get() = primary(Theme.style)
        fun primary(style: Theme.Style) = pick(style, 0xFF000000, 0xFFFFFFFF)
        val primaryOpacity2 get() = primaryOpacity2(Theme.style)
        /**
         * A see-through form of the primary foreground; track below uses it as the progress track
         * colour.
         */
        fun primaryOpacity2(style: Theme.Style) = pick(style, 0x33000000, 0x33FFFFFF)
        val dark get() = dark(Theme.style)
        fun dark(style: Theme.Style) = pick(style, 0xFF333333, 0xFFE5E5E5)
        val gray get() = gray(Theme.style)
        fun gray(style: Theme.Style) = pick(style, 0xFF8E8E93, 0xFF98989F)
        val light get() = light(Theme.style)
        fun light(style: Theme.Style) = pick(style, 0xFFC7C7CC, 0xFF48484A)
    }

    object strokes {
        val regular get() = regular(Theme.style)
        fun regular(style: Theme.Style) = pick(style, 0xFFDDDDDD, 0xFF3A3A3C)
    }

    object tints {
        val workout: Int get() = accent
    }

    /**
     * Read again on each access, so a config loaded later changes it; iconTint, iconTintProminent
     * and tints.workout all forward here.
     */
    private val accent: Int get() = Theme.color("bg_accent", 0xFFFF5A1F.toInt())

    val iconTint: Int get() = accent
    val iconTintProminent: Int get() = accent
    val input: Int get() = fg.primary
    val red: Int get() = 0xFFE53935.toInt()
    val blurringOpacityColor: Int get() = 0x66000000

    val toolbar get() = toolbar(Theme.style)
    fun toolbar(style: Theme.Style) = fg.primary(style)

    /**
     * A tint, when given, wins over the style's primary foreground.
     */
    fun progress(style: Theme.Style = Theme.style, tint: Int? = null) = tint ?: fg.primary(style)
    fun track(style: Theme.Style = Theme.style) = fg.primaryOpacity2(style)
    fun connectorLine(style: Theme.Style = Theme.style) = strokes.regular(style)
    fun connectorDot(style: Theme.Style = Theme.style) = fg.gray(style)
}

/** The colour with its alpha set to the given opacity (0 to 1). */
fun Int.withAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).toInt())
