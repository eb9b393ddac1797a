package com.seltafen.fitness.support.utils

import android.view.View

/** Shows the views when visible is true, else hides them (gone). Null views are skipped. */
fun Visibility(visible: Boolean, vararg views: View?) {
    views.forEach { it?.visibility = if (visible) View.VISIBLE else View.GONE }
}
