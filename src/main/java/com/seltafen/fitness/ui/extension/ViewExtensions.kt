package com.seltafen.fitness.ui.extension

import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.View
import android.widget.ProgressBar

/** Runs onClick for a tap, ignoring taps that follow the last handled one within a second. */
fun View.setSafeOnClickListener(onClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < 1000) return@setOnClickListener
        lastClick = now
        onClick(it)
    }
}

/** Shows the view when visible is true, else gives it viewInvisible (GONE unless told). */
fun View.toggleVisibility(visible: Boolean, viewInvisible: Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else viewInvisible
}

/** Moves the bar to progress with a short animation. */
fun ProgressBar.setAnimatedProgress(progress: Int) {
    ObjectAnimator.ofInt(this, "progress", this.progress, progress).setDuration(300).start()
}
