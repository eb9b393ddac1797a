package com.seltafen.fitness.chromecast

/** Where the workout's videos play. */
enum class VideoPlayerTarget {
    LOCAL,
    CHROMECAST
}

/** Whether a cast session runs; without Google Play services no cast device is found, so LOCAL. */
enum class ChromeCastStatus {
    LOCAL,
    CONNECTED
}
