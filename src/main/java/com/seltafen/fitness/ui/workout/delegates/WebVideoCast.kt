package com.seltafen.fitness.ui.workout.delegates

import android.app.Application

/** Told whether a web-video-cast device plays the workout. */
interface IWebVideoCastCallback {
    fun onWVCStateChanged(running: Boolean)
}

interface IWebVideoCastSession {
    fun initWVCSession()
    fun isWebVideoCastRunning(): Boolean
    fun registerWVCCallback(callback: IWebVideoCastCallback)
    fun endWVCSession()
}

/** Stand-in for the web video cast device: none is ever found, so no session runs. */
class WebVideoCastSessionImpl(private val app: Application? = null) : IWebVideoCastSession {
    private var callback: IWebVideoCastCallback? = null

    override fun initWVCSession() {
        callback?.onWVCStateChanged(false)
    }

    override fun isWebVideoCastRunning(): Boolean = false

    override fun registerWVCCallback(callback: IWebVideoCastCallback) {
        this.callback = callback
    }

    override fun endWVCSession() {
        callback?.onWVCStateChanged(false)
    }
}
