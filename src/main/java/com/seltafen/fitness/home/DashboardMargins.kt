package com.seltafen.fitness.home

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.seltafen.fitness.support.extension.dpToPixels

/**
 * Gives a dashboard card its side margins, and its bottom and top margins where asked; a margin
 * not asked for is zero.
 */
fun View.rootMargins(bottom: Boolean = true, top: Boolean = true) {
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        marginStart = 15.dpToPixels()
        marginEnd = 15.dpToPixels()
        topMargin = if (top) 10.dpToPixels() else 0
        bottomMargin = if (bottom) 10.dpToPixels() else 0
    }
}

@JvmName("viewRootMargins")
fun rootMargins(view: View, top: Boolean = true, bottom: Boolean = true) = view.rootMargins(bottom, top)
