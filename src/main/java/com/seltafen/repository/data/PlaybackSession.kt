package com.seltafen.repository.data

/** A video played on the user's desktop: what to play, from where, and how far it got. */
data class PlaybackSession(
    var title: String? = null,
    var url: String? = null,
    var seekPos: Long = 0,
    var state: String = PlaybackSessionState.REQUESTED.name
)

enum class PlaybackSessionState {
    REQUESTED,
    PLAYING,
    PAUSED,
    ENDED
}
