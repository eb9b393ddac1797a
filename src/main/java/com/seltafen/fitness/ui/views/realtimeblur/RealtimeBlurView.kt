package com.seltafen.fitness.ui.views.realtimeblur

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A veil over the content behind it, drawn in its overlay colour. */
class RealtimeBlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun setOverlayColor(color: Int) = setBackgroundColor(color)
}
