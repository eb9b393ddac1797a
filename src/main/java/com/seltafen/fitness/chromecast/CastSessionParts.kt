/*
 * Gives cast session callbacks a base class. Five SessionManagerListener callbacks forward to open
 * onCast hooks, passing error and reason codes on as strings, while the resume and end callbacks
 * stay empty. Subclasses override just the hooks they need.
 */
package com.seltafen.fitness.chromecast

import androidx.mediarouter.app.MediaRouteDialogFactory
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/** A cast session listener whose callbacks do nothing until overridden. */
open class SimpleSessionManagerListener : SessionManagerListener<CastSession> {
    override fun onSessionStarting(session: CastSession) = onCastSessionStarting(session)
    override fun onSessionStarted(session: CastSession, sessionId: String) = onCastSessionStarted(session, sessionId)
    /**
     * The Int code is passed as its decimal text, so an error of 15 reaches the hook as "15".
     */
    override fun onSessionStartFailed(session: CastSession, error: Int) = onCastSessionStartFailed(session, error.toString())
    override fun onSessionEnding(session: CastSession) = onCastSessionEnding(session)
    /**
     * These four have no hook; a subclass that needs them overrides the listener method itself.
     */
    override fun onSessionEnded(session: CastSession, error: Int) {}
    override fun onSessionResuming(session: CastSession, sessionId: String) {}
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {}
    override fun onSessionResumeFailed(session: CastSession, error: Int) {}
    override fun onSessionSuspended(session: CastSession, reason: Int) = onCastSessionSuspended(session, reason.toString())

    open fun onCastSessionStarting(session: CastSession) {}
    open fun onCastSessionStarted(session: CastSession, sessionId: String) {}
    open fun onCastSessionStartFailed(session: CastSession, error: String) {}
    open fun onCastSessionEnding(session: CastSession) {}
    open fun onCastSessionSuspended(session: CastSession, reason: String) {}
}

/** The cast route picker's dialogs, as the media router makes them. */
class CastMediaDialogFactory : MediaRouteDialogFactory()
