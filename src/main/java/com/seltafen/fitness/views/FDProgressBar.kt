/*
 * The platform horizontal style attribute makes a determinate bar; setup colours the fill from the
 * style and an optional tint, and the track from the style unless a track colour is given.
 */
package com.seltafen.fitness.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.Theme

/** A horizontal progress bar (0 to 100) in its theme style's progress and track colours. */
class FDProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    fun setup(style: Theme.Style, tint: Int?, track: Int = Colors.track(style)) {
        progressTintList = ColorStateList.valueOf(Colors.progress(style, tint))
        progressBackgroundTintList = ColorStateList.valueOf(track)
    }
}
