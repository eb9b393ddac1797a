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

@JvmName("keyToStringOf")
fun keyToString(context: Context, key: String, @StringRes fallback: Int): String = context.keyToString(key, fallback)

/** The localized string named key, or the key itself when the app holds no string of that name. */
fun keyToString(context: Context, key: String): String {
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    return if (id != 0) context.getString(id) else key
}

@JvmName("keyToStringByKey")
fun Context.keyToString(key: String): String = keyToString(this, key)
