/*
 * Moves workout playback to a cast device by fetching castable items off the main thread. When
 * none exist it falls back to local playback; otherwise it attaches error and progress listeners
 * to the current session's remote media client and then syncs the index.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.support.utils.dump
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun LiveWorkoutFragment.loadMediaForCast() {
    // await suspends until the fetch finishes, so mediaQueueItemMap is read only after it is
    // filled.
    CoroutineScope(Dispatchers.IO).async { liveViewModel.fetchCastableItems() }.await()
    if (liveViewModel.mediaQueueItemMap.isEmpty()) {
        liveViewModel.playerTarget = VideoPlayerTarget.LOCAL
        mSessionManager?.endCurrentSession(true)
        mSessionManager?.removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        mCastSession = null
        return
    }
    if (activity == null || requireActivity().applicationContext == null) {
        return
    }
    // The error callback of an earlier call is taken off its client first, so one is registered.
    mediaErrorCallback?.let { mRemoteMediaClient?.unregisterCallback(it) }
    mRemoteMediaClient = mSessionManager?.getCurrentCastSession()?.getRemoteMediaClient()
    mRemoteMediaClient?.registerCallback(object : RemoteMediaClient.Callback() {
        override fun onMediaError(mediaError: MediaError) {
            super.onMediaError(mediaError)
            dump("Chromecast : MediaError - ${mediaError.reason}")
        }
    }.also { mediaErrorCallback = it })
    // Removing first keeps repeated calls from adding the listener twice; it reports every 1000
    // ms.
    mRemoteMediaClient?.removeProgressListener(progressListener)
    mRemoteMediaClient?.addProgressListener(progressListener, 1000)
    setCurrentIndex()
}
