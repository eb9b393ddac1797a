package com.seltafen.fitness.views

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Shadows
import com.seltafen.fitness.theme.Theme
import com.seltafen.repository.platform.data.domain.config.theme.GradientColor

/** A gradient from the colour pair's start colour to its end colour in the given direction. */
fun getGradientDrawable(gradient: GradientColor, orientation: GradientDrawable.Orientation) = GradientDrawable(
    orientation, intArrayOf(gradient.startColor ?: 0, gradient.endColor ?: 0)
)

/** Lifts the view by the shadow's radius; a card also takes its corner. */
fun View.setShadow(shadow: Shadows.Shadow) {
    elevation = shadow.radius.dpToPixels().toFloat()
    (this as? CardView)?.radius = shadow.corner.dpToPixels().toFloat()
}

/** The dark backdrop an image on a card shows until it loads. */
fun ImageView.configureForOnCardDarkPlaceholder() = setBackgroundColor(Colors.bg.offWorkout(Theme.Style.Dark))
