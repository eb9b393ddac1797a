package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui

/**
 * Stand-in for the YouTube player's UI controller, which the served player library (core 12.1.0)
 * no longer has; its iframe options hide the same controls.
 */
interface PlayerUiController {
    fun showPlayPauseButton(show: Boolean): PlayerUiController
    fun showYouTubeButton(show: Boolean): PlayerUiController
    fun showFullscreenButton(show: Boolean): PlayerUiController
    fun showSeekBar(show: Boolean): PlayerUiController
    fun showCurrentTime(show: Boolean): PlayerUiController
    fun showDuration(show: Boolean): PlayerUiController
}
