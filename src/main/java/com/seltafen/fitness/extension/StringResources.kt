package com.seltafen.fitness.extension

import android.content.Context
import androidx.annotation.StringRes

/**
 * The localized string named key, or the fallback resource's string when the app holds no string
 * of that name.
 */
fun Context.keyToString(key: String, @StringRes fallback: Int): String {
    val id = resources.getIdentifier(key, "string", packageName)
    return getString(if (id != 0) id else fallback)
}
