package com.seltafen.fitness.chromecast

import android.content.Context
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton

/** The cast button; it only takes taps while the device is online. */
class CastMediaRouteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MediaRouteButton(context, attrs) {

    fun setInternetConnected(connected: Boolean) {
        isEnabled = connected
    }
}
