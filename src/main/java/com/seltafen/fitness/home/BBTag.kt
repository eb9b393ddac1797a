package com.seltafen.fitness.home

import com.google.android.material.card.MaterialCardView
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/**
 * Styles a tag card drawn over an image: a dark background when [filled], corner radius and
 * elevation in dp. Returns the colour for the tag's text and icons.
 */
fun MaterialCardView.configureBBTag(filled: Boolean = true, corner: Float = 4f, elevation: Float = 0f): Int {
    if (filled) setCardBackgroundColor(Colors.bg.primary(Theme.Style.Dark))
    radius = dpToPixels(corner).toFloat()
    cardElevation = dpToPixels(elevation).toFloat()
    strokeWidth = 0
    return Colors.fg.primary(Theme.Style.Dark)
}
