package com.seltafen.fitness.support.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.updateLayoutParams
import androidx.viewpager2.widget.ViewPager2

/** Animates the view's height from its current height to height (pixels). */
fun View.animateToHeight(height: Int) = ValueAnimator.ofInt(this.height, height).apply {
    addUpdateListener { animator -> updateLayoutParams { this.height = animator.animatedValue as Int } }
    start()
}

/** Animates the view's width from its current width to width (pixels). */
fun View.animateToWidth(width: Int) = ValueAnimator.ofInt(this.width, width).apply {
    addUpdateListener { animator -> updateLayoutParams { this.width = animator.animatedValue as Int } }
    start()
}

/** Scrolls the pager to item over duration milliseconds, by dragging it page by page. */
fun ViewPager2.setCurrentItem(item: Int, duration: Long) {
    val pages = item - currentItem
    val pxToDrag = pages * if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) width else height
    var previousValue = 0
    ValueAnimator.ofInt(0, pxToDrag).apply {
        addUpdateListener { animator ->
            val value = animator.animatedValue as Int
            fakeDragBy(-(value - previousValue).toFloat())
            previousValue = value
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator) {
                endFakeDrag()
            }
        })
        interpolator = AccelerateDecelerateInterpolator()
        this.duration = duration
        start()
    }
}
