/*
 * Keeps one desktop playback session in a LiveData and mirrors each change to its Firestore
 * document at remotePath. Starting writes the session and publishes it. Each later request changes
 * the held wrap's state or seek position, writes the whole session again, and publishes it both to
 * the LiveData and to the registered callback. Requests made before a session is held do nothing,
 * and while the session is still REQUESTED only ending it changes its state.
 */
package com.seltafen.fitness.ui.workout.delegates

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.repository.components.PlaybackSessionWrap
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.PlaybackSessionState
import com.google.firebase.firestore.FirebaseFirestore

/** Told when the desktop player's session changes. */
interface IRDPlayerCallback {
    fun onRDStateChanged(wrap: PlaybackSessionWrap)
}

/**
 * A workout video played on the user's desktop player: the session is a document the player
 * answers by changing its state; until a player picks it up it stays requested.
 */
interface IRDPlaybackSession {
    fun getStateLiveData(): MutableLiveData<PlaybackSessionWrap>
    fun registerCallback(callback: IRDPlayerCallback)
    fun startRemotePlaybackSession(wrap: PlaybackSessionWrap): LiveData<PlaybackSessionWrap>
    fun endRemotePlaybackSession(disconnectWeb: Boolean)
    fun requestRDSessionPause()
    fun requestRDSessionPlay()
    fun requestRDSessionSeek(pos: Long)
    fun getRDCurrentPosition(): Long
    fun getRDCurrentState(): PlaybackSessionState
    fun requestRDOnPause()
    fun requestRDOnResume()
    fun isRDPlaybackRunning(): Boolean

    /**
     * A default shared by every implementation: connectivity as the day-wise repository reports
     * it. The two network hooks below do nothing unless overridden.
     */
    fun isConnected(): Boolean = WorkoutDayWiseRepository.isInternetConnected()

    fun onConnectedToNetwork() {}

    fun onDisconnectedFromNetwork() {}
}

class RDPlaybackSessionImpl(private val app: Application? = null) : IRDPlaybackSession {
    private val state = MutableLiveData<PlaybackSessionWrap>()
    private var callback: IRDPlayerCallback? = null

    override fun getStateLiveData() = state

    /**
     * Replaces any earlier callback, so only the last one registered is told of changes.
     */
    override fun registerCallback(callback: IRDPlayerCallback) {
        this.callback = callback
    }

    override fun startRemotePlaybackSession(wrap: PlaybackSessionWrap): LiveData<PlaybackSessionWrap> {
        // postValue hands the wrap to the LiveData later, so right after this returns state.value
        // may still be empty or the older wrap, and setState would then do nothing.
        FirebaseFirestore.getInstance().document(wrap.remotePath).set(wrap.session)
        publish(wrap)
        return state
    }

    /**
     * Ending sets ENDED, which setState allows even while the session is still REQUESTED.
     */
    override fun endRemotePlaybackSession(disconnectWeb: Boolean) = setState(PlaybackSessionState.ENDED)

    override fun requestRDSessionPause() = setState(PlaybackSessionState.PAUSED)

    override fun requestRDSessionPlay() = setState(PlaybackSessionState.PLAYING)

    override fun requestRDSessionSeek(pos: Long) {
        // Seeking bypasses the REQUESTED check in setState: the position is written whatever the
        // state.
        state.value?.let { it.session.seekPos = pos; save(it) }
    }

    override fun getRDCurrentPosition(): Long = state.value?.session?.seekPos ?: 0

    /**
     * valueOf turns the stored name back into the enum, so a name outside PlaybackSessionState
     * throws IllegalArgumentException. Having no session counts as ENDED.
     */
    override fun getRDCurrentState(): PlaybackSessionState =
        state.value?.session?.state?.let { PlaybackSessionState.valueOf(it) } ?: PlaybackSessionState.ENDED

    override fun requestRDOnPause() = requestRDSessionPause()

    override fun requestRDOnResume() = requestRDSessionPlay()

    /** Running once a desktop player has taken the session up (playing or paused). */
    override fun isRDPlaybackRunning(): Boolean =
        getRDCurrentState() == PlaybackSessionState.PLAYING || getRDCurrentState() == PlaybackSessionState.PAUSED

    private fun setState(newState: PlaybackSessionState) {
        val wrap = state.value ?: return
        // A session that no player has picked up can only be ended; pause and play requests on it
        // are dropped without a write.
        if (getRDCurrentState() == PlaybackSessionState.REQUESTED && newState != PlaybackSessionState.ENDED) return
        wrap.session.state = newState.name
        save(wrap)
    }

    private fun save(wrap: PlaybackSessionWrap) {
        FirebaseFirestore.getInstance().document(wrap.remotePath).set(wrap.session)
        publish(wrap)
    }

    private fun publish(wrap: PlaybackSessionWrap) {
        // postValue delivers on the main thread later, while the callback is told at once, so the
        // callback may see a state that LiveData observers have not yet received.
        state.postValue(wrap)
        callback?.onRDStateChanged(wrap)
    }
}
