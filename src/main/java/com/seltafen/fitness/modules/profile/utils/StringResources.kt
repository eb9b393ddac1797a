package com.seltafen.fitness.modules.profile.utils

import android.content.Context
import androidx.annotation.StringRes
import com.seltafen.fitness.extension.keyToString as localizedString

/** The localized string named key, else the fallback resource's string. */
fun Context.keyToString(key: String, @StringRes fallback: Int): String = localizedString(key, fallback)
