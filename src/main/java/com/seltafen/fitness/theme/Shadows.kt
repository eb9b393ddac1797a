package com.seltafen.fitness.theme

/** Shadows by size: corner and blur radius in dp, colour and opacity. */
object Shadows {
    data class Shadow(val corner: Int, val radius: Int, val color: Int, val ambientOpacity: Float)

    val small = Shadow(8, 2, 0xFF000000.toInt(), 0.1f)
    val large = Shadow(12, 6, 0xFF000000.toInt(), 0.15f)
    val dropShadow = Shadow(0, 2, 0xFF000000.toInt(), 0.5f)
}
